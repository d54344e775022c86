package com.cmcm.push;

/**
 *
 *<B>Description:</B>数字解析 <br>
 *
 */
public class NumberParser {
	
    /**
     * 把String类型解析成Long
     * @param strString 字符串
     * @param defaultValue 默认数字
     * @return Long
     */
    public static long parseLongOrDefault(String strString, long defaultValue) {
    	// Null returns the default, and so does text that is not a number or is out of long range.
    	long ret = defaultValue;
    	try {
			if (strString != null) {
				ret = Long.valueOf(strString);
			}		
		} catch (Exception e) {
			ret = defaultValue;
		}
    	return ret;
    }
}
