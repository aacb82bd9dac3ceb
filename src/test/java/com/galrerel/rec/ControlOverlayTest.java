/*
 * Robolectric tests of the floating recording control that ServiceRecorder adds as an overlay
 * window. Each test starts the service, binds to get its RecorderBinder, finds overlays among the
 * window views, and drives them with binder calls, preference changes and synthetic touches.
 * Assertions check status, visibility, window position, the foreground notification and the
 * position values saved in the "RecordingControlFloatingView" preferences.
 */
package com.galrerel.rec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Notification;
import android.content.ComponentCallbacks2;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.galrerel.rec.ui.service.ServiceRecorder;
import com.galrerel.rec.widget.CameraFloatingView;
import com.galrerel.rec.widget.NotificationNotisFloatingView;
import com.galrerel.rec.widget.RecordingControlFloatingView;
import com.galrerel.rec.widget.RecordingControlFloatingView.RecordingStatus;
import com.galrerel.rec.widget.TrashFloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import unnamed.RecorderBinder;

@RunWith(RobolectricTestRunner.class)
public class ControlOverlayTest {
    private ServiceRecorder service;
    private RecorderBinder binder;
    private SharedPreferences prefs;
    private SharedPreferences pos;
    private RecordingControlFloatingView control;

    @Before
    public void setUp() {
        // The service must already have added its control window here, since overlay() below looks
        // for it.
        service = CountdownAndServiceTest.startService(new java.util.HashMap<Integer, android.os.Bundle>()).get();
        binder = (RecorderBinder) service.onBind(null);
        prefs = PreferenceManager.getDefaultSharedPreferences(service);
        // Mode 0 is MODE_PRIVATE; the control saves its X and Y position and the hint flag in this
        // file.
        pos = service.getSharedPreferences("RecordingControlFloatingView", 0);
        control = overlay(RecordingControlFloatingView.class);
    }

    @Test
    public void toggleShowsStartControlWithReadyNotification() {
        // The control starts hidden until a toggle asks for the START state.
        assertEquals(View.GONE, control.getVisibility());
        binder.toggleRecording();
        // The status change is posted to the main looper, so it has to be run before checking.
        idleMainLooper();
        assertEquals(RecordingStatus.START, control.getStatus());
        assertEquals(View.VISIBLE, control.getVisibility());
        assertEquals(service.getString(R.string.recording_ready),
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(View.GONE, overlay(TrashFloatingView.class).getVisibility());
        // camera_enabled defaults to false, so no camera overlay is added.
        assertNull(overlay(CameraFloatingView.class));
    }

    @Test
    public void dragIsClampedToScreenAndSavedOnRelease() {
        binder.toggleRecording();
        idleMainLooper();
        // The right-most x that still keeps the whole control on screen.
        int x = service.getResources().getDisplayMetrics().widthPixels - control.getWidth();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // A move of +1000, -1000 from the down point goes past the right and top edges; the checks
        // after the second move expect both to be clamped.
        touch(MotionEvent.ACTION_MOVE, 1010, -990);
        touch(MotionEvent.ACTION_MOVE, 1010, -990);
        LayoutParams lp = (LayoutParams) control.getLayoutParams();
        assertEquals(x, lp.x);
        assertEquals(0, lp.y);
        // The position is not saved while dragging, only when the finger lifts.
        assertFalse(pos.contains("X"));
        touch(MotionEvent.ACTION_UP, 1010, -990);
        assertEquals(x, pos.getInt("X", -1));
        assertEquals(0, pos.getInt("Y", -1));
        // Releasing after a drag does not count as a tap, so the status stays START.
        assertEquals(RecordingStatus.START, control.getStatus());
    }

    @Test
    public void dropOnTrashCentresHidesAndReleases() {
        // commit writes synchronously, so the toggle below already sees the camera turned on.
        prefs.edit().putBoolean("camera_enabled", true).commit();
        binder.toggleRecording();
        idleMainLooper();
        TrashFloatingView trash = overlay(TrashFloatingView.class);
        assertNotNull(overlay(CameraFloatingView.class));
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Dragging 150 pixels left brings the control over the trash, which becomes visible.
        touch(MotionEvent.ACTION_MOVE, -140, 10);
        touch(MotionEvent.ACTION_MOVE, -140, 10);
        assertEquals(View.VISIBLE, trash.getVisibility());
        LayoutParams lp = (LayoutParams) control.getLayoutParams();
        LayoutParams tp = (LayoutParams) trash.getLayoutParams();
        // Over the trash, the control snaps so that its centre matches the trash centre.
        assertEquals(tp.x + tp.width / 2 - control.getMeasuredWidth() / 2, lp.x);
        assertEquals(tp.y + tp.height / 2 - control.getMeasuredHeight() / 2, lp.y);
        touch(MotionEvent.ACTION_UP, -140, 10);
        idleMainLooper();
        assertEquals(RecordingStatus.HIDE, control.getStatus());
        assertEquals(View.GONE, control.getVisibility());
        assertEquals(View.GONE, trash.getVisibility());
        assertNull(overlay(CameraFloatingView.class));
        // Dropping on the trash hides the control without saving its position.
        assertFalse(pos.contains("X"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void buttonSizePreferenceResizesPictureViewsAtOnce() {
        // No looper is run after apply, so the resize has to happen directly in the preference
        // listener.
        prefs.edit().putInt("record_button_size", 80).apply();
        for (int id : new int[]{R.id.frameLayoutStopFloatingViewPicture, R.id.frameLayoutProgressFloatingViewPicture}) {
            ViewGroup.LayoutParams lp = control.findViewById(id).getLayoutParams();
            assertEquals(160, lp.width);
            assertEquals(160, lp.height);
        }
    }

    @Test
    public void stopWithoutFloatingButtonPutsTimeAndSizeInNotificationAndHintOnce() throws Exception {
        // With the floating button off, the stop result can only be seen in the notification and
        // the hint window.
        prefs.edit().putBoolean("floating_button_enabled", false).commit();
        service.stopRecordingAndCheckAudio(binder.getRecorder(), true);
        // Three seconds of main-looper time let the scheduled work after the stop run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RecordingStatus.STOP, control.getStatus());
        assertEquals(View.GONE, control.getVisibility());
        View content = shadowOf(service).getLastForegroundNotification().contentView.apply(service, null);
        // The title is an elapsed time under ten seconds in mm:ss form.
        assertTrue(((TextView) content.findViewById(R.id.textViewTitle)).getText().toString().matches("00:0\\d"));
        // Zero bytes, written in the bytes-only form.
        assertEquals("0 B", ((TextView) content.findViewById(R.id.textViewLine2)).getText().toString());
        int hints = 0;
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof NotificationNotisFloatingView) hints++;
        }
        // Exactly one hint window, and the saved flag keeps it from showing again.
        assertEquals(1, hints);
        assertTrue(pos.getBoolean("HintWindowShowed", false));
    }

    @Test
    public void hideRightAfterStopCancelsThePendingStart() {
        control.setStatus(RecordingStatus.STOP);
        // HIDE right after STOP, before the looper runs, must cancel whatever STOP scheduled.
        control.setStatus(RecordingStatus.HIDE);
        idleMainLooper();
        assertEquals(View.GONE, control.getVisibility());
        // No foreground notification was posted, so the pending start never ran.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void cameraShowsInStartAndHidesWhenRecordingBegins() {
        prefs.edit().putBoolean("camera_enabled", true).commit();
        binder.toggleRecording();
        assertNotNull(overlay(CameraFloatingView.class));
        // A capture-permission result must be in place before beginRecording can take a
        // projection.
        binder.setProjectionData(RecordingTest.projectionData(), android.app.Activity.RESULT_OK);
        service.beginRecording(binder.getRecorder());
        idleMainLooper();
        assertNull(overlay(CameraFloatingView.class));
        assertEquals(RecordingStatus.HIDE, control.getStatus());
    }

    @Test
    public void trimMemoryKeepsOverlaysWorking() {
        binder.toggleRecording();
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        idleMainLooper();
        // The same control object survives the trims, so the windows are kept and not built again.
        assertSame(control, overlay(RecordingControlFloatingView.class));
        assertEquals(RecordingStatus.START, control.getStatus());
        assertEquals(View.VISIBLE, control.getVisibility());
    }

    private <T> T overlay(Class<T> type) {
        // Gives the first window view of the type, or null when none is attached.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (type.isInstance(v)) return type.cast(v);
        }
        return null;
    }

    private void touch(int action, int x, int y) {
        // Down time 0 and meta state 0; the same coordinates serve every action in a gesture, and
        // recycle returns the event to the pool.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        control.dispatchTouchEvent(e);
        e.recycle();
    }
}
