/*
 * Asks the bound recorder service to toggle recording, and does nothing before the binder arrives.
 */
package com.galrerel.rec.ui.fragment;

class StopRecordTask implements Runnable {

    final RecordFragment fragment;

    StopRecordTask(RecordFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.recorderService != null) {
            fragment.recorderService.toggleRecording();
        }
    }
}
