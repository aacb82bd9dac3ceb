/*
 * Handles one result from the recorder service on the UI thread. Code 100 with a positive
 * arg_orientation starts recording in that orientation and passes arg_restart_record along. Code
 * 101 with a positive arg_stop_record calls resumeRecording. Code 2 reports the finish to the host
 * listener.
 */
package com.galrerel.rec.ui.fragment;

import android.os.Bundle;

class RecordEventTask implements Runnable {

    final RecordFragment fragment;
    final int resultCode;
    final Bundle resultData;

    RecordEventTask(RecordFragment fragment, int resultCode, Bundle resultData){
        this.fragment = fragment;
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    @Override
    public void run() {

        // ----------New record time--------------
        if (100 == resultCode) {
            int orientation = resultData.getInt("arg_orientation", 0);
            boolean isRestart = resultData.getBoolean("arg_restart_record", false);

            if (orientation > 0) {
                fragment.startRecordingWithOrientation(orientation, isRestart);
            }
        }


        if (101 == resultCode) {
            if (resultData.getInt("arg_stop_record", 0) > 0) {
                fragment.resumeRecording();
            }
        }

        // ----------Stop record time--------------
        if (2 == resultCode) {
            // A missing flag defaults to true, so the listener is told to go to the video list,
            // and the session is closed after the listener returns.
            boolean toVideoList = resultData.getBoolean("arg_stop_record_to_video_list", true);
            fragment.listener.onRecordFinished(toVideoList);

            if (toVideoList) {
                fragment.recorderService.getSession().close();
            }
        }
    }
}
