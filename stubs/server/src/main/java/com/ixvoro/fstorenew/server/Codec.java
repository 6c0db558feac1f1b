// Replacement server (stands in for the store app's back end): the app's sign and password codes.
package com.ixvoro.fstorenew.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The app's request sign and login password encoding, seen from the server side. */
public final class Codec {
    /** Salt the app appends to the user name to derive the password key. */
    static final String PASSWORD_KEY_SUFFIX = "6418ABFC8845";

    private Codec() {
    }

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text (the app's CommonTools.md5). */
    public static String md5Hex(String text) {
        return hex(md5(text.getBytes(StandardCharsets.UTF_8))).toLowerCase();
    }

    /** The request sign: Base64(MD5(salt + data)). */
    public static String sign(String data, String salt) {
        byte[] s = salt.getBytes(StandardCharsets.UTF_8);
        byte[] d = (data == null ? "" : data).getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[s.length + d.length];
        System.arraycopy(s, 0, all, 0, s.length);
        System.arraycopy(d, 0, all, s.length, d.length);
        return Base64.getEncoder().encodeToString(md5(all));
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] unhex(String hex) {
        int n = hex.length() / 2;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static Cipher passwordCipher(int mode, String userName) throws Exception {
        String k = md5Hex(userName + PASSWORD_KEY_SUFFIX);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k.substring(0, 16).getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(k.substring(16).getBytes(StandardCharsets.US_ASCII)));
        return cipher;
    }

    /** Decrypts the login password field; gives md5hex(password) or null when it does not decode. */
    public static String decryptPassword(String userName, String encrypted) {
        try {
            byte[] plain = passwordCipher(Cipher.DECRYPT_MODE, userName).doFinal(unhex(encrypted));
            return new String(plain, StandardCharsets.US_ASCII);
        } catch (Exception e) {
            return null;
        }
    }

    /** What the app sends as password for this user name and clear password (for tests/tools). */
    public static String encryptPassword(String userName, String password) {
        try {
            return hex(passwordCipher(Cipher.ENCRYPT_MODE, userName)
                    .doFinal(md5Hex(password).getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
