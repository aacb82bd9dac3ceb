/*
 * Checklist of launchable apps. It is opened with the current selection in the arg_app_infos extra
 * and returns the new selection under the same key. onCreate turns the incoming list into package
 * names, fills apps and the list rows in the same order, and ticks rows whose package was chosen.
 * finish maps the ticked rows back by index into apps.
 */
package com.galrerel.rec.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrerel.rec.model.AppInfo;

import java.util.ArrayList;

import unnamed.AppListManager;

/**
 * Lets the user tick the apps to record among the installed launchable ones, this app left out.
 * Leaving the screen returns the ticked apps under "arg_app_infos".
 */
public class ActivityAppManage extends AppCompatActivity {

    /**
     * Row i of the list view is apps.get(i); finish relies on this to turn checked positions back
     * into AppInfo objects.
     */
    private final ArrayList<AppInfo> apps = new ArrayList<>();
    private ListView listView;

    public static Intent newIntent(Context context, ArrayList<AppInfo> appInfos) {
        return new Intent(context, ActivityAppManage.class).putParcelableArrayListExtra("arg_app_infos", appInfos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> chosen = new ArrayList<>();
        // Null entries are skipped. Only package names are kept, so the matching below ignores app
        // names.
        for (AppInfo appInfo : getIntent().<AppInfo>getParcelableArrayListExtra("arg_app_infos")) {
            if (appInfo != null) {
                chosen.add(appInfo.getPackageName());
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (AppInfo appInfo : AppListManager.getLaunchableApps(this)) {
            if (!appInfo.getPackageName().equals(getPackageName())) {
                apps.add(appInfo);
                names.add(appInfo.getAppName());
            }
        }
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < apps.size(); i++) {
            // Matching is by package name, so an app chosen before stays ticked even if its label
            // has changed.
            listView.setItemChecked(i, chosen.contains(apps.get(i).getPackageName()));
        }
        setContentView(listView);
    }

    @Override
    public void finish() {
        // Built on every exit that goes through finish, including back, so the caller always gets
        // the current selection with RESULT_OK.
        ArrayList<AppInfo> checked = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            if (listView.isItemChecked(i)) {
                checked.add(apps.get(i));
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("arg_app_infos", checked));
        super.finish();
    }
}
