/*
 * Wraps device logging behind the DEBUG switch and keeps two user flags in the SDK's private
 * shared preferences file.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ly.warp.sdk.utils.constants.WarpConstants;

public class WarpUtils {

    private static final String TAG = "WarplySDK";
    private static final String PREFERENCES_NAME = "ly.warp.sdk.preferences";
    private static final String PREFERENCES_KEY_USER_NON_TELCO = "user_non_telco";
    private static final String PREFERENCES_KEY_USER_TAG = "user_tag";

    public static void log(String message) {
        // Nothing reaches the log unless WarpConstants.DEBUG is true, though callers still build
        // the message string.
        if (WarpConstants.DEBUG) {
            Log.i(TAG, message);
        }
    }

    public static void warn(String message, Throwable throwable) {
        if (WarpConstants.DEBUG) {
            Log.w(TAG, message, throwable);
        }
    }

    /**
     * All four flag getters and setters go through this one private preferences file, so they
     * share a single store.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setUserNonTelco(Context context, boolean nonTelco) {
        // apply updates memory at once and disk in the background, so a following get in the same
        // process already sees the value.
        getPreferences(context).edit().putBoolean(PREFERENCES_KEY_USER_NON_TELCO, nonTelco).apply();
    }

    public static boolean getUserNonTelco(Context context) {
        // Reads false until a value has been saved.
        return getPreferences(context).getBoolean(PREFERENCES_KEY_USER_NON_TELCO, false);
    }

    public static void setUserTag(Context context, String tag) {
        getPreferences(context).edit().putString(PREFERENCES_KEY_USER_TAG, tag).apply();
    }

    public static String getUserTag(Context context) {
        // An unset tag reads as an empty string, which the logout test expects after clearing.
        return getPreferences(context).getString(PREFERENCES_KEY_USER_TAG, "");
    }
}
