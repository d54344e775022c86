/*
 * Records one naked-mode action together with skipped image and page counts and two extra fields.
 * The counts are stored as shorts with a creation time in seconds, and the record is sent to
 * "cmbrowser_naked_mode". The static reportNakedMode builds a record and sends it at once. A
 * record can also be built and sent later with report(), which keeps its creation time.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 裸奔模式上报
 * 
 */
public class NakedModeReport {
    private static final String CMBROWSER_NAKED_MODE = "cmbrowser_naked_mode";

    /**
     * 操作类型
     */
    public byte actionType;
    /** 跳过图片数 */
    public short skipImgCount;
    /** 跳过网页数 */
    public short skipPageCount;

    /**
     * Seconds since the Unix epoch, taken when the record is built, not when it is sent.
     */
    public int createTime;

    public byte extra1;

    public String extra2;

    public NakedModeReport(byte actionType, int skipImg, int skipPage, byte extra1, String extra2) {
        this.actionType = actionType;
        // The int-to-short cast wraps values above 32767, for example 40000 becomes -25536 in the
        // report.
        this.skipImgCount = (short) skipImg;
        this.skipPageCount = (short) skipPage;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.createTime = (int) (System.currentTimeMillis() / 1000);
    }

    public void report() {
        HashMap<String, String> urlParamsMap = new HashMap<String, String>();
        urlParamsMap.put("createtime", String.valueOf(createTime));
        urlParamsMap.put("action", String.valueOf(actionType));
        urlParamsMap.put("skip_img", "" + skipImgCount);
        urlParamsMap.put("skip_page", "" + skipPageCount);
        urlParamsMap.put("ext_1", String.valueOf(extra1));
        // extra2 goes through String.valueOf(Object), so a null extra2 is sent as the text "null".
        urlParamsMap.put("ext_2", String.valueOf(extra2));
        ReportHelper.reportEvent(CMBROWSER_NAKED_MODE, urlParamsMap);
    }

    /**
     * Naked Mode USE: 裸奔模式上报
     * 
     * @param actionType
     *            操作类型
     * @param skipImg
     *            跳过图片数
     * @param skipPage
     *            跳过网页数
     * @param extra1
     *            扩展字段
     * @param extra2
     *            扩展字段
     */
    public static void reportNakedMode(byte actionType, int skipImg, int skipPage, byte extra1, String extra2) {
        // Builds and sends in one step, so createtime and send time match.
        new NakedModeReport(actionType, skipImg, skipPage, extra1, extra2).report();
    }
}
