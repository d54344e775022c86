/*
 * Converts a raw download status into a compact numeric code. getStatusGroup first sorts the
 * status into a group, then toErrorCode hands it to the mapper for that group. Only the running,
 * waiting and error groups produce a code; pending, success, 9999 and any other group return 0.
 * For statuses it does not list, the error mapper falls back on the range checks in
 * DownloadContract.Downloads.
 */
package com.drarivik.download_refactor;

public class DownloadStatusMapper {

    public DownloadStatusMapper() {

    }

    /**
     * For example, 495 has no case in getStatusGroup, so it lands in group 16 and mapErrorStatus
     * gives 1004. 200 is group 8 and stays 0.
     */
    public static int toErrorCode(int downloadStatus) {
        int statusGroup = getStatusGroup(downloadStatus);

        int errorStatus = 0;
        switch (statusGroup) {
            case 2: // running group
                errorStatus = mapRunningStatus(downloadStatus);
                break;

            case 4: // waiting group
                errorStatus = mapWaitingStatus(downloadStatus);
                break;

            case 16: // error group
                errorStatus = mapErrorStatus(downloadStatus);
                break;
        }

        return errorStatus;
    }

    /**
     * Through toErrorCode only 191, 192 and 193 reach this method. As a public method, any other
     * code given to it also yields 2.
     */
    public static int mapRunningStatus(int code) {
        switch (code) {
            case 191:
                return 1;
            case 193: // PAUSING
                return 3;
            case 192: // RUNNING
            default:
                return 2;
        }
    }

    /**
     * PAUSED_BY_APP (194) and 188 belong to the waiting group but have no case here, so both take
     * the default 14.
     */
    public static int mapWaitingStatus(int code) {
        switch (code) {
            case 197: // QUEUED_FOR_WIFI
                return 13;
            case 196: // WAITING_FOR_NETWORK
                return 12;
            case 195: // WAITING_TO_RETRY
                return 11;
            default:
                return 14;
        }
    }

    /**
     * Listed codes get fixed values; the rest are split by range. For example, 404 or 503 gives
     * 1003, while 490 (CANCELED) or 491 (UNKNOWN_ERROR) lie in 488 to 499 and give 1000. A code
     * below 400, such as 300, also gives 1000.
     */
    public static int mapErrorStatus(int code) {
        switch (code) {
            case 492: // FILE_ERROR
                return 1001;
            case 495: // HTTP_DATA_ERROR
                return 1004;
            case 497: // TOO_MANY_REDIRECTS
                return 1005;
            case 493: // UNHANDLED_REDIRECT
            case 494: // UNHANDLED_HTTP_CODE
                return 1002;
            case 199: // DEVICE_NOT_FOUND_ERROR
                return 1007;
            case 489: // CANNOT_RESUME
                return 1008;
            case 488: // FILE_ALREADY_EXISTS_ERROR
                return 1009;
            case 198: // INSUFFICIENT_SPACE_ERROR
                return 1006;
            default:
                if (DownloadContract.Downloads.isClientOrServerError(code)
                        && !DownloadContract.Downloads.isInternalError(code)) {
                    return 1003;
                }
                return 1000;
        }
    }

    /**
     * Maps a status to its group: 1 pending, 2 running, 4 waiting, 8 success, 16 error.
     */
    public static int getStatusGroup(int code) {
        // Any status not listed, including 198 and 199, falls to the default and is grouped as an
        // error. 9999 is returned as its own group, which toErrorCode maps to 0.
        switch (code) {
            case 189: // PENDING
            case 190:
                return 1;

            case 191:
            case 192: // RUNNING
            case 193: // PAUSING
                return 2;

            case 188:
            case 194: // PAUSED_BY_APP
            case 195: // WAITING_TO_RETRY
            case 196: // WAITING_FOR_NETWORK
            case 197: // QUEUED_FOR_WIFI
                return 4;

            case 200: // SUCCESS
                return 8;

            case 9999:
                return 9999;

            default:
                assert(DownloadContract.Downloads.isClientOrServerError(code));
                return 16;
        }
    }
}
