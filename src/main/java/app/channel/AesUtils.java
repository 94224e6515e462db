/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64. Both directions build their Cipher through the same helper, which fits the
 * key and IV to the lengths AES needs.
 */
package app.channel;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding，密文为 Base64。密钥字节补齐或截断到 AES 的长度（16/24/32）。
 */
public class AesUtils {

    /**
     * encrypt always uses this IV, while decrypt takes its IV from the caller.
     */
    private static final String DEFAULT_IV = "0000000000000000";

    public static String encrypt(String plain, String key) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key, DEFAULT_IV).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null plain text, surfaces as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** 解密失败时抛出异常 */
    public static String decrypt(String encrypted, String key, String iv) {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a wrong key, a padding error or a null IV all end up here as an
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        byte[] keyBytes = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        // Key bytes are zero-padded or cut to the next AES size: a 10-byte key becomes 16 bytes, a
        // 20-byte key becomes 24, and a 40-byte key is cut to its first 32.
        int length = keyBytes.length <= 16 ? 16 : keyBytes.length <= 24 ? 24 : 32;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV bytes are likewise zero-padded or cut to exactly 16.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(keyBytes, length), "AES"),
                new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        return cipher;
    }
}
