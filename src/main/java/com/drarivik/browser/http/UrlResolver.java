/*
 * Turns a link found on a page into a full URL and classifies a link's scheme by its prefix.
 * detectScheme returns small codes (0 other, 1 http, 2 wtai, 3 mailto, 4 javascript, 5 https), and
 * resolve takes the same codes: only code 0 is joined against the base href, codes 1 and 5 come
 * back trimmed with no joining, and any other code returns the uri untouched. Both methods are
 * static and keep no state.
 */
package com.drarivik.browser.http;

public class UrlResolver {

    /**
     * Guards run before any joining: a null or empty uri gives null, and a uri or href that is
     * blank only after trimming gives the untrimmed uri. A null or empty href becomes "", which
     * under code 0 makes the later substring(0, 4) throw, so the result is "".
     */
    public static String resolve(String uri, short pageScheme, String href) {
        // Only schemes 0 (other), 1 (http) and 5 (https) are handled, others are returned as is
        if (pageScheme != 0 && pageScheme != 1 && pageScheme != 5) {
            return uri;
        }
        String original = uri;
        try {
            if (uri == null || uri.length() <= 0) {
                return null;
            } else {
                uri = uri.trim();
                if (uri == null || uri.length() <= 0) {
                    return original;
                } else {
                    if (href == null || href.length() <= 0) {
                        href = "";
                    } else {
                        href = href.trim();
                        if (href == null || href.length() <= 0) {
                            return original;
                        } else {
                            // Cuts the query from the base so joins use only its path; a '?' at
                            // index 0 is kept because iCut must be positive.
                            int iCut = href.indexOf('?');
                            if (iCut > 0)
                                href = href.substring(0, iCut);
                        }
                    }
                    switch (pageScheme) {
                        case 0: {
                            // Resolve the relative uri against the base href
                            String hrefReal = "";
                            int iStartProt = 0;
                            if (href.substring(0, 4).toLowerCase().compareTo("http") == 0) {
                                iStartProt = 8;
                            }
                            int iFirstSlash = 0;
                            if (iStartProt > 0) {
                                iFirstSlash = href.indexOf('/', iStartProt);
                            } else {
                                iFirstSlash = href.indexOf('/', 0);
                            }
                            if (iFirstSlash <= 0)
                                iFirstSlash = href.length();
                            int iLastSlash = href.lastIndexOf('/');
                            if (iLastSlash < iStartProt)
                                iLastSlash = href.length();
                            if (uri.startsWith("//") && href.indexOf(':') > 0) {
                                hrefReal = href.substring(0, href.indexOf(':') + 1);
                            } else if (uri.length() > 0 && uri.charAt(0) == '/') {
                                hrefReal = href.substring(0, iFirstSlash);
                            } else if (uri.charAt(0) == '?') {
                                hrefReal = href;
                            } else if (uri.length() <= 0 || uri.charAt(0) != '.') {
                                hrefReal = href.substring(0, iLastSlash);
                            } else {
                                // Count and strip the leading "../" parts
                                int iLevelBack = -1;
                                boolean bOK = false;
                                while (!bOK) {
                                    iLevelBack++;
                                    if (uri.length() <= 3) {
                                        break;
                                    }
                                    int iCompare = uri.substring(0, 3).compareTo("../");
                                    bOK = iCompare != 0;
                                    if (iCompare == 0) {
                                        uri = uri.substring(3, uri.length());

                                    }
                                }
                                hrefReal = href.substring(0, iLastSlash);
                                while (iLevelBack > 0) {
                                    iLevelBack--;
                                    iLastSlash = hrefReal.lastIndexOf('/');
                                    if (iLastSlash > 0 && iLastSlash >= iStartProt) {
                                        hrefReal = hrefReal.substring(0, iLastSlash);
                                    }
                                }
                            }
                            if (uri.charAt(0) != '/' && uri.charAt(0) != '?'
                                    && hrefReal.charAt(hrefReal.length() - 1) != '/') {
                                uri = hrefReal + "/" + uri;
                            } else if (uri.charAt(0) == '/'
                                    && hrefReal.charAt(hrefReal.length() - 1) == '/') {
                                uri = hrefReal + uri.substring(1, uri.length());
                            } else {
                                uri = hrefReal + uri;
                            }
                            break;
                        }
                    }
                    return uri;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a too-short href or an empty base reaching charAt, yields an
            // empty string.
            uri = "";
        }
        return uri;
    }

    /**
     * Matches prefixes at fixed positions after trimming; a shorter uri is padded with spaces, so
     * "http" alone gives 1. The uri must be non-null. The codes are the ones resolve accepts.
     */
    public static short detectScheme(String uri) {
        char cCur[] = (uri.trim() + "          ").toCharArray();
        if ((cCur[0] == 'h' || cCur[0] == 'H')
                && (cCur[1] == 't' || cCur[1] == 'T')
                && (cCur[2] == 't' || cCur[2] == 'T')
                && (cCur[3] == 'p' || cCur[3] == 'P')) {
            // Only index 4 is checked, so any text starting with "https" gives 5, while "http:" or
            // "httpx" gives 1; no colon is required.
            if (cCur[4] == 's' || cCur[4] == 'S') {
                return 5;// https
            } else {
                return 1;// http
            }
        } else if ((cCur[0] == 'w' || cCur[0] == 'W') && (cCur[1] == 't' || cCur[1] == 'T')
                && (cCur[2] == 'a' || cCur[2] == 'A') && (cCur[3] == 'i' || cCur[3] == 'I')) {
            return 2;// wtai
        } else if ((cCur[0] == 'm' || cCur[0] == 'M') && (cCur[1] == 'a' || cCur[1] == 'A')
                && (cCur[2] == 'i' || cCur[2] == 'I') && (cCur[3] == 'l' || cCur[3] == 'L')
                && (cCur[4] == 't' || cCur[4] == 'T') && (cCur[5] == 'o' || cCur[5] == 'O')) {
            return 3;// mailto
        } else if ((cCur[0] == 'j' || cCur[0] == 'J') && (cCur[1] == 'a' || cCur[1] == 'A')
                && (cCur[2] == 'v' || cCur[2] == 'V') && (cCur[3] == 'a' || cCur[3] == 'A')
                && (cCur[4] == 's' || cCur[4] == 'S') && (cCur[5] == 'c' || cCur[5] == 'C')
                && (cCur[6] == 'r' || cCur[6] == 'R') && (cCur[7] == 'i' || cCur[7] == 'I')
                && (cCur[8] == 'p' || cCur[8] == 'P') && (cCur[9] == 't' || cCur[9] == 'T')) {
            return 4;// javascript
        } else {
            return 0;// other
        }
    }
}
