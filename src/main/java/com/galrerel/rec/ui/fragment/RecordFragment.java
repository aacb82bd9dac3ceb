/*
 * Shows a grid of recordable apps and drives a screen-recording session through a started and
 * bound recorder service. Tapping an app stores it in the static currentApp and asks for capture
 * permission. The answer, under request 1000, gives the projection data to the service, brings the
 * app forward and toggles recording. The service reports back through a ResultReceiverRecorder,
 * and each result runs as a RecordEventTask that calls startRecordingWithOrientation,
 * resumeRecording or the host listener. The helper task classes read the package-private fields
 * directly.
 */
package com.galrerel.rec.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrerel.rec.R;
import com.galrerel.rec.model.AppInfo;
import com.galrerel.rec.model.Column;
import com.galrerel.rec.ui.adapter.AdapterCanRecord;
import com.galrerel.rec.ui.receiver.ResultReceiverRecorder;
import com.galrerel.rec.ui.service.ServiceRecorder;
import com.galrerel.rec.widget.AppDragGrid;
import com.galrerel.rec.widget.ViewUtils;

import java.util.ArrayList;

import unnamed.AppListManager;
import unnamed.DialogHelper;
import unnamed.FileUtils;
import unnamed.RecordHistory;
import unnamed.RecordSettings;
import unnamed.RecorderBinder;
import unnamed.ToastUtils;

public class RecordFragment extends BaseFragment implements ServiceConnection, View.OnClickListener, ResultReceiverRecorder.ResultListener{

    private static final String TAG = RecordFragment.class.getSimpleName();

    private Column column;

    RecordListener listener;

    // The App Grid
    private AdapterCanRecord adapter;
    private AppDragGrid gridView;

    // Apps that can be recorded.
    private AppListManager appManager;

    // The projection manager to handle the intent to start the screen-capturer.
    MediaProjectionManager projectionManager;

    // The Recorder Service;
    RecorderBinder recorderService;

    // The receiver on the service to receive stop-record events, etc.
    private ResultReceiverRecorder resultReceiver;

    /**
     * The column travels as a parcelable argument. onCreate reads it back and falls back to null
     * when the fragment has no arguments.
     */
    public static RecordFragment newInstance(Column column) {
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_column", column);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getFragmentName() {
        return RecordFragment.class.getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof AppCompatActivity){
            activity = (AppCompatActivity) context;
        }
        // A host that does not implement RecordListener fails here with ClassCastException.
        listener = (RecordListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            column = getArguments().getParcelable("arg_column");
        } else {
            column = null;
        }

        // OK, now bind to the recorder service.
        bindRecorderService();

        // Retrieve the system-service of MediaProjectionManager.
        initProjectionManager();

        // Binding is asynchronous, so recorderService stays null until onServiceConnected runs.
        // This is why most later paths check it before use.
        DialogHelper.showStartDialog(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        initViews();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The grid is filled here because this runs after onCreateView has found gridView and
        // after onAttach has set activity, which AppListManager needs.
        super.onActivityCreated(savedInstanceState);

        // Init the app-grid.
        initAppGrid();
    }

    private void initViews(){
        gridView = (AppDragGrid) ViewUtils.findView(rootView, R.id.man_can_record_gv);
    }

    /**
     * Builds the adapter from the manager's app list and lays it out in four columns. Taps go to
     * AppItemClickListener, which either starts recording or opens app management under request
     * code 1001.
     */
    private void initAppGrid() {
        appManager = new AppListManager(activity);

        ArrayList<AppInfo> appInfos = appManager.getAppInfos();

        adapter = new AdapterCanRecord(activity, appInfos);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(4);
        gridView.setOnItemClickListener(new AppItemClickListener(this));
    }

    private void initProjectionManager() {
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Two request codes are handled here: 1000 carries the screen-capture answer from
     * RequestCaptureTask, and 1001 carries the edited app list. Any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the screen-capture request.
        if (requestCode == 1000) {

            // The projection data is stored on the service first. onActivityResult runs on the
            // main thread, so runOnUiThread runs the open and toggle tasks at once, in that order.
            this.recorderService.setProjectionData(data, resultCode);

            // Open the chosen application and toggle recording.
            openCurrentApp();
            toggleRecording();
        }

        // The capture-application is changed. Update it.
        if (requestCode == 1001) {
            // A cancelled manage screen returns null data and leaves the grid unchanged. Otherwise
            // the manager takes the new list, and the adapter is refilled from what getAppInfos
            // returns.
            if (data != null) {
                ArrayList<AppInfo> changedApps = data.getParcelableArrayListExtra("arg_app_infos");
                appManager.setAppInfos(changedApps);

                ArrayList<AppInfo> appInfos = appManager.getAppInfos();
                adapter.setAppInfoList(appInfos);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This is the only place recorderService is set, and onServiceDisconnected does not clear
        // it.
        recorderService = (RecorderBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Results without a bundle are dropped.
        if (resultData != null) {
            activity.runOnUiThread(new RecordEventTask(this, resultCode, resultData));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        unbindRecorderService();
        // Events stop reaching this fragment, unless a capture runs on: its stop still needs it.
        if (recorderService == null || !recorderService.getSession().isRecording()) {
            resultReceiver.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * Bind to the recorder service.
     */
    private void bindRecorderService() {
        // The Handler is created on the thread that runs onCreate, so the receiver's results are
        // posted to that thread's looper.
        resultReceiver = new ResultReceiverRecorder(new Handler());
        resultReceiver.setListener(this);

        Intent service = new Intent(this.activity, ServiceRecorder.class);
        service.putExtra("extra_result_receiver_recorder", resultReceiver);
        // Starting the service before binding keeps it running after unbindService in onDestroy,
        // so a capture can go on once this fragment is gone. The receiver travels in the start
        // intent as an extra.
        this.activity.startService(service);
        this.activity.bindService(service, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbind the service.
     */
    private void unbindRecorderService() {
        if (this.recorderService != null) {
            recorderService.release();
        }
        if (this.activity != null) {
            this.activity.unbindService(this);
        }
    }

    /**
     * Open the application to the foreground, which the user wants to capture.
     */
    private void openCurrentApp() {
        if (currentApp != null) {
            activity.runOnUiThread(new OpenAppTask(this));
        }
    }

    /**
     * Request the screen-capture permission.
     */
    void startRecording() {
        // The prompt's answer returns to onActivityResult under request code 1000.
        // RequestCaptureTask does nothing if a session is already recording.
        activity.runOnUiThread(new RequestCaptureTask(this));
    }

    /**
     * Ask the service/rec-session to toggle recording.
     */
    private void toggleRecording() {
        // StopRecordTask only calls toggleRecording on the binder, and only once it is bound.
        activity.runOnUiThread(new StopRecordTask(this));
    }

    /**
     * Prepare the recorder for the given orientation and start recording.
     */
    void startRecordingWithOrientation(int orientation, boolean isRestart) {
        // Reached from RecordEventTask on result code 100 with a positive orientation. With no
        // binder, only a toast is shown.
        if (this.recorderService != null) {

            if (currentApp != null) {

                // Portrait passes the width then the height from settings, and landscape swaps
                // them, so a 720 by 1280 setting becomes 1280 by 720. Any other value skips
                // prepare and history but still reaches startRecording.
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        recorderService.prepare(currentApp,
                                RecordSettings.getVideoWidth(activity),
                                RecordSettings.getVideoHeight(activity),
                                activity.getWindowManager().getDefaultDisplay().getRotation());
                        // A restart adds no history. A fresh start records the package with 0
                        // here, or 1 in the landscape case, together with the quality setting.
                        if (!isRestart) {
                            RecordHistory.add(activity, currentApp.getPackageName(), 0, RecordSettings.getVideoQuality(activity));
                        }
                        break;

                    case Configuration.ORIENTATION_LANDSCAPE:
                        recorderService.prepare(currentApp,
                                RecordSettings.getVideoHeight(activity),
                                RecordSettings.getVideoWidth(activity),
                                activity.getWindowManager().getDefaultDisplay().getRotation());
                        if (!isRestart) {
                            RecordHistory.add(activity, currentApp.getPackageName(), 1, RecordSettings.getVideoQuality(activity));
                        }
                        break;

                    default:
                        break;
                }

                // A failure to start is appended to error_log.txt. It then ends the session
                // through ExitRecordTask, which stops recording and shows the exit dialog.
                try {
                    this.recorderService.startRecording(isRestart);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FileUtils.write(ex.toString().getBytes(), "error_log.txt", true);
                    stopAndExit();
                }
            } else {
                // With the binder bound but no chosen app, the session is stopped with true, the
                // same call ExitRecordTask makes.
                ToastUtils.show(activity, R.string.recording_service_killed);
                recorderService.stopRecording(true);
            }
        } else {
            ToastUtils.show(activity, R.string.recording_service_killed);
        }
    }

    /**
     * Result code 101 with a positive arg_stop_record leads here. It calls stopRecording with
     * false, unlike the true used on the exit paths.
     */
    void resumeRecording() {
        if (this.recorderService != null) {
            this.recorderService.stopRecording(false);
        }
    }

    /**
     * Stop the record session.
     */
    private void stopAndExit() {
        activity.runOnUiThread(new ExitRecordTask(this));
    }

    /**
     * Static, so AppItemClickListener, OpenAppTask and this fragment share one chosen app. It is
     * null until a non-null grid item is tapped, and tapping a null item sets it back to null.
     */
    static AppInfo currentApp;

    public interface  RecordListener{
        void onRecordFinished(boolean toVideoList);
    }
}
