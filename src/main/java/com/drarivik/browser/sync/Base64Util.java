/*
 * Wraps a Base64Codec so a caller can decode a byte array to raw bytes, or encode one to a String,
 * in a single call. Each call uses a fresh codec and output buffer, so calls share no state. An
 * IOException from the codec is rethrown as an unchecked RuntimeException.
 */
package com.drarivik.browser.sync;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64编解码类
 */
public class Base64Util {

    /**
     * Base64数据解码
     *
     * @param data 数据
     * @return 解码结果
     */
    public static byte[] decode(byte[] data) {
        // 对数据进行解码
        ByteArrayOutputStream decodeByteStream = new ByteArrayOutputStream();
        Base64Codec decoder = new Base64Codec();
        try {
            decoder.decode(data, 0, data.length, decodeByteStream);
        } catch (IOException e) {
            throw new RuntimeException("exception decoding base64 string: " + e);
        }
        return decodeByteStream.toByteArray();
    }

    public static String encode(byte[] data) {
        // 对数据进行编码
        ByteArrayOutputStream encodeByteStream = new ByteArrayOutputStream();
        Base64Codec encoder = new Base64Codec();
        try {
            encoder.encode(data, 0, data.length, encodeByteStream);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding base64 string: " + e);
        }
        // toString() turns the buffer into text with the platform default charset.
        return encodeByteStream.toString();
    }
}
