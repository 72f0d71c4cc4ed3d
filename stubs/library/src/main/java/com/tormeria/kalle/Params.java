/*
 * Part of the HTTP client replacement (see Kalle): the form parameters of a request.
 */
package com.tormeria.kalle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Params {
    private final Map<String, String> values = new LinkedHashMap<>();

    public Params add(String key, String value) {
        values.put(key, value);
        return this;
    }

    void addAll(Params params) {
        values.putAll(params.values);
    }

    String encode() throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return form.toString();
    }
}
