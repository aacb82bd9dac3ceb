/*
 * Handles the answers to the orientation-reset dialog. Confirming resets the stored orientation
 * and then writes the re-read value into the preference, so the shown value matches what is
 * stored. The preference must be a ListValuePreference or the cast throws. Cancelling changes
 * nothing.
 */
package com.galrerel.rec.ui.fragment;

import android.preference.Preference;

import com.galrerel.rec.widget.preferences.ListValuePreference;

import unnamed.DialogHelper;
import unnamed.RecordSettings;

class OrientationSettingCallback implements DialogHelper.Callback {

    final FragmentSetting fragment;
    final Preference preference;

    OrientationSettingCallback(FragmentSetting fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public void onConfirmed() {
        RecordSettings.resetOrientation(fragment.context);
        ((ListValuePreference) preference).setValue(RecordSettings.getOrientationValue(fragment.context));
    }

    @Override
    public void onCancelled() {

    }
}
