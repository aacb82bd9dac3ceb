/*
 * Holds one screen-capture session. setProjectionData stores the permission result, begin turns it
 * into a MediaProjection and may open a microphone probe, and start builds a MediaRecorder and
 * links it to the screen through a virtual display. stop closes only the probe, and release ends
 * everything. begin must run before start, because start uses the projection directly.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;

import com.galrerel.rec.model.AppInfo;

import java.io.File;
import java.io.IOException;

/**
 * Captures the screen into a video file: MediaProjection, from the capture permission's data,
 * mirrors the screen into a VirtualDisplay that draws on MediaRecorder's surface.
 */
public class Recorder {

    private final Context context;
    /**
     * The permission result and code are kept until begin turns them into a projection;
     * RecorderBinder.Session.close clears them.
     */
    private Intent projectionData;
    private int resultCode;
    /**
     * Set by begin and cleared only by release, so several captures can run one after another on
     * one projection.
     */
    private MediaProjection projection;
    private VirtualDisplay display;
    /**
     * Non-null exactly while a capture runs; isCapturing tests this field.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Set only by begin, and freed by stop.
     */
    private AudioRecord audioProbe;
    /**
     * Remains pointing at the last file after the capture ends, so the caller can still read it.
     */
    private File videoFile;

    public Recorder(Context context) {
        this.context = context;
    }

    void setProjectionData(Intent data, int resultCode) {
        this.projectionData = data;
        this.resultCode = resultCode;
    }

    boolean isCapturing() {
        return mediaRecorder != null;
    }

    /**
     * Captures into a new file at width x height, with audio while AppSettings asks for it. A
     * capture already running is finished first; begin() has taken the projection.
     */
    public void start(AppInfo app, int width, int height, int rotation) throws IOException {
        // A capture already running is stopped and its file finished before the new recorder is
        // built.
        endCapture();
        boolean audio = AppSettings.shouldRequestAudio(context);
        // For package p started at time t, the file is p_t.mp4 in the app's external Movies
        // folder.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), app.getPackageName() + "_" + System.currentTimeMillis() + ".mp4");
        MediaRecorder recorder = new MediaRecorder();
        if (audio) {
            // MediaRecorder needs its sources set before the output format, so both audio lines
            // are split around the format call.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        // A surface source means frames come from whatever draws on getSurface(), here the virtual
        // display.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(file.getPath());
        recorder.setVideoSize(width, height);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audio) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // 6 Mbit/s at 30 frames per second, for every size.
        recorder.setVideoEncodingBitRate(6000000);
        recorder.setVideoFrameRate(30);
        // getSurface is only valid after prepare, so the display can't be created earlier.
        recorder.prepare();
        // AUTO_MIRROR makes the virtual display copy the main screen at the requested size, using
        // the real screen density.
        display = projection.createVirtualDisplay("Recorder", width, height, context.getResources().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        // Starting after the display exists means the first frames are already arriving.
        recorder.start();
        // Fields are set last, so if a step above throws, isCapturing stays false.
        mediaRecorder = recorder;
        videoFile = file;
    }

    public File getVideoFile() {
        return videoFile;
    }

    /**
     * Takes the projection from the capture permission's data, or throws when it was refused. Then
     * opens a short record-audio probe while audio is on, so that the system decides the
     * record-audio app op before the service checks it.
     */
    public void begin() {
        if (projection == null) {
            MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // A null projection means the user refused the capture request, or the stored data was
            // already cleared.
            projection = manager.getMediaProjection(resultCode, projectionData);
            if (projection == null) {
                throw new IllegalStateException("No screen-capture permission");
            }
            // The callback is registered once, when the projection is taken, and overrides
            // nothing.
            projection.registerCallback(new MediaProjection.Callback() {
            }, null);
        }
        if (AppSettings.shouldRequestAudio(context)) {
            // 44.1 kHz mono 16-bit input with a 4096-byte buffer; it only serves to make the
            // system decide the microphone op and is never read.
            audioProbe = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096);
            // A probe that failed to initialize is kept anyway, and stop() still frees it.
            if (audioProbe.getState() == AudioRecord.STATE_INITIALIZED) {
                audioProbe.startRecording();
            }
        }
    }

    /**
     * Closes the probe of begin(); the capture goes on.
     */
    public void stop() {
        if (audioProbe != null) {
            // release, not stop, frees the microphone at once, whether the probe was recording or
            // never started.
            audioProbe.release();
            audioProbe = null;
        }
    }

    /**
     * Finishes the video file and gives back the projection.
     */
    public void release() {
        stop();
        endCapture();
        if (projection != null) {
            // Stopping the projection comes last, after the recorder and display that use it are
            // gone.
            projection.stop();
            projection = null;
        }
    }

    private void endCapture() {
        if (mediaRecorder != null) {
            // The recorder is stopped and released before the display, so the file is finished
            // while its surface still exists.
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (display != null) {
            display.release();
            display = null;
        }
    }
}
