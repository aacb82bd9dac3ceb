/*
 * Typed getters and setters for video size, quality, the orientation list value and the two choice
 * flags, all kept in the store that AppSettings.prefs opens.
 */
package unnamed;

import android.content.Context;

/**
 * Video settings, the orientation of the settings screen and its two choices, in the same
 * preferences as AppSettings.
 */
public class RecordSettings {

    public static int getVideoWidth(Context context) {
        // Width defaults to 720 and height to 1280, a portrait frame until the user sets another
        // size.
        return AppSettings.prefs(context).getInt("video_width", 720);
    }

    public static int getVideoHeight(Context context) {
        return AppSettings.prefs(context).getInt("video_height", 1280);
    }

    public static int getVideoQuality(Context context) {
        return AppSettings.prefs(context).getInt("video_quality", 1);
    }

    /**
     * The value of the orientation ListValuePreference: "0" auto, "1" portrait, "2" landscape.
     */
    public static String getOrientationValue(Context context) {
        // The value is stored as a string because ListPreference saves strings;
        // AppSettings.getOrientationMode parses it.
        return AppSettings.prefs(context).getString("orientation", "0");
    }

    public static void resetOrientation(Context context) {
        // Removing the key makes getOrientationValue fall back to "0".
        AppSettings.prefs(context).edit().remove("orientation").apply();
    }

    public static void setFirstChoiceEnabled(Context context, boolean enabled) {
        AppSettings.prefs(context).edit().putBoolean("first_choice", enabled).apply();
    }

    public static void setSecondChoiceEnabled(Context context, boolean enabled) {
        AppSettings.prefs(context).edit().putBoolean("second_choice", enabled).apply();
    }
}
