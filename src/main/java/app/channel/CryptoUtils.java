/*
 * Builds request payloads and signatures. encrypt runs AesUtils with the shared request key and
 * re-encodes the result for URLs, sign hashes the text joined with that key, and encode only
 * Base64-encodes text for logs.
 */
package app.channel;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import codec.StringDecoder;

/**
 * 请求加密、签名与摘要。
 */
public class CryptoUtils {

    /**
     * Read once when the class loads, and used by both encrypt and sign.
     */
    private static final String requestKey = StringDecoder.decode(new byte[]{}, new byte[]{});

    /** 请求数据加密：AES 后转为 URL 安全的 Base64，可直接放进查询串 */
    public static String encrypt(String plain) {
        byte[] data = Base64.decode(AesUtils.encrypt(plain, requestKey), Base64.DEFAULT);
        // The bytes are the same as the AES output, but with '-' and '_' in place of '+' and '/',
        // no '=' padding and no line breaks.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** 请求签名：明文加密钥的 MD5 */
    public static String sign(String plain) {
        // The key is appended to the text, not put in front, before hashing.
        return hash(plain + requestKey);
    }

    /** MD5 十六进制摘要 */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps negative bytes positive, so each byte gives exactly two lowercase
                // hex digits and the digest is 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 日志编码（Base64），不以明文输出 */
    public static String encode(String text) {
        // A null text is encoded as the string "null".
        return Base64.encodeToString(String.valueOf(text).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
