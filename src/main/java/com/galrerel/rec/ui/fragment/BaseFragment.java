/*
 * Abstract support Fragment that holds fields for subclasses; nothing here assigns activity or
 * rootView, so they stay null until a subclass sets them.
 */
package com.galrerel.rec.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the app's screens: the host activity, the inflated root view and the screen's name.
 */
public abstract class BaseFragment extends Fragment {

    protected AppCompatActivity activity;

    protected View rootView;

    protected abstract String getFragmentName();
}
