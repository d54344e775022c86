/*
 * Turns a drawn 3x3 pattern into a digit string, one digit per cell computed as row*3+column, and
 * turns such a string back into cells. xorHash derives the stored hash from that string.
 * savePattern writes the hash through PasswordHolder into LockPatternSettings, and hashPattern
 * yields the same hash for a fresh attempt, so callers compare the two strings.
 */
package com.drarivik.app_lock.lockpattern;

import android.text.TextUtils;

import com.drarivik.logging.DebugLog;

import java.math.BigInteger;
import java.util.List;

/**
 * 九宫格手势的编码
 * 0 1 2
 * 3 4 5
 * 6 7 8
 *
 */

public class PatternCodec {
    private final static int[] SEQUENCE = { 0, 2, 4, 6,};
    private static int cellCount;

    // SEQUENCE 中的最大值加一
    static {
        // With {0, 2, 4, 6} the loop leaves max at 6, giving cellCount 7.
        int max = 0;
        for (int value : SEQUENCE) {
            if (value > max) {
                max = value;
            }
        }
        cellCount = max + 1;
    }

    public static class PasswordHolder {
        private static PasswordHolder INSTANCE;

        // 自动创建本类实例
        public static PasswordHolder getInstance() {
            // Created on the first call and reused afterwards; the holder keeps no hash itself and
            // always delegates to LockPatternSettings.
            if (INSTANCE == null) {
                INSTANCE = new PasswordHolder();
            }

            return INSTANCE;
        }

        public String getStoredHash() {
            return LockPatternSettings.getInstance().getPatternHash();
        }

        public void storeHash(String patternHash) {
            LockPatternSettings.getInstance().setPatternHash(patternHash);
        }
    }

    public static String encodePattern(List<LockPatternView.Cell> pattern) {
        String encodeStr = "";
        if (pattern == null) {
            return encodeStr;
        }

        int length = pattern.size();
        for (int i = 0; i < length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            int row = cell.getRow();
            int column = cell.getColumn();
            // Each cell becomes a single digit from 0 to 8; for example, cells (0,0), (1,1), (2,2)
            // encode as "048". An empty list gives "".
            encodeStr += String.valueOf((row * 3 + column));
        }

        return encodeStr;
    }

    public static List<LockPatternView.Cell> decodePattern(String pwd) {
        List<LockPatternView.Cell> pattern = ListUtils.newArrayList();
        if (pwd == null) {
            return pattern;
        }

        for (int i = 0; i < pwd.length(); i++) {
            // Each character must be a digit: 5 gives row 1, column 2, and a non-digit makes
            // Integer.valueOf throw NumberFormatException.
            int num = Integer.valueOf(pwd.substring(i, i + 1));
            int row = num / 3;
            int column = num % 3;
            pattern.add(LockPatternView.Cell.obtain(row, column));
        }

        return pattern;
    }

    // 密码混淆算法
    private static String hashString(String encoded) {
        // Empty input yields "" rather than a hash, the same value reset stores.
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        return xorHash(encoded);
    }

    /**
     * 保存手势
     *
     * @param pattern 界面所选择的手势
     */
    public static void savePattern(List<LockPatternView.Cell> pattern) {
        // A null or empty pattern leaves the stored hash unchanged.
        if (pattern == null || pattern.size() == 0) {
            return;
        }

        String encoded = PatternCodec.encodePattern(pattern);
        String hash = PatternCodec.hashString(encoded);
        DebugLog.logToConsole("LockPattern", "save pattern");
        PasswordHolder.getInstance().storeHash(hash);
    }

    /**
     * 混淆后的手势字符数据
     *
     * @param pattern 界面所选择的手势
     */
    public static String hashPattern(List<LockPatternView.Cell> pattern) {
        if (pattern == null || pattern.size() == 0) {
            // Returns null, not "", when there is no pattern, so callers can skip the comparison.
            return null;
        }

        String encoded = PatternCodec.encodePattern(pattern);
        return PatternCodec.hashString(encoded);
    }

    public static int sum(int a, int b) {
        return a + b;
    }

    public static int minBounded(int a, int b, int d) {
        // Caps a at b minus d; for example, minBounded(5, 10, 3) is min(5, 7) = 5.
        return Math.min(a, b - d);
    }

    /**
     * xor base hash
     *
     * @return hash code after xor
     */
    public static final String xorHash(String encoded) {
        if (encoded == null) {
            return "";
        }

        if (encoded.length() == 0) {
            return "";
        }

        // The string's bytes are read as one big-endian two's-complement number, which stays
        // positive for ASCII digits. It is XORed with the fixed constant and printed in lowercase
        // hex, so the same pattern always gives the same string.
        BigInteger encodedNum = new BigInteger(encoded.getBytes());
        BigInteger xorBase = new BigInteger("011100100010101001110101110110");
        return xorBase.xor(encodedNum).toString(16);
    }

}
