/*
 * Wraps AES in ECB mode with PKCS7 padding, plus hex helpers. The string overloads use the seed's
 * bytes directly as the key, so the seed must be 16, 24 or 32 bytes long. encrypt returns raw
 * ciphertext, decrypt expects Base64 text, and decrypt(String, String) first turns hex into those
 * Base64 bytes.
 */
package com.altemex.unikar.karlibrary.protocol;

import android.os.Build;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    private static final String HEX = "0123456789ABCDEF";
    private static final int JELLY_BEAN_4_2 = 17;

    public AES() {
    }

    public static byte[] encrypt(String seed, String cleartext) throws Exception {
        byte[] rawKey = seed.getBytes();
        return encrypt(rawKey, cleartext.getBytes());
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] rawKey = seed.getBytes();
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }

    /**
     * Derives a 128-bit key by seeding a SHA1PRNG instance and letting KeyGenerator draw from it;
     * from API 17 on it requests the "Crypto" provider by name.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        if (Build.VERSION.SDK_INT >= JELLY_BEAN_4_2) {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }

        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    public static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    public static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        // The input is Base64-decoded before decryption, so it must be Base64 text bytes, not the
        // raw ciphertext that encrypt returns.
        return cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
    }

    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    public static byte[] toByte(String hexString) {
        // Reads two characters per byte and drops a trailing odd character, so "4A1" gives {0x4A};
        // "FF" parses to 255, which byteValue turns into -1, and non-hex characters throw
        // NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];

        for(int i = 0; i < len; ++i) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }

        return result;
    }

    public static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        } else {
            StringBuffer result = new StringBuffer(2 * buf.length);

            for(int i = 0; i < buf.length; ++i) {
                appendHex(result, buf[i]);
            }

            return result.toString();
        }
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // Shift binds tighter than &, so this is (b >> 4) & 15, and the mask drops sign-extended
        // bits: 0xAB (-85) gives 10 and 11, written "AB", always two uppercase digits.
        sb.append(HEX.charAt(b >> 4 & 15)).append(HEX.charAt(b & 15));
    }
}
