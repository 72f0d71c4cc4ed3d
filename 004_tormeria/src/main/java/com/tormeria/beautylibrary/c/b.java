package com.tormeria.beautylibrary.c;

/**
 * Bytes to text: two lower-case hex digits a byte.
 */
public class b {
    public static String b(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            text.append(Character.forDigit((value >> 4) & 0xf, 16)).append(Character.forDigit(value & 0xf, 16));
        }
        return text.toString();
    }
}
