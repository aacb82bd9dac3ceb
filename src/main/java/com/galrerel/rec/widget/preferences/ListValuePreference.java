/*
 * Keeps the preference's summary equal to the label of its current value.
 */
package com.galrerel.rec.widget.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference that shows its chosen entry as its summary.
 */
public class ListValuePreference extends ListPreference {

    public ListValuePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // getEntry gives the label matching the value just set, so a value with no matching entry
        // leaves the summary null.
        setSummary(getEntry());
    }
}
