/*
 * Framework PreferenceFragment built from R.xml.settings, with one click listener shared by two
 * preferences. onPreferenceClick tells them apart by key. reset_orientation opens a confirm dialog
 * whose callback gets the orientation preference, and any other key opens the option dialog with a
 * toggle callback.
 */
package com.galrerel.rec.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.galrerel.rec.R;

import unnamed.DialogHelper;
import unnamed.OptionDialog;

/**
 * The settings screen: the recording orientation, its reset and the option of the two choices.
 */
public class FragmentSetting extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once in onCreate, so the dialogs below use the activity the fragment was attached
        // to at creation.
        context = getActivity();
        addPreferencesFromResource(R.xml.settings);
        findPreference("reset_orientation").setOnPreferenceClickListener(this);
        findPreference("choice").setOnPreferenceClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Painted white so the settings are opaque over whatever sits behind their container.
        view.setBackgroundColor(Color.WHITE);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("reset_orientation".equals(preference.getKey())) {
            DialogHelper.showConfirmDialog(context, R.string.reset_orientation_confirm,
                    new OrientationSettingCallback(this, findPreference("orientation")));
        } else {
            OptionDialog.show(context, new ToggleCallback(this));
        }
        // Returning true marks the click as handled.
        return true;
    }
}
