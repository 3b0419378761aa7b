/*
 * Turns game services error codes and activity result codes into names for the log, falling back
 * to an "Unknown" message with the number for anything outside the tables; printDebugInfo logs the
 * package name under the GameServices tag.
 */
package net.po.enceladus.core.gameservices.google;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Readable names for the game services' error and activity result codes, for the sign-in log.
 */
public final class GameServiceUtils {

    /**
     * Indexed directly by error code, 0 to 11: errorCodeToString(7) gives "NETWORK_ERROR(7)",
     * while 12 or -1 give "Unknown error code".
     */
    private static final String[] ERROR_NAMES = {"SUCCESS", "SERVICE_MISSING",
            "SERVICE_VERSION_UPDATE_REQUIRED", "SERVICE_DISABLED", "SIGN_IN_REQUIRED",
            "INVALID_ACCOUNT", "RESOLUTION_REQUIRED", "NETWORK_ERROR", "INTERNAL_ERROR",
            "SERVICE_INVALID", "DEVELOPER_ERROR", "LICENSE_CHECK_FAILED"};

    private static final String[] RESULT_NAMES = {"RESULT_RECONNECT_REQUIRED",
            "RESULT_SIGN_IN_FAILED", "RESULT_LICENSE_FAILED", "RESULT_APP_MISCONFIGURED",
            "RESULT_LEFT_ROOM", "RESULT_NETWORK_FAILURE", "RESULT_SEND_REQUEST_FAILED",
            "RESULT_INVALID_ROOM"};

    public static String errorCodeToString(int errorCode) {
        if (errorCode >= 0 && errorCode < ERROR_NAMES.length) {
            return ERROR_NAMES[errorCode] + "(" + errorCode + ")";
        }
        return "Unknown error code " + errorCode;
    }

    public static String activityResponseToString(int response) {
        if (response == Activity.RESULT_OK) {
            return "RESULT_OK";
        }
        if (response == Activity.RESULT_CANCELED) {
            return "RESULT_CANCELED";
        }
        // Codes 10001 to 10008 map in order, so 10002 gives RESULT_SIGN_IN_FAILED; RESULT_OK (-1)
        // and RESULT_CANCELED (0) are checked first.
        if (response > 10000 && response <= 10000 + RESULT_NAMES.length) {
            return RESULT_NAMES[response - 10001];
        }
        return "Unknown activity response " + response;
    }

    public static void printDebugInfo(Context context) {
        Log.d("GameServices", "package " + context.getPackageName());
    }
}
