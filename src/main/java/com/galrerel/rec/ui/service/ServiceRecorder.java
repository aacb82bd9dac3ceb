/*
 * Hosts floating overlays (countdown, recording control, trash, optional camera) and sends
 * recording commands through a ResultReceiver supplied by a start intent. A start click runs the
 * countdown, and the countdown's end sends code 100. A stop click sends code 101. Recording-state
 * changes send code 2. All sends reuse one extras Bundle, so keys written by earlier sends stay in
 * later ones. Recorder methods called with a Recorder update the AppSettings flags and the control
 * view's status. A non-stop start intent must arrive first, because the send paths use
 * resultReceiver and extras.
 */
package com.galrerel.rec.ui.service;

import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.os.ResultReceiver;
import android.util.SparseIntArray;

import com.galrerel.rec.model.AppInfo;
import com.galrerel.rec.widget.CameraFloatingView;
import com.galrerel.rec.widget.CoundownFloatingView;
import com.galrerel.rec.widget.RecordingControlFloatingView;
import com.galrerel.rec.widget.TrashFloatingView;

import unnamed.AppSettings;
import unnamed.Recorder;
import unnamed.MemoryTrimmer;
import unnamed.RecorderBinder;
import unnamed.WidgetRefresher;
import unnamed.OrientationUtil;
import unnamed.Logger;
import unnamed.FileUtils;
import unnamed.PermissionUtil;

public class ServiceRecorder extends Service implements CoundownFloatingView.OnCountdownFinishedListener, RecordingControlFloatingView.OnStartClickedListener,
    RecordingControlFloatingView.OnStopClickedListener, TrashFloatingView.OnReleaseInRangeListener {

    private static final String TAG = ServiceRecorder.class.getSimpleName();

    private static final SparseIntArray orientationMap = new SparseIntArray();
    static {
        orientationMap.append(0, 90);
        orientationMap.append(1, 0);
        orientationMap.append(2, 270);
        orientationMap.append(3, 180);
    }

    /**
     * The views are created in onCreate. The camera view stays null unless the camera is enabled
     * then or later in resetToStart.
     */
    private CoundownFloatingView countdownView;
    private TrashFloatingView trashView;
    private RecordingControlFloatingView controlView;
    private CameraFloatingView cameraView;

    /**
     * Built once with the service, and every onBind returns this same instance.
     */
    private RecorderBinder binder = new RecorderBinder(this);
    /**
     * Stays null until a start intent without the stop action arrives.
     */
    private ResultReceiver resultReceiver;
    /**
     * Replaced with an empty Bundle on each start intent and otherwise only added to.
     */
    private Bundle extras;
    /**
     * Only the first failed start in startRecordingWithApp triggers the audio-off retry. Nothing
     * in this class resets the count.
     */
    private int recordErrorCount = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        countdownView = new CoundownFloatingView(this);
        trashView = new TrashFloatingView(this);
        controlView = new RecordingControlFloatingView(this);
        if (AppSettings.isCameraEnabled(this)) {
            cameraView = new CameraFloatingView(this);
        }
        countdownView.setOnCountdownFinishedListener(this);
        // The trash and control views get references to each other. The service receives the
        // countdown, start, stop and release-in-range callbacks.
        trashView.setControlView(controlView);
        trashView.setOnReleaseInRangeListener(this);
        controlView.setTrashView(trashView);
        controlView.setOnStartClickedListener(this);
        controlView.setOnStopClickedListener(this);
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, and that intent is ignored.
        if (intent != null) {
            String action = intent.getAction();

            if ("com.galrerel.rec.ui.service.action.STOP_RECORDING".equals(action)) {
                // Before any start intent there is no receiver to send the stop to.
                if (resultReceiver != null) {
                    onStopClicked();
                }
                // Asks the system to close open system dialogs such as the notification shade.
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } else {
                // Any other action, including none, counts as a start. If the extra is absent,
                // resultReceiver becomes null.
                resultReceiver = intent.getParcelableExtra("extra_result_receiver_recorder");
                extras = new Bundle();
            }
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onTrimMemory(int level) {
        // At running-critical the overlay widgets are refreshed. At complete the work goes to
        // MemoryTrimmer. Other levels only reach the superclass.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            releaseOverlayWindow(true);
        } else if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            MemoryTrimmer.trim(this, 2);
        }

        super.onTrimMemory(level);
    }

    @Override
    public void onDestroy() {
        // The null checks cover a camera view that was never created and a second teardown.
        if (countdownView != null) {
            countdownView.destroy();
            countdownView = null;
        }

        if (trashView != null) {
            trashView.destroy();
            trashView = null;
        }

        if (controlView != null) {
            controlView.destroy();
            controlView = null;
        }

        if (cameraView != null) {
            cameraView.destroy();
            cameraView = null;
        }

        super.onDestroy();
    }

    /**
     * Returns the control to START and shows the camera overlay, creating it if the camera was
     * enabled after onCreate.
     */
    public void resetToStart() {
        controlView.setStatus(RecordingControlFloatingView.RecordingStatus.START);
        if (AppSettings.isCameraEnabled(this)) {
            if (cameraView == null) {
                cameraView = new CameraFloatingView(this);
            }
            cameraView.show();
        }
    }


    private void startRecording(boolean restart) {
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        int orientationMode = AppSettings.getOrientationMode(this);
        // Mode 0 follows the current rotation, mode 1 gives portrait (1), mode 2 gives landscape
        // (2), and any other mode value, such as 5, is sent unchanged.
        if (orientationMode == 0) {
            orientation = OrientationUtil.getRotation(this);
        } else if (orientationMode == 1) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else if (orientationMode == 2) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            orientation = orientationMode;
        }
        extras.putInt("arg_orientation", orientation);
        extras.putBoolean("arg_restart_record", restart);
        // Code 100 requests a recording. The restart flag tells the receiver whether this replaces
        // one that was just stopped.
        resultReceiver.send(100, extras);
    }

    private void sendStopRecording() {
        extras.putInt("arg_stop_record", 1);
        // Code 101 requests a stop. The key stays in extras for all later sends.
        resultReceiver.send(101, extras);
    }

    private void notifyRecordState() {
        try{
            // While recording, the camera and control overlays are hidden. Otherwise the control
            // shows START. Any exception, including one from a null receiver, is only printed.
            if (AppSettings.isRecording(this)) {
                if (AppSettings.isCameraEnabled(this) && cameraView != null) {
                    cameraView.hide();
                }
                controlView.setStatus(RecordingControlFloatingView.RecordingStatus.HIDE);
                extras.putBoolean("arg_stop_record_to_video_list", true);
            } else {
                controlView.setStatus(RecordingControlFloatingView.RecordingStatus.START);
                extras.putBoolean("arg_stop_record_to_video_list", false);
            }
            resultReceiver.send(2, extras);
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    public void startRecordWithApp(Recorder recorder,AppInfo appInfo,int width,int height,int rotation) {
        try {
            // On success the control view learns the video file and the app name for its display.
            recorder.start(appInfo, width, height, rotation);
            controlView.setVideoFile(recorder.getVideoFile());
            controlView.setRecordAppName(appInfo.getAppName());
        }catch(Exception e){
            e.printStackTrace();
            // The error text is appended to error_log.txt before the retry is decided.
            FileUtils.write(e.toString().getBytes(),"error_log.txt", true);

            if (recordErrorCount == 0) {
                // The retry runs with audio turned off.
                AppSettings.setAudioEnabled(this,false);
                restartRecording(recorder);
            }
            recordErrorCount++;
        }
    }

    public void stopRecordingAndCheckAudio(Recorder recorder ,boolean restart) throws Exception{
        try{
            //先停止录像
            recorder.stop();
            // The recording flag is cleared right after stop, before any branch runs.
            AppSettings.setRecording(this, false);
            if (restart) {//是否为重新录像的停止
                controlView.setStatus(RecordingControlFloatingView.RecordingStatus.STOP);
            } else {
                // 如果需要检查声音
                if (AppSettings.shouldRequestAudio(this)) {
                    // A result of 0 enables audio and shows STOP, and a result of 1 disables audio
                    // and starts a fresh recording. Any other result only shows STOP.
                    int result = PermissionUtil.checkPermission(this, 27);
                    if (result == 0) { // 获取到了声音权限,可以录制声音
                        Logger.log(TAG, "get record_audio permission ok ");
                        AppSettings.setAudioEnabled(this, true);
                        controlView.setStatus(RecordingControlFloatingView.RecordingStatus.STOP);

                    } else if (result == 1) { // 没有获取到了声音权限,在该录制中没有声音,尝试启动新的录制
                        Logger.log(TAG, "get record_audio permission no ");
                        AppSettings.setAudioEnabled(this, false);
                        restartRecording(recorder);
                    } else {   // 获取权限失败

                        Logger.log(TAG, "get record_audio permission error ");
                        controlView.setStatus(RecordingControlFloatingView.RecordingStatus.STOP);
                    }
                } else {
                    controlView.setStatus(RecordingControlFloatingView.RecordingStatus.STOP);

                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            // A failure anywhere above still leaves the control in STOP.
            controlView.setStatus(RecordingControlFloatingView.RecordingStatus.STOP);
        }
        // Runs after both the success path and a caught failure.
        releaseOverlayWindow(true);

    }

    public void restartRecording(Recorder recorder) {
        try {
            // The starting flag is set before begin, and the restart request goes out only if
            // begin succeeds.
            AppSettings.setStarting(this, true);
            beginRecording(recorder);
            startRecording(true);
        } catch (Exception e) {
            e.printStackTrace();
            // Recording never began: clear the flags and show START again.
            AppSettings.setStarting(this, false);
            AppSettings.setRecording(this, false);
            notifyRecordState();
        }
    }

    public void beginRecording(Recorder recorder) {
            if (recorder != null) {
                // The flag is set before begin so notifyRecordState sees recording and hides the
                // overlays. If begin throws, the flag stays set until restartRecording's catch
                // clears it. A null recorder does nothing.
                AppSettings.setRecording(this, true);
                recorder.begin();
                notifyRecordState();
            }
    }

    public void stopRecordingService(Recorder recorder) {
        // The recorder is released before stopSelf. The views are torn down in onDestroy when the
        // system destroys the service.
        recorder.release();
        stopSelf();
    }

    @Override
    public void onCountdownFinished(CoundownFloatingView view) {
        // A countdown that starts a new recording always sends restart as false.
        startRecording(false);
    }

    @Override
    public void onStartClicked() {
        // PROGRESS shows while the countdown runs. No request is sent until it finishes.
        controlView.setStatus(RecordingControlFloatingView.RecordingStatus.PROGRESS);
        countdownView.start();
    }

    @Override
    public void onStopClicked() {
        // PROGRESS stays until a later call sets another status.
        controlView.setStatus(RecordingControlFloatingView.RecordingStatus.PROGRESS);
        sendStopRecording();
    }

    @Override
    public void onReleaseInRange() {
        // Dropping the control on the trash hides the camera and releases the binder's recorder.
        if (AppSettings.isCameraEnabled(this) && cameraView != null) {
            cameraView.hide();
        }
        binder.getRecorder().release();
    }

    public static Intent createStopIntent(Context context) {
        // This intent takes the stop branch in onStartCommand.
        Intent intent = new Intent(context, ServiceRecorder.class);
        intent.setAction("com.galrerel.rec.ui.service.action.STOP_RECORDING");
        return intent;
    }

    private void releaseOverlayWindow(boolean releaseWindow) {
        try{
            // Widgets are refreshed only when releaseWindow is true and the binder holds a
            // recorder. Exceptions are printed and swallowed.
            if (binder != null && binder.getRecorder() != null && releaseWindow) {
                WidgetRefresher.refresh(this);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
