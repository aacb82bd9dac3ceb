/*
 * Drives ServiceRecorder under Robolectric to check its countdown overlay, the orientation it
 * reports through a ResultReceiver, and how stop, exit and destroy treat its floating windows.
 * startService builds a started service whose receiver copies every result into a map keyed by
 * result code, and SettingsTest reuses it. Overlay presence is read from WindowManagerGlobal's
 * list of attached views, so asserting on that list asserts that a view is still added to the
 * window manager.
 */
package com.galrerel.rec;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.os.ResultReceiver;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.galrerel.rec.ui.service.ServiceRecorder;
import com.galrerel.rec.widget.CoundownFloatingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import unnamed.RecorderBinder;

@RunWith(RobolectricTestRunner.class)
public class CountdownAndServiceTest {

    /**
     * A later result with the same code replaces the earlier one in got. The receiver's handler is
     * on the main looper, so nothing reaches the map until the test idles that looper.
     */
    static ServiceController<ServiceRecorder> startService(final Map<Integer, Bundle> got) {
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                // The bundle is copied so the map holds its own set of mappings rather than the
                // object the sender passed.
                got.put(code, new Bundle(data));
            }
        };
        Intent intent = new Intent().putExtra("extra_result_receiver_recorder", receiver);
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1, so the receiver extra is read as on a normal start.
        return Robolectric.buildService(ServiceRecorder.class, intent).create().startCommand(0, 1);
    }

    @Test
    @Config(qualifiers = "land")
    public void startShowsCountdownForConfiguredSecondsThenSendsCurrentOrientation() throws InterruptedException {
        // A one-second countdown: after 500 ms the view must still be attached and code 100 must
        // not have arrived yet; only after the extra wait and another idle must it be gone.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("countdown_seconds", 1).apply();
        Map<Integer, Bundle> got = new HashMap<>();
        startService(got).get().onStartClicked();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The newest attached window is taken to be the countdown, since onStartClicked is
        // expected to add it last.
        View countdown = windows.get(windows.size() - 1);
        assertTrue(countdown instanceof CoundownFloatingView);
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().contains(countdown));
        assertFalse(got.containsKey(100));
        // The real sleep lets wall-clock time pass as well, on top of the 500 ms of looper time
        // already idled.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(countdown));
        // The land qualifier makes the device configuration landscape, and the service must report
        // that as arg_orientation under code 100.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, got.get(100).getInt("arg_orientation"));
    }

    @Test
    public void stopActionBeforeAnyStartIntentLeavesControlHidden() {
        // The stop intent is the very first command, so there is no earlier start for it to stop.
        ServiceRecorder service = Robolectric.buildService(ServiceRecorder.class, ServiceRecorder.createStopIntent(RuntimeEnvironment.getApplication())).create().startCommand(0, 1).get();
        for (View overlay : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Every overlay the service added must be hidden, and no foreground notification may
            // have been posted.
            assertEquals(View.GONE, overlay.getVisibility());
        }
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void exitStopsServiceAndDestroyRemovesEveryOverlay() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("camera_enabled", true).apply();
        ServiceController<ServiceRecorder> controller = startService(new HashMap<Integer, Bundle>());
        ServiceRecorder service = controller.get();
        RecorderBinder binder = (RecorderBinder) service.onBind(new Intent());
        binder.toggleRecording();
        service.onStartClicked();
        // With camera_enabled on, toggling recording and starting must leave four attached
        // overlays.
        assertEquals(4, WindowManagerGlobal.getInstance().getWindowViews().size());
        // stopRecording(true) is the exit path: the service must call stopSelf, and destroying it
        // must then detach every window.
        binder.stopRecording(true);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().isEmpty());
    }
}
