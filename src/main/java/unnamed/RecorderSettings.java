/*
 * Reads the floating control's settings from the store that AppSettings.prefs opens, with a
 * default for each key.
 */
package unnamed;

import android.content.Context;

/**
 * Settings of the floating control. RecordingControlFloatingView listens to these preferences
 * and applies record_button_size and avatar_changed_flag at once.
 */
public class RecorderSettings {

    /**
     * In dp.
     */
    public static int getRecordButtonSize(Context context) {
        return AppSettings.prefs(context).getInt("record_button_size", 56);
    }

    public static String getAvatarPath(Context context) {
        // null when no avatar was chosen; BitmapUtil.decode returns null for it.
        return AppSettings.prefs(context).getString("avatar_path", null);
    }

    public static boolean isFloatingButtonEnabled(Context context) {
        // On by default, so the floating control shows until the user turns it off.
        return AppSettings.prefs(context).getBoolean("floating_button_enabled", true);
    }

    /**
     * 1 is the text view; any other value the picture view.
     */
    public static int getFloatingButtonStyle(Context context) {
        // The default 0 selects the picture view.
        return AppSettings.prefs(context).getInt("floating_button_style", 0);
    }
}
