/*
 * Builds a String from the data bytes read as UTF-8, with no other transformation.
 */
package codec;

import java.nio.charset.StandardCharsets;

/**
 * 隐藏字符串：原样返回所给字节（不解码）。
 */
public final class StringDecoder {

    private StringDecoder() {}

    public static String decode(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
