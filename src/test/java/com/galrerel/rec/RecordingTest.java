/*
 * Runs the recording path end to end under Robolectric: ActivityMain bound to a real
 * ServiceRecorder, a launchable game in the grid, a faked screen-capture grant, and
 * ShadowMediaRecorder in place of real capture. setUp creates the service and registers its binder
 * before building the activity, so the activity's bindService gets that binder, then hands the
 * activity's start intent to onStartCommand itself. Tests read private state through
 * ReflectionHelpers (the control view and the recorder's MediaRecorder), along with the history
 * database and the foreground notification text.
 */
package com.galrerel.rec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.galrerel.rec.model.AppInfo;
import com.galrerel.rec.ui.activity.ActivityMain;
import com.galrerel.rec.ui.service.ServiceRecorder;
import com.galrerel.rec.widget.RecordingControlFloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import unnamed.FileUtils;
import unnamed.RecorderBinder;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceRecorder service;
    private RecorderBinder binder;
    private ActivityController<ActivityMain> screen;
    private Activity activity;
    private AppInfo game;

    @Before
    public void setUp() {
        // A zero-second countdown means a start needs only a short idle; guide_shown opens the
        // activity on the grid.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("guide_shown", true).putInt("countdown_seconds", 0).apply();
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, filter);
        // Only created, not started: the start command is delivered below, with the intent the
        // activity actually sent.
        service = Robolectric.buildService(ServiceRecorder.class).create().get();
        binder = (RecorderBinder) service.onBind(null);
        // This must be registered before the activity is built, or the bindService call made
        // during setup gets no binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceRecorder.class), binder);
        screen = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = screen.get();
        // Delivers the activity's started-service intent to this same service instance, then idles
        // so main-looper work posted by the start runs.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapGameAndAnswer(int resultCode, Intent data) {
        GridView grid = activity.findViewById(R.id.man_can_record_gv);
        int position = 0;
        // Scans the grid for the game's entry, skipping null items such as the manager tile, and
        // leaves it in the game field for later asserts.
        while ((game = (AppInfo) grid.getAdapter().getItem(position)) == null || !"com.example.game".equals(game.getPackageName())) {
            position++;
        }
        grid.performItemClick(null, position, position);
        // Tapping an app starts an activity for a result, answered here with resultCode and data
        // the way the capture-permission request would answer.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent projectionData() {
        Bundle extras = new Bundle();
        // A fresh Binder under the media-projection extra key gives the result the shape of a
        // granted capture.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        return new Intent().putExtras(extras);
    }

    private void tapStartAndWait() {
        // The control overlay comes from the service's private controlView field; its start button
        // must switch it to PROGRESS at once, and one second of looper time lets the countdown and
        // the recorder start run.
        RecordingControlFloatingView control = ReflectionHelpers.getField(service, "controlView");
        control.findViewById(R.id.linearLayoutStartRoot).performClick();
        assertEquals(RecordingControlFloatingView.RecordingStatus.PROGRESS, control.getStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ShadowMediaRecorder capture() {
        // Null means no MediaRecorder was ever created, which the tests use to show recording
        // never began.
        MediaRecorder recorder = ReflectionHelpers.getField(binder.getRecorder(), "mediaRecorder");
        return recorder == null ? null : shadowOf(recorder);
    }

    private long historyRows() {
        // Counts rows for the game package in the history table of record_history.db; a started
        // recording is expected to add one.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("record_history.db").getPath(), null, 0);
        return DatabaseUtils.queryNumEntries(db, "history", "package_name = ?", new String[]{"com.example.game"});
    }

    private String notificationText() {
        return shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString();
    }

    @Test
    public void recordsTheChosenAppUntilStopped() {
        tapGameAndAnswer(Activity.RESULT_OK, projectionData());
        // A granted capture launches the chosen game by its package.
        assertEquals("com.example.game", shadowOf(app).getNextStartedActivity().getPackage());
        assertEquals(app.getString(R.string.recording_ready), notificationText());

        tapStartAndWait();
        ShadowMediaRecorder capture = capture();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, capture.getState());
        // Portrait size is 720 by 1280; landscapeSwapsTheVideoSize expects the two swapped.
        assertEquals(720, capture.getVideoWidth());
        assertEquals(1280, capture.getVideoHeight());
        assertEquals(binder.getRecorder().getVideoFile().getPath(), capture.getOutputPath());
        assertEquals(1, historyRows());
        assertEquals("Recording " + game.getAppName(), notificationText());
        assertTrue(binder.getSession().isRecording());

        // The screen is torn down first, so the stop intent must release the recorder without the
        // activity.
        screen.pause().stop().destroy();
        service.onStartCommand(ServiceRecorder.createStopIntent(app), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, capture.getState());
        assertEquals(app.getString(R.string.recording_ready), notificationText());
    }

    @Test
    public void closedScreenTakesNoStartFromTheControl() {
        tapGameAndAnswer(Activity.RESULT_OK, projectionData());
        // The screen is destroyed after the grant, so a start click from the overlay must not
        // create a recorder.
        screen.pause().stop().destroy();
        tapStartAndWait();
        assertNull(capture());
    }

    @Test
    public void landscapeSwapsTheVideoSize() {
        // The string "2" is the orientation value that SettingsTest shows as Landscape.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("orientation", "2").apply();
        tapGameAndAnswer(Activity.RESULT_OK, projectionData());
        tapStartAndWait();
        assertEquals(1280, capture().getVideoWidth());
        assertEquals(720, capture().getVideoHeight());
    }

    @Test
    public void refusedAudioRestartsWithoutAudioAndNoSecondHistoryRow() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Sets app op 27 to MODE_IGNORED for this uid and package; the test then expects
        // audio_enabled turned off and recording to go on with an audio source other than MIC.
        shadowOf(appOps).setMode(27, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        tapGameAndAnswer(Activity.RESULT_OK, projectionData());
        tapStartAndWait();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("audio_enabled", true));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, capture().getState());
        assertNotEquals(MediaRecorder.AudioSource.MIC, capture().getAudioSource());
        // Restarting without audio must not add a second history row.
        assertEquals(1, historyRows());
        assertEquals("Recording " + game.getAppName(), notificationText());
    }

    @Test
    public void refusedCapturePermissionLogsTheErrorAndEndsTheSession() throws Exception {
        // A cancelled grant with no data: the start click must then log the error to
        // error_log.txt, stop the service and show the exit dialog.
        tapGameAndAnswer(Activity.RESULT_CANCELED, null);
        tapStartAndWait();
        assertNull(capture());
        assertTrue(new String(java.nio.file.Files.readAllBytes(FileUtils.getFile("error_log.txt").toPath())).contains("No screen-capture permission"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(app.getString(R.string.exit_dialog_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
