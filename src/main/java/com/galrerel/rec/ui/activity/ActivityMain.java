/*
 * Hosts three layers in one layout: a ViewPager for the first-run guide, a container for the
 * record fragment and a container for the settings fragment. The guide_shown preference decides
 * the start. Until it is set the guide pager is shown; the guide's start callback then sets it,
 * hides the pager and adds the record fragment. Settings open from the options menu onto the back
 * stack and are popped when the record listener reports a finish toward the video list.
 */
package com.galrerel.rec.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.galrerel.rec.R;
import com.galrerel.rec.model.Column;
import com.galrerel.rec.ui.fragment.FragmentSetting;
import com.galrerel.rec.ui.fragment.RecordFragment;
import com.galrerel.rec.ui.fragment.StartGuideFragment;

/**
 * The launcher screen: the start guide on the first run, then the record screen, with the
 * settings in the menu.
 */
public class ActivityMain extends AppCompatActivity implements StartGuideFragment.GuideListener, RecordFragment.RecordListener {

    private static final int MENU_SETTINGS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On the first run showGuide runs even when state is restored, because the pager's adapter
        // has to be set again.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("guide_shown", false)) {
            showGuide();
        } else if (savedInstanceState == null) {
            // Only on a fresh start: after recreation the fragment manager restores the record
            // fragment itself, and replacing it would discard the restored one for a new instance.
            showRecord();
        }
    }

    /**
     * Four swiped pages; only the last one shows the start content.
     */
    private void showGuide() {
        // Registered before the adapter is set so every guide page gets its content visibility,
        // including the first ones; false leaves out fragments in child managers.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // The position comes from arg_position in the fragment's arguments, so restored
                // pages are handled the same as new ones.
                if (f instanceof StartGuideFragment) {
                    ((StartGuideFragment) f).setContentVisible(f.getArguments().getInt("arg_position") == 3);
                }
            }
        }, false);
        ViewPager pager = findViewById(R.id.guide_pager);
        pager.setVisibility(View.VISIBLE);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return StartGuideFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // Must stay in step with the 3 in the visibility check above: with N pages the
                // last one is N - 1.
                return 4;
            }
        });
    }

    private void showRecord() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, RecordFragment.newInstance(new Column()))
                .commit();
    }

    @Override
    public void onStartClicked() {
        // Stored before switching, so later launches skip the guide.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("guide_shown", true).apply();
        findViewById(R.id.guide_pager).setVisibility(View.GONE);
        showRecord();
    }

    /**
     * The record screen is the app's list: the settings, when open, are closed to show it.
     */
    @Override
    public void onRecordFinished(boolean toVideoList) {
        // Settings live in the framework fragment manager, not the support one, so this pops them.
        // popBackStack is skipped once state is saved because it would throw then.
        if (toVideoList && !getFragmentManager().isStateSaved()) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // MENU_SETTINGS is the id onOptionsItemSelected matches on.
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SETTINGS) {
            // The framework manager is used because FragmentSetting is a framework
            // PreferenceFragment; addToBackStack lets back and onRecordFinished remove it.
            getFragmentManager().beginTransaction()
                    .replace(R.id.setting_container, new FragmentSetting())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
