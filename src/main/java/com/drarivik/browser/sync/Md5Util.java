/*
 * Computes the 16-byte MD5 digest of a whole byte array with a fresh MessageDigest on each call,
 * and turns the checked missing-algorithm exception into an unchecked one.
 */
package com.drarivik.browser.sync;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 消息摘要算法，MD5编码的工具类
 */
public class Md5Util {
    /**
     * MD5编码
     *
     * @param data 数据
     * @return 编码结果
     */
    public static byte[] digest(byte[] data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(data);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
