/*
 * Looks settings up in the manifest meta-data afresh on every call, with no caching; a missing key
 * or missing meta-data bundle yields null.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * The SDK's settings, read from the host app's manifest meta-data.
 */
public class WarplyProperty {

    private static final String KEY_BASE_URL = "BaseURL";
    private static final String KEY_LANGUAGE = "Language";

    public static String getBaseUrl(Context context) {
        return getMetaData(context, KEY_BASE_URL);
    }

    /**
     * The Language meta-data, or the device's language where the app gives none.
     */
    public static String getLanguage(Context context) {
        String language = getMetaData(context, KEY_LANGUAGE);
        // Example: with no Language entry, or an empty one, on a device set to Greek this returns
        // el.
        return language == null || language.isEmpty() ? Locale.getDefault().getLanguage() : language;
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Apps that declare no meta-data at all have a null bundle, checked before reading.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and read as an absent setting rather than thrown.
            WarpUtils.warn("Failed reading the meta-data " + key, e);
            return null;
        }
    }
}
