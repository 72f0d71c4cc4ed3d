/*
 * Concatenates the parts with no separator; zero parts give an empty string, and a null part is
 * appended as "null".
 */
package com.tormeria.beautylibrary.utils;

public class StringUtils {
    /**
     * Joins the parts in order.
     */
    public static String contact(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            text.append(part);
        }
        return text.toString();
    }
}
