/*
 * Handles answers from a settings option dialog. Enabling turns the second choice off, and
 * disabling turns the first choice off.
 */
package com.galrerel.rec.ui.fragment;

import unnamed.OptionDialog;
import unnamed.RecordSettings;

class ToggleCallback implements OptionDialog.Callback {

    final FragmentSetting fragment;

    ToggleCallback(FragmentSetting fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEnabled() {
        RecordSettings.setSecondChoiceEnabled(fragment.context, false);
    }

    @Override
    public void onDisabled() {
        RecordSettings.setFirstChoiceEnabled(fragment.context, false);
    }
}
