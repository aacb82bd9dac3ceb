/*
 * Drives FragmentSetting inside ActivityMain: menu item 1 opens the settings fragment, and answer
 * clicks the preference row with a given key and then answers the dialog it shows. A which of zero
 * or more picks a list item by index; a negative which is used as a DialogInterface button
 * constant, and BUTTON_POSITIVE and BUTTON_NEGATIVE are both negative. Results are checked in the
 * default shared preferences and in preference summaries.
 */
package com.galrerel.rec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.galrerel.rec.ui.activity.ActivityMain;
import com.galrerel.rec.ui.fragment.FragmentSetting;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SharedPreferences prefs;
    private FragmentSetting settings;

    @Before
    public void openSettings() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("guide_shown", true).apply();
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        // Idling lets the fragment transaction from the menu click commit before the container is
        // looked up.
        shadowOf(activity).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        settings = (FragmentSetting) activity.getFragmentManager().findFragmentById(R.id.setting_container);
    }

    private void answer(String key, int which) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) list.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each click is followed by an idle so listeners posted to the main looper have run before
        // the test asserts.
        if (which >= 0) shadowOf(dialog).clickOnItem(which); else dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void landscapeChosenInSettingsIsSentWhenCountdownEnds() {
        // Item 2 of the orientation list stores "2", which the service must report as landscape
        // once the countdown ends.
        answer("orientation", 2);
        assertEquals("2", prefs.getString("orientation", null));
        prefs.edit().putInt("countdown_seconds", 0).apply();
        Map<Integer, Bundle> got = new HashMap<>();
        CountdownAndServiceTest.startService(got).get().onStartClicked();
        // With a zero-second countdown, one second of looper time is enough for result 100 to
        // arrive.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, got.get(100).getInt("arg_orientation"));
    }

    @Test
    public void resetAsksAndOnlyConfirmationRestoresAuto() {
        answer("orientation", 2);
        // The negative answer must keep mode 2 and its Landscape summary; only the positive one
        // resets the mode to 0, shown as Auto.
        answer("reset_orientation", DialogInterface.BUTTON_NEGATIVE);
        Preference orientation = settings.findPreference("orientation");
        assertEquals(2, AppSettings.getOrientationMode(settings.getActivity()));
        assertEquals("Landscape", orientation.getSummary());
        answer("reset_orientation", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, AppSettings.getOrientationMode(settings.getActivity()));
        assertEquals("Auto", orientation.getSummary());
    }

    @Test
    public void enablingOneChoiceTurnsTheOtherOff() {
        prefs.edit().putBoolean("second_choice", true).apply();
        // The positive button must set first_choice and clear second_choice, and the negative
        // button the reverse, so after either answer exactly one flag is true.
        answer("choice", DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("first_choice", false));
        assertFalse(prefs.getBoolean("second_choice", true));
        answer("choice", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("second_choice", false));
        assertFalse(prefs.getBoolean("first_choice", true));
    }
}
