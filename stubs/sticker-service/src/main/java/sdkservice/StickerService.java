/*
 * Small working replacement for the beauty library maker's sticker data service
 * (data.sdk-service.example), which cannot be had (see README.md). It listens on 127.0.0.1 and
 * serves, from a folder of sticker zips, the lists that MHSDK asks for (the zips in
 * <folder>/Sticker/index, Sticker/high, mask/index, mask/high and gift/index) and the zips
 * themselves under /download/. A list request must carry the sign made with the app key that the
 * service was started with. The licence check (/appapi/auth/verify) is always refused.
 */
package sdkservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerService {
    private static final List<String> LISTS =
            Arrays.asList("Sticker/index", "Sticker/high", "mask/index", "mask/high", "gift/index");
    private final HttpServer server;
    private final File root;
    private final String appKey;

    /**
     * Starts the service on a free port of 127.0.0.1.
     */
    public StickerService(File root, String appKey) throws IOException {
        this.root = root;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/appapi/", this::handleApi);
        server.createContext("/download/", this::handleDownload);
        server.start();
    }

    /**
     * The origin to put in place of https://data.sdk-service.example.
     */
    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/appapi/".length());
        if (path.equals("auth/verify")) {
            send(exchange, 200, "{\"code\":1,\"msg\":\"licence refused\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!LISTS.contains(path)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String signed = "package_name=" + form.get("package_name") + "&source=" + form.get("source") + "&" + appKey;
        if (!md5(signed).equals(form.get("sign"))) {
            send(exchange, 200, "{\"code\":1001,\"msg\":\"sign error\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder entries = new StringBuilder();
        File[] zips = new File(root, path).listFiles((dir, name) -> name.endsWith(".zip"));
        if (zips != null) {
            Arrays.sort(zips);
            for (File zip : zips) {
                String name = zip.getName().substring(0, zip.getName().length() - ".zip".length());
                entries.append(entries.length() == 0 ? "" : ",")
                        .append("{\"name\":").append(quote(name))
                        .append(",\"resource\":").append(quote(origin() + "/download/" + path + "/" + zip.getName()))
                        .append(",\"uptime\":").append(quote(String.valueOf(zip.lastModified() / 1000)))
                        .append('}');
            }
        }
        String key = path.equals("gift/index") ? "info" : "list";
        send(exchange, 200, ("{\"code\":0,\"" + key + "\":[" + entries + "]}").getBytes(StandardCharsets.UTF_8));
    }

    private void handleDownload(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath().substring("/download/".length()));
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte value : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", value));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
