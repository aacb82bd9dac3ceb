/*
 * Stops the bound service's recording with true, then shows the exit dialog. Any exception is
 * printed and swallowed, and one thrown by stopRecording skips the dialog.
 */
package com.galrerel.rec.ui.fragment;

import unnamed.DialogHelper;

class ExitRecordTask implements Runnable {

    final RecordFragment fragment;

    ExitRecordTask(RecordFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            if (fragment.recorderService != null) {
                fragment.recorderService.stopRecording(true);
            }
            DialogHelper.showExitDialog(fragment.activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
