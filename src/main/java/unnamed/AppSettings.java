/*
 * Reads and writes the app's settings as typed getters over the default SharedPreferences. Each
 * getter supplies its own default for a key that was never written, so the settings screen only
 * has to store values it changes. Writes use apply, which updates memory at once and saves to disk
 * later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.galrerel.rec.R;

/**
 * App-wide settings and the recording flags, kept in the default preferences that the settings
 * screen writes.
 */
public class AppSettings {

    /**
     * The one preferences store of the app's settings.
     */
    static SharedPreferences prefs(Context context) {
        // Every class here goes through this call, so they all share one store and see each
        // other's writes.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getAppName(Context context) {
        // The title falls back to the app_name string until a title is saved.
        return prefs(context).getString("banner_title", context.getString(R.string.app_name));
    }

    public static int getTextColor(Context context) {
        return prefs(context).getInt("banner_text_color", Color.WHITE);
    }

    public static float getTextSize(Context context) {
        // The key must hold a float, because SharedPreferences throws when a key was stored with
        // another type.
        return prefs(context).getFloat("banner_text_size", 32);
    }

    public static boolean hasSolidBackground(Context context) {
        return prefs(context).getBoolean("banner_solid_background", true);
    }

    public static int getBackgroundColor(Context context) {
        // Until the user picks a color, the theme's primary color is used.
        return prefs(context).getInt("banner_background_color", context.getResources().getColor(R.color.color_primary));
    }

    public static String getPortraitImage(Context context) {
        // An empty string stands for no image chosen.
        return prefs(context).getString("banner_portrait_image", "");
    }

    public static String getLandscapeImage(Context context) {
        return prefs(context).getString("banner_landscape_image", "");
    }

    public static int getCountdownSeconds(Context context) {
        return prefs(context).getInt("countdown_seconds", 3);
    }

    /**
     * 0 follows the current orientation, 1 is portrait and 2 landscape, as the settings screen
     * stores them.
     */
    public static int getOrientationMode(Context context) {
        // The stored value is a string, so anything that isn't a plain integer throws
        // NumberFormatException here.
        return Integer.parseInt(RecordSettings.getOrientationValue(context));
    }

    public static boolean isCameraEnabled(Context context) {
        return prefs(context).getBoolean("camera_enabled", false);
    }

    public static boolean isRecording(Context context) {
        return prefs(context).getBoolean("recording", false);
    }

    public static void setRecording(Context context, boolean recording) {
        // apply updates memory at once, so isRecording sees the new flag straight away even before
        // the disk write finishes.
        prefs(context).edit().putBoolean("recording", recording).apply();
    }

    public static void setStarting(Context context, boolean starting) {
        prefs(context).edit().putBoolean("starting", starting).apply();
    }

    /**
     * Audio is recorded, and its permission checked, while this is on.
     */
    public static boolean shouldRequestAudio(Context context) {
        return prefs(context).getBoolean("audio_enabled", true);
    }

    public static void setAudioEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("audio_enabled", enabled).apply();
    }
}
