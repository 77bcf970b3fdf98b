/*
 * Implements the RC4 stream cipher. Key scheduling permutes a 256-entry table using the key's
 * UTF-8 bytes, then each input byte is XORed with the next keystream byte. Encryption and
 * decryption share rc4(), because XORing with the same keystream undoes itself.
 */
package com.ralvidor.forever.free.vpn.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * RC4 of the request protocol: encryptRC4 gives the Base64 text of the RC4 bytes, decryptRC4 the
 * plain bytes.
 */
public class RC4 {

    public static String encryptRC4(String data, String key) {
        return Base64.getEncoder().encodeToString(rc4(data.getBytes(StandardCharsets.UTF_8), key));
    }

    /**
     * This takes raw cipher bytes, so Base64 text from encryptRC4 has to be decoded before it is
     * passed here.
     */
    public static byte[] decryptRC4(byte[] data, String key) {
        return rc4(data, key);
    }

    private static byte[] rc4(byte[] input, String key) {
        // An empty key gives k.length 0, and i % k.length then throws ArithmeticException.
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // The & 0xff masks keep j in 0..255 and turn the signed key byte into 0..255.
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[input.length];
        for (int n = 0, i = 0, j = 0; n < input.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            // The keystream byte is s at index (s[i] + s[j]) mod 256; for example, s[i] = 200 and
            // s[j] = 100 give index 44.
            out[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
