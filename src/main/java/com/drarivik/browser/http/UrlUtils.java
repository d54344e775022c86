/*
 * Classifies a URL's scheme into a small numeric code and resolves relative URLs against a base
 * page URL. detectScheme looks only at the leading characters, ignoring case. resolveUrl takes
 * that code; for http and https input it only trims, for scheme-less input it builds an absolute
 * URL from the base's protocol, host and directory, and other codes come back unchanged. Any
 * exception during resolution gives an empty string.
 */
package com.drarivik.browser.http;

public class UrlUtils {
	public static short detectScheme(String url) {
		short result = 0;
		// Ten spaces are appended so indexes 0 to 9 exist even for short input, e.g. "ab" becomes
		// "ab" plus ten spaces; trim drops leading whitespace, and a null url throws.
		char[] chars = (url.trim() + "          ").toCharArray();
		if ((chars[0] == 'h' || chars[0] == 'H')
				&& (chars[1] == 't' || chars[1] == 'T')
				&& (chars[2] == 't' || chars[2] == 'T')
				&& (chars[3] == 'p' || chars[3] == 'P')) {
			// "http" gives 0x01 and "https" gives 0x01 | 0x04 = 0x05; only the prefix is checked,
			// so "httpx:" also gives 0x01.
			if (chars[4] == 's' || chars[4] == 'S') {
				result = (short) (result | 0x01);
				result = (short) (result | 0x04);
			} else {
				result = (short) (result | 0x01);
			}
		} else if ((chars[0] == 'w' || chars[0] == 'W')
				&& (chars[1] == 't' || chars[1] == 'T')
				&& (chars[2] == 'a' || chars[2] == 'A')
				&& (chars[3] == 'i' || chars[3] == 'I')) {
			// The other codes are "wtai" 0x02, "mailto" 0x03 and "javascript" 0x04; anything else
			// stays 0.
			result = (short) (result | 0x02);
		} else if ((chars[0] == 'm' || chars[0] == 'M')
				&& (chars[1] == 'a' || chars[1] == 'A')
				&& (chars[2] == 'i' || chars[2] == 'I')
				&& (chars[3] == 'l' || chars[3] == 'L')
				&& (chars[4] == 't' || chars[4] == 'T')
				&& (chars[5] == 'o' || chars[5] == 'O')) {
			result = (short) (result | 0x03);
		} else if ((chars[0] == 'j' || chars[0] == 'J')
				&& (chars[1] == 'a' || chars[1] == 'A')
				&& (chars[2] == 'v' || chars[2] == 'V')
				&& (chars[3] == 'a' || chars[3] == 'A')
				&& (chars[4] == 's' || chars[4] == 'S')
				&& (chars[5] == 'c' || chars[5] == 'C')
				&& (chars[6] == 'r' || chars[6] == 'R')
				&& (chars[7] == 'i' || chars[7] == 'I')
				&& (chars[8] == 'p' || chars[8] == 'P')
				&& (chars[9] == 't' || chars[9] == 'T')) {
			result = (short) (result | 0x04);
		}
		return result;
	}
	
	/**
	 * Resolve the scheme & path of the Url.
	 * @param url the url to resolve
	 * @param scheme the value returned by {@link #detectScheme(String)} for 'url'
	 * @param currentBaseUrl the base url that scheme-less urls are resolved against
	 * @return the result of 'url'. null if 'url' is empty, "" if resolving fails.
	 */
	public static String resolveUrl(String url, short scheme, String currentBaseUrl) {
		String resolved = url;
		boolean bHttpUrl;
		try {
			// Only 0x01 and 0x05 count as http and 0x00 as scheme-less; 0x02, 0x03, 0x04 and any
			// other code return url as given, untrimmed.
			switch (scheme) {
				case 0x01:
				case 0x05: {
					bHttpUrl = true;
					break;
				}
				case 0x00: {
					bHttpUrl = false;
					break;
				}
				default: {
					return resolved;
				}
			}
	
			// An empty url gives null, and a whitespace-only url comes back unchanged.
			if ((null == resolved) || (resolved.length() <= 0)) {
				return null;
			}
	
			String strTrimmed = resolved.trim();
			if ((null == strTrimmed) || (strTrimmed.length() <= 0)) {
				return url;
			}
			resolved = strTrimmed;
	
	
			String strHome = "";
	
			if ((null != currentBaseUrl) && (currentBaseUrl.length() > 0)) {
				currentBaseUrl = currentBaseUrl.trim();
				if ((null == currentBaseUrl) || (currentBaseUrl.length() <= 0)) {
					return url;
				}
	
				int nPos = currentBaseUrl.indexOf('?');
				if (nPos > 0) {
					strHome = currentBaseUrl.substring(0, nPos);
				} else {
					strHome = currentBaseUrl;
				}
			}
	
			// Only scheme-less urls are resolved against the base url
			if (!bHttpUrl) {
				int protocolEnd = 0;
				int pathEnd = 0;
				int hostnameEnd = 0;
	
				if ((0 == strHome.substring(0, 4).toLowerCase().compareTo("http"))) {
					protocolEnd = 8;
				} else {
					protocolEnd = 0;
				}
	
				if (protocolEnd > 0) {
					hostnameEnd = strHome.indexOf('/', protocolEnd);
				} else {
					hostnameEnd = strHome.indexOf('/', 0);
				}
	
				if (hostnameEnd <= 0) {
					hostnameEnd = strHome.length();
				}
	
				pathEnd = strHome.lastIndexOf('/');
				if (pathEnd < protocolEnd) {
					pathEnd = strHome.length();
				}
	
				String prefix = null;
				if (resolved.startsWith("//") && (strHome.indexOf(':') > 0)) {
					prefix = strHome.substring(0, strHome.indexOf(':') + 1);
				} else if ((resolved.length() > 0) && (resolved.charAt(0) == '/')) {
					prefix = strHome.substring(0, hostnameEnd);
				} else if (resolved.charAt(0) == '?') {
					prefix = strHome;
				} else if ((resolved.length() <= 0) || (resolved.charAt(0) != '.')) {
					prefix = strHome.substring(0, pathEnd);
				} else {
					boolean bNeedAdjustUrl = false;
					boolean bEndSearch = false;
					int nAteNumber = -1;
					// Leading "../" pieces are stripped and counted while more than three
					// characters remain, e.g. "../../x.png" leaves "x.png" with nAteNumber 2; "./"
					// is not stripped.
					while (!bEndSearch) {
						++nAteNumber;
						if (resolved.length() > 3) {
							bNeedAdjustUrl = resolved.substring(0, 3).compareTo("../")==0;
							if (bNeedAdjustUrl) {
								resolved = resolved.substring(3, resolved.length());
							} else {
								bEndSearch = true;
							}
						} else {
							bEndSearch = true;
						}
					}
	
					prefix = strHome.substring(0, pathEnd);
	
					while (nAteNumber > 0) {
						pathEnd = prefix.lastIndexOf('/');
	
						if ((pathEnd > 0) && ((protocolEnd == 0) || (pathEnd >= hostnameEnd))) {
							prefix = prefix.substring(0, pathEnd);
						}
						--nAteNumber;
					}
				}
	
				// Joining keeps exactly one slash: one is added when neither side has it and
				// dropped when both do, while a '?' is appended directly.
				if (((resolved.charAt(0) != '/') && (resolved.charAt(0) != '?') && (prefix.charAt(prefix.length() - 1) != '/'))) {
					resolved = prefix + "/" + resolved;
				} else if ((resolved.charAt(0) == '/') && (prefix.charAt(prefix.length() - 1) == '/')) {
					resolved = prefix + resolved.substring(1, resolved.length());
				} else {
					resolved = prefix + resolved;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a base too short for the index arithmetic, yields "" instead of
			// propagating.
			resolved = "";
		}
	
		return resolved;
	}
}
