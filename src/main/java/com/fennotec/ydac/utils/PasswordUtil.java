/*
 * Encrypts and decrypts strings with password-based encryption, using a fixed in-app password and
 * a per-value salt, and writes the ciphertext as lowercase hex. Callers must keep the salt from
 * getSalt alongside the ciphertext and pass that same salt to decrypt. The key is derived again on
 * every call from the constant password, while the salt and iteration count reach the cipher
 * through PBEParameterSpec.
 */
package com.fennotec.ydac.utils;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * @描述 基于 PBE(PBEWithMD5AndDES)的密码加密解密, 密文为十六进制字符串
 */
public class PasswordUtil {
    private static final String ALGORITHM = "PBEWithMD5AndDES";

    /** PBE 口令(应用内固定) */
    private static final String PBE_PASSWORD = "com.fennotec.ydac";

    /** 迭代次数 */
    private static final int ITERATION_COUNT = 1000;

    /** 盐值字符: 只用字母数字, 保证存成 "name##密文##盐值" 后能按 "##" 拆开, 且与字符集无关 */
    private static final String SALT_CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * 获取随机盐值(8 字节)
     */
    public static byte[] getSalt() {
        // Each of the 8 bytes is the ASCII code of one of 62 letters or digits, so new
        // String(salt) gives 8 plain characters that convert back to the same bytes in any
        // ASCII-compatible charset.
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[8];
        for (int i = 0; i < salt.length; i++) {
            salt[i] = (byte) SALT_CHARS.charAt(random.nextInt(SALT_CHARS.length()));
        }
        return salt;
    }

    private static Key getPBEKey() throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        return keyFactory.generateSecret(new PBEKeySpec(PBE_PASSWORD.toCharArray()));
    }

    /**
     * 加密
     *
     * @param plaintext 明文
     * @param salt      盐值
     * @return 十六进制密文
     */
    public static String encrypt(String plaintext, byte[] salt) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, getPBEKey(), new PBEParameterSpec(salt, ITERATION_COUNT));
        // Plaintext is encoded as UTF-8, matching the UTF-8 decoding in decrypt.
        return bytesToHexString(cipher.doFinal(plaintext.getBytes("UTF-8")));
    }

    /**
     * 解密
     *
     * @param ciphertext 十六进制密文
     * @param salt       加密时的盐值
     * @return 明文
     */
    public static String decrypt(String ciphertext, byte[] salt) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // Decryption must use the same salt and ITERATION_COUNT as encryption; with other values
        // the cipher parameters differ and doFinal throws or yields different text, and any
        // exception goes to the caller.
        cipher.init(Cipher.DECRYPT_MODE, getPBEKey(), new PBEParameterSpec(salt, ITERATION_COUNT));
        return new String(cipher.doFinal(hexStringToBytes(ciphertext)), "UTF-8");
    }

    private static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            // Masking with 0xFF maps a negative byte into 0..255, e.g. (byte) 0xAB = -85 gives
            // "ab" rather than "ffffffab". Values below 16, like 0x0A, get a leading zero, so
            // every byte is exactly two characters.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() < 2) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    private static byte[] hexStringToBytes(String hexString) {
        // Two characters per byte, so an odd trailing character is dropped; non-hex characters
        // make parseInt throw NumberFormatException.
        int length = hexString.length() / 2;
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            d[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return d;
    }
}
