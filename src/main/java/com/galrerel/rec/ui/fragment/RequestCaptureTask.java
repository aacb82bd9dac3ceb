/*
 * Asks the user for screen-capture permission unless the bound service's session is already
 * recording. The answer returns to RecordFragment.onActivityResult under request code 1000. If
 * building or starting the prompt throws, a not-supported toast is shown instead.
 */
package com.galrerel.rec.ui.fragment;

import android.content.Intent;

import com.galrerel.rec.R;

import unnamed.ToastUtils;

class RequestCaptureTask implements Runnable {

    final RecordFragment fragment;

    RequestCaptureTask(RecordFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skip the permission request while a session is already recording.
        if (fragment.recorderService != null && fragment.recorderService.getSession() != null) {
            if (fragment.recorderService.getSession().isRecording()) {
                return;
            }
        }
        try {
            Intent intent = fragment.projectionManager.createScreenCaptureIntent();
            fragment.startActivityForResult(intent, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtils.show(fragment.activity, R.string.record_not_support);
        }
    }
}
