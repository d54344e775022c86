package ks.cm.antivirus.hash;

import java.security.MessageDigest;

public class HashUtil {
		
	/**
	 * Call #toHexString(MessageDigest.digest())
	 * 
	 * @param str
	 * @return hex formatted digested bytes of the given string
	 */
	public static String digestString(String str) {
		String digested = null;

		try {
			final MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(str.getBytes());
			digested = toHexString(digest.digest());
		} catch (Exception e) {
			return digested;
		} catch (NoSuchMethodError e) {
			return digested;
		}

		return digested;
	}
	
	/**
	 * Convert bytes array into hex-formatted string
	 * 
	 * @param bytes
	 * @return hex-formatted string
	 */
	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		
		char[] hexFormats = {
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 
			'd', 'e', 'f'
		};
		final int len = bytes.length;
		StringBuilder hexString = new StringBuilder(2 * len);
		for (int i=0; i<len; i++) {
			hexString.append(hexFormats[(bytes[i] & 0xF0) >>> 4]);
			hexString.append(hexFormats[bytes[i] & 0x0F]);
		}
		return hexString.toString();
	}
}
