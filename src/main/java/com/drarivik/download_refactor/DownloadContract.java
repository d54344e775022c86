/*
 * Holds the content URI of the downloads table in the download provider, plus helpers that turn a
 * numeric download status into a readable name or test which range it falls in. statusToString
 * names each known code and falls back to the plain number. DownloadStatusMapper uses the two
 * range checks to choose error codes.
 */
package com.drarivik.download_refactor;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DownloadContract {

    public static final class Downloads implements BaseColumns {
        /**
         * The trimmer deletes single rows by appending a row _ID to this URI with ContentUris.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + "com.telbenex.cc.android.provider.DownloadProvider" + "/" + "downloads");

        /**
         * Codes with no case, such as 190 or 191, come back as their decimal text. For example,
         * 191 gives "191", so the result is never null.
         */
        public static String statusToString(int status) {
            switch (status) {
                case 189:
                    return "PENDING";
                case 192:
                    return "RUNNING";
                case 193:
                    return "PAUSING";
                case 194:
                    return "PAUSED_BY_APP";
                case 195:
                    return "WAITING_TO_RETRY";
                case 196:
                    return "WAITING_FOR_NETWORK";
                case 197:
                    return "QUEUED_FOR_WIFI";
                case 198:
                    return "INSUFFICIENT_SPACE_ERROR";
                case 199:
                    return "DEVICE_NOT_FOUND_ERROR";
                case 200:
                    return "SUCCESS";
                case 400:
                    return "BAD_REQUEST";
                case 406:
                    return "NOT_ACCEPTABLE";
                case 411:
                    return "LENGTH_REQUIRED";
                case 412:
                    return "PRECONDITION_FAILED";
                case 488:
                    return "FILE_ALREADY_EXISTS_ERROR";
                case 489:
                    return "CANNOT_RESUME";
                case 490:
                    return "CANCELED";
                case 491:
                    return "UNKNOWN_ERROR";
                case 492:
                    return "FILE_ERROR";
                case 493:
                    return "UNHANDLED_REDIRECT";
                case 494:
                    return "UNHANDLED_HTTP_CODE";
                case 495:
                    return "HTTP_DATA_ERROR";
                case 496:
                    return "HTTP_EXCEPTION";
                case 497:
                    return "TOO_MANY_REDIRECTS";
                default:
                    return Integer.toString(status);
            }
        }

        /**
         * Covers the whole 4xx and 5xx range, so the internal codes 488 to 497 also pass. 399 and
         * 600 do not.
         */
        public static boolean isClientOrServerError(int status) {
            return status>=400 && status<600;
        }
        /**
         * The half-open range 488 to 499 lies inside the 4xx range. mapErrorStatus uses it to keep
         * these codes out of its generic HTTP error value 1003.
         */
        public static boolean isInternalError(int status) {
            return status >= 488 && status < 500;
        }
    }
}
