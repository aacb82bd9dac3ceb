/*
 * Brings the chosen app to the foreground, or calls openSelf when its package equals this app's
 * own, ignoring case. currentApp must be non-null, which openCurrentApp checks before posting this
 * task.
 */
package com.galrerel.rec.ui.fragment;

import unnamed.AppLauncher;

class OpenAppTask implements Runnable {

    final RecordFragment fragment;

    OpenAppTask(RecordFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.activity.getPackageName().equalsIgnoreCase(RecordFragment.currentApp.getPackageName())) {
            AppLauncher.openSelf(fragment.activity);
        } else {
            AppLauncher.openApp(fragment.activity, RecordFragment.currentApp.getPackageName());
        }
    }
}
