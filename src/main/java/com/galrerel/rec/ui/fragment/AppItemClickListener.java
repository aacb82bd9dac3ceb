package com.galrerel.rec.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.galrerel.rec.model.AppInfo;
import com.galrerel.rec.ui.activity.ActivityAppManage;
import com.galrerel.rec.ui.adapter.AdapterCanRecord;

import java.util.ArrayList;

/**
 * Click task. Record the chosen app; if there is none, open the app manager to manage apps.
 */
class AppItemClickListener implements AdapterView.OnItemClickListener {

    private final RecordFragment fragment;

    AppItemClickListener(RecordFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item stands for the tile that opens the app manager.
        RecordFragment.currentApp = (AppInfo) parent.getAdapter().getItem(position);

        // The app is null, we should go to the app manager to choose apps.
        if (RecordFragment.currentApp == null) {
            AdapterCanRecord adapter = (AdapterCanRecord) parent.getAdapter();
            int deleteIndex = -1;
            int index = 0;
            ArrayList<AppInfo> appInfos = adapter.getAppInfoList();

            // Get the index of our own app, which should be removed.
            for (AppInfo appInfo : appInfos) {
                // The match ignores case. If several entries match, the last index wins. With no
                // match, nothing is removed.
                if (appInfo != null && fragment.activity.getPackageName().equalsIgnoreCase(appInfo.getPackageName())) {
                    // Mark it for later remove.
                    deleteIndex = index;
                }
                index++;
            }
            if (deleteIndex >= 0) {
                appInfos.remove(deleteIndex);
            }

            // start the activity for result.
            fragment.startActivityForResult(ActivityAppManage.newIntent(fragment.activity, appInfos), 1001);

        } else {

            fragment.startRecording();
        }
    }
}
