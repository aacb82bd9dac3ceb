/*
 * The binder ServiceRecorder hands to bound clients. It owns one Recorder per service, keeps the
 * app and frame size from prepare until startRecording uses them, and routes start, stop and
 * toggle requests to service methods. Session gives a view of the capture state and clears the
 * permission data when a session ends.
 */
package unnamed;

import android.content.Intent;
import android.os.Binder;

import com.galrerel.rec.model.AppInfo;
import com.galrerel.rec.ui.service.ServiceRecorder;

/**
 * What RecordFragment holds of ServiceRecorder once bound: the recorder and the calls that drive
 * a recording session through the service.
 */
public class RecorderBinder extends Binder {

    private final ServiceRecorder service;
    private final Recorder recorder;
    /**
     * The inner class reads the binder's recorder, so each Session belongs to this binder.
     */
    private final Session session = new Session();
    /**
     * These four are only set by prepare; startRecording before prepare passes a null app and zero
     * sizes.
     */
    private AppInfo app;
    private int width;
    private int height;
    private int rotation;

    public RecorderBinder(ServiceRecorder service) {
        this.service = service;
        // The recorder is built with the service as its context, so it outlives any activity that
        // binds.
        this.recorder = new Recorder(service);
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public Session getSession() {
        return session;
    }

    public void setProjectionData(Intent data, int resultCode) {
        recorder.setProjectionData(data, resultCode);
    }

    public void prepare(AppInfo app, int width, int height, int rotation) {
        this.app = app;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /**
     * A restart was begun by the service itself, so only a first start begins here. The audio
     * check follows the start.
     */
    public void startRecording(boolean restart) throws Exception {
        if (!restart) {
            // The order is begin, then start, then the audio check: the projection must exist
            // before a capture is started on it.
            service.beginRecording(recorder);
        }
        service.startRecordWithApp(recorder, app, width, height, rotation);
        service.stopRecordingAndCheckAudio(recorder, restart);
    }

    /**
     * exit ends the service; otherwise the capture ends and the control is ready again.
     */
    public void stopRecording(boolean exit) {
        if (exit) {
            service.stopRecordingService(recorder);
        } else {
            // release also stops the projection, so the next recording must take one again through
            // begin.
            recorder.release();
            service.resetToStart();
        }
    }

    /**
     * A running capture is stopped as by the stop control; otherwise the control shows START.
     */
    public void toggleRecording() {
        // isCapturing is true only while a MediaRecorder is running, so a prepared but not started
        // session counts as not capturing.
        if (recorder.isCapturing()) {
            service.onStopClicked();
        } else {
            service.resetToStart();
        }
    }

    /**
     * A running capture outlives the screen that lets go of the binder.
     */
    public void release() {
        // With no capture running the projection and probe are freed; with one running nothing is
        // touched.
        if (!recorder.isCapturing()) {
            recorder.release();
        }
    }

    public class Session {

        public boolean isRecording() {
            return recorder.isCapturing();
        }

        /**
         * The capture permission serves one session: the next recording asks again.
         */
        public void close() {
            // A projection already taken stays until Recorder.release; only a later begin on a new
            // projection sees the cleared data.
            recorder.setProjectionData(null, 0);
        }
    }
}
