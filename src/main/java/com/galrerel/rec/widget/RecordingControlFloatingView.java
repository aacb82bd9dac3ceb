/*
 * Shows a floating overlay window for a recording service in one of four states (hidden, waiting,
 * ready to start, recording), each matched by a foreground notification. The owning
 * ServiceRecorder is both the Context and the service whose startForeground and stopForeground
 * calls each state makes. Every startForeground call here uses the same notification id, so each
 * one replaces the previous notification. setStatus hides the other states' views, shows the new
 * one and moves the window to the saved position. While recording, TimerHandler ticks once a
 * second on the main looper and refreshes the elapsed time, either on the floating button or in a
 * custom notification. Drags move the window inside the screen and are reported to an optional
 * TrashFloatingView, which answers through notifyOnRelease.
 */
package com.galrerel.rec.widget;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galrerel.rec.R;
import com.galrerel.rec.ui.service.ServiceRecorder;

import java.io.File;

import unnamed.AvatarTransformation;
import unnamed.FormatUtils;
import unnamed.Logger;
import unnamed.RecorderSettings;
import unnamed.StatsReporter;

/**
 * Must be built with a ServiceRecorder as its Context. It adds itself to the WindowManager during
 * construction and removes itself only in destroy.
 */
public class RecordingControlFloatingView extends FrameLayout implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener {
    private static final String TAG = RecordingControlFloatingView.class.getSimpleName();
    private ServiceRecorder recorder;
    private WindowManager windowManager;
    private View contentView;
    LinearLayout stopDefaultView;
    private FrameLayout stopPictureView;
    private FrameLayout progressDefaultView;
    private FrameLayout progressPictureView;
    private LinearLayout startFloatingView;
    private WindowManager.LayoutParams layoutParams;
    private TrashFloatingView trashView;
    private OnStartClickedListener startClickedListener;
    private OnStopClickedListener stopClickedListener;
    /**
     * Pixels per dp from the last updateScreenMetrics call; dpToPx multiplies by it.
     */
    private float density;
    /**
     * Screen size is refreshed on every touch down, so drag clamping follows the current display
     * size.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Window x and y at touch down; a drag adds the pointer's raw offset to these.
     */
    private int downX;
    private int downY;
    /**
     * Pointer position in screen coordinates at touch down. Raw values are used because the window
     * moves under the pointer during a drag, which would shift view-relative coordinates.
     */
    private float touchDownRawX;
    private float touchDownRawY;
    private TimerHandler timerHandler;
    private TextView stopDefaultTime;
    private TextView stopPictureTime;
    private ImageView stopAvatar;
    private ImageView progressAvatar;
    private RemoteViews stopNotificationViews;
    private RemoteViews progressNotificationViews;
    private LinearLayout progressRoot;
    private LinearLayout startRoot;
    private LinearLayout stopRoot;
    /**
     * Private preferences file named after the class tag, holding the saved X and Y and the
     * HintWindowShowed flag.
     */
    private SharedPreferences positionPrefs;
    /**
     * Watched for button size and avatar changes until destroy unregisters the listener.
     */
    private SharedPreferences defaultPrefs;
    private File videoFile;

    private RecordingStatus status;
    private String recordAppName;
    /**
     * Set by the first move that reaches onTouchEvent and cleared on up or cancel; while true,
     * every move is intercepted.
     */
    private boolean isDragging = false;

    public enum RecordingStatus {
        HIDE,
        PROGRESS,
        START,
        STOP
    }

    /**
     * The order matters: initialize creates the WindowManager and layout params, initViews adds
     * the window with them, and only then can setStatus call updateViewLayout on an attached view.
     */
    public RecordingControlFloatingView(Context context) {
        super(context);

        if (context instanceof ServiceRecorder) {
            initialize((ServiceRecorder) context);
        } else {
            throw new IllegalArgumentException("This view can only be used in ServiceRecorder!");
        }

        initViews();

        setStatus(RecordingStatus.HIDE);
    }

    public RecordingControlFloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordingControlFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RecordingControlFloatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        if (context instanceof ServiceRecorder) {
            initialize((ServiceRecorder) context);
        } else {
            throw new IllegalArgumentException("This view can only be used in ServiceRecorder!");
        }

        initViews();

        setStatus(RecordingStatus.HIDE);
    }

    /**
     * Hiding first removes the timer messages and stops the foreground notification. Once the
     * recorder is set to null, any later call that reaches it would find null.
     */
    public void destroy() {
        setStatus(RecordingStatus.HIDE);

        defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);

        windowManager.removeView(this);
        setTrashView(null);

        recorder = null;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. The stop path reports the elapsed time in whole seconds before
        // calling the listener, e.g. 65432 ms gives 65.
        if (startRoot.getId() == v.getId()) {
            if (startClickedListener != null) {
                startClickedListener.onStartClicked();
            }
        } else if (stopRoot.getId() == v.getId()) {
            StatsReporter.reportStop(getContext(), true, (int) (timerHandler.getElapsedTime() / 1000));

            if (stopClickedListener != null) {
                stopClickedListener.onStopClicked();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Logger.logDebug(TAG, "onSharedPreferenceChanged().......");
        Logger.logDebug(TAG, "key = " + key);
        if ("record_button_transparency".equals(key)) {
            // Transparency changes need no update here.
        } else if ("record_button_size".equals(key)) {
            // Only the picture-style containers change size.
            setSize(RecorderSettings.getRecordButtonSize(getContext()));
        } else if ("avatar_changed_flag".equals(key)) {
            loadAvatar(RecorderSettings.getAvatarPath(getContext()));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                // Long.MAX_VALUE keeps the stop button fully opaque for the whole touch; up or
                // cancel re-arms a 1000 ms fade.
                fadeOutAfterDelay(Long.MAX_VALUE);

                downX = layoutParams.x;
                downY = layoutParams.y;

                touchDownRawX = event.getRawX();
                touchDownRawY = event.getRawY();

                // Screen bounds are read again here so the drag math uses the current display
                // size.
                updateScreenMetrics();

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                fadeOutAfterDelay(1000);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // A move of more than 5 raw pixels on either axis turns the gesture into a drag.
                // Returning true takes it away from the start and stop children, so no click
                // fires, and later moves go to onTouchEvent.
                float horizontalDiff = Math.abs(touchDownRawX - event.getRawX());
                float verticalDiff = Math.abs(touchDownRawY - event.getRawY());

                if (isDragging) {
                    return true;
                } else if (horizontalDiff > 5 || verticalDiff > 5) {
                    //Prevent FloatingView from being moved outside screen bounds.
                    if (layoutParams.x + getWidth() > screenWidth) {
                        layoutParams.x = screenWidth - getWidth();
                        // downX is moved as well, so the drag continues from the corrected
                        // position instead of jumping back.
                        downX = layoutParams.x;
                    }

                    if (layoutParams.y + getHeight() > screenHeight) {
                        layoutParams.y = screenHeight - getHeight();
                        downY = layoutParams.y;
                    }

                    return true;
                }

                break;
            }
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_MOVE: {
                isDragging = true;
                // The new position is the down position plus the raw pointer offset, clamped to 0
                // through screen size minus view size. E.g. screenWidth 1080, width 200 and
                // newLeft 950 give x 880.
                int newLeft = downX + (int) (event.getRawX() - touchDownRawX);
                int newTop = downY + (int) (event.getRawY() - touchDownRawY);

                if (newLeft < 0) {
                    layoutParams.x = 0;
                } else if (newLeft > screenWidth - getWidth()) {
                    layoutParams.x = screenWidth - getWidth();
                } else {
                    layoutParams.x = newLeft;
                }

                if (newTop < 0) {
                    layoutParams.y = 0;
                } else if (newTop > screenHeight - getHeight()) {
                    layoutParams.y = screenHeight - getHeight();
                } else {
                    layoutParams.y = newTop;
                }

                Logger.logDebug(TAG, "onTouchEvent()  " + layoutParams.x + "   " + layoutParams.y);

                windowManager.updateViewLayout(this, layoutParams);

                // Moves are reported to the trash target only in the ready-to-start state, but a
                // release is reported in every state.
                if (RecordingStatus.START == getStatus()) {
                    if (trashView != null) {
                        trashView.onFloatingViewMoved(this, layoutParams.x, layoutParams.y);
                    }
                }

                break;
            }

            case MotionEvent.ACTION_UP: {
                isDragging = false;
                fadeOutAfterDelay(1000);

                if (trashView != null) {
                    trashView.onFloatingViewReleased(this, layoutParams.x, layoutParams.y);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                isDragging = false;
                fadeOutAfterDelay(1000);

                if (trashView != null) {
                    trashView.onFloatingViewReleased(this, layoutParams.x, layoutParams.y);
                }
                return super.onTouchEvent(event);
            }

            default:
                return super.onTouchEvent(event);
        }

        // MOVE and UP are consumed here; CANCEL and other actions still go to FrameLayout.
        return true;
    }

    public void setStatus(RecordingStatus status) {
        // Each branch first hides the other states' views, which also stops the foreground
        // notification, and then shows its own, so the new state's startForeground comes last.
        // STOP only posts message 1, and the stop views appear on the first timer tick.
        if (RecordingStatus.HIDE == status) {
            this.status = RecordingStatus.HIDE;

            hideProgressViews();
            hideStartViews();
            hideStopViews();
        } else if (RecordingStatus.PROGRESS == status) {
            this.status = RecordingStatus.PROGRESS;

            hideStartViews();
            hideStopViews();
            showProgress(getContext());
        } else if (RecordingStatus.START == status) {
            this.status = RecordingStatus.START;

            hideProgressViews();
            hideStopViews();
            showStart(getContext());
        } else if (RecordingStatus.STOP == status) {
            this.status = RecordingStatus.STOP;

            hideProgressViews();
            hideStartViews();
            sendStopMessage();
        }

        // Saved X and Y take precedence over the defaults. With nothing saved, x is screenWidth
        // and y is three quarters of screenHeight, e.g. 1440 on a 1920-pixel screen. This runs on
        // every change, so a drag that was not saved through notifyOnRelease(false) is undone.
        restorePosition(layoutParams, screenWidth, (int) (screenHeight * 0.75));

        windowManager.updateViewLayout(this, layoutParams);

        Logger.logDebug(TAG, "setStatus(" + status + ")");
    }

    public RecordingStatus getStatus() {
        return status;
    }

    public void setRecordAppName(String name) {
        // Null or empty is stored as an empty string, the value later formatted into the recording
        // notification text.
        if (TextUtils.isEmpty(name)) {
            this.recordAppName = "";
        } else {
            this.recordAppName = name;
        }
    }

    public void setVideoFile(File file) {
        this.videoFile = file;
    }

    public void setVideoFile(String path) {
        // Only stored here; TimerHandler reads the file length on each tick when the floating
        // button is disabled.
        this.videoFile = new File(path);
    }

    public void setOnStartClickedListener(OnStartClickedListener listener) {
        this.startClickedListener = listener;
    }

    public void setOnStopClickedListener(OnStopClickedListener listener) {
        this.stopClickedListener = listener;
    }

    public void setTrashView(TrashFloatingView trashView) {
        // Null detaches the trash target; the touch handlers check for it.
        this.trashView = trashView;
    }

    private void initialize(ServiceRecorder context) {
        recorder = context;

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Ticks run on the main looper, so they can update views directly.
        timerHandler = new TimerHandler(Looper.getMainLooper());

        positionPrefs = getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        defaultPrefs.registerOnSharedPreferenceChangeListener(this);

        updateScreenMetrics();

        layoutParams = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key events stay with the windows below. TOP|START gravity makes x and
        // y offsets from the top-left corner, which the clamping in the touch handlers relies on.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void initViews() {
        // The layout is inflated without attaching and then added explicitly. The whole view is
        // then added to the window manager, so the overlay exists before any state is set.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.recording_control_floating_view, this,
                false);
        addView(contentView);

        windowManager.addView(this, layoutParams);

        progressRoot = findViewById(R.id.linearLayoutProgressRoot);
        progressDefaultView = findViewById(R.id.frameLayoutProgressFloatingViewDefault);
        progressPictureView = findViewById(R.id.frameLayoutProgressFloatingViewPicture);

        startRoot = findViewById(R.id.linearLayoutStartRoot);
        startFloatingView = findViewById(R.id.linearLayoutStartFloatingView);

        stopRoot = findViewById(R.id.linearLayoutStopRoot);
        stopDefaultView = findViewById(R.id.linearLayoutStopFloatingViewDefault);
        stopPictureView = findViewById(R.id.frameLayoutStopFloatingViewPicture);
        progressAvatar = findViewById(R.id.imageViewProgressFloatingViewPictureAvatar);
        stopAvatar = findViewById(R.id.imageViewStopFloatingViewPictureAvatar);
        stopDefaultTime = findViewById(R.id.textViewStopFloatingViewDefaultTime);
        stopPictureTime = findViewById(R.id.textViewStopFloatingViewPictureTime);

        setSize(RecorderSettings.getRecordButtonSize(getContext()));
        loadAvatar(RecorderSettings.getAvatarPath(getContext()));

        startRoot.setOnClickListener(this);
        stopRoot.setOnClickListener(this);

        // Both notification layouts are built once and reused. The stop layout's button sends the
        // service's stop intent through a PendingIntent with request code 1.
        progressNotificationViews = new RemoteViews(getContext().getPackageName(), R.layout.notification_progressing);

        stopNotificationViews = new RemoteViews(getContext().getPackageName(), R.layout.notification_stop_recording);
        stopNotificationViews.setImageViewResource(R.id.imageViewSmallIcon, R.mipmap.ic_launcher);
        stopNotificationViews.setImageViewResource(R.id.imageButtonStop, R.mipmap.ic_stop_recording);
        final Intent stopServiceIntent = ServiceRecorder.createStopIntent(getContext());
        final PendingIntent stopServicePendingIntent = PendingIntent.getService(getContext(), 1, stopServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        stopNotificationViews.setOnClickPendingIntent(R.id.imageButtonStop, stopServicePendingIntent);

        progressNotificationViews.setImageViewResource(R.id.imageViewSmallIcon, R.mipmap.ic_launcher);
        progressNotificationViews.setTextViewText(R.id.textViewTitle, getContext().getString(R.string.wait));
    }

    /**
     * Drives the recording state. Message 1 records the start time; each handled message then
     * refreshes the display and posts message 0 one second later, looping until hideStopViews
     * removes both.
     */
    private class TimerHandler extends Handler {
        private long startTime;

        public TimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 starts the timer; message 0 refreshes the elapsed time every second.
            switch (msg.what) {
                // Case 0 falls through so it shares the refresh with case 1.
                case 0:

                case 1: {
                    if (msg.what == 1) {
                        setStartTime(System.currentTimeMillis());
                    }

                    // E.g. 61000 ms elapsed gives 61 seconds, formatted as 01:01.
                    final String time = DateUtils.formatElapsedTime(getElapsedTime() / 1000);

                    if (RecorderSettings.isFloatingButtonEnabled(getContext())) {
                        // The recording notification is posted again on every tick.
                        startStopForeground(getContext());

                        // Style 1 selects the compact default view; any other value uses the
                        // picture view.
                        if (RecorderSettings.getFloatingButtonStyle(getContext()) == 1) {
                            stopDefaultTime.setText(time);
                            hideStopPicture();
                            showStopDefault();
                        } else {
                            stopPictureTime.setText(time);
                            hideStopDefault();
                            showStopPicture();
                        }
                    } else {
                        hideStopDefault();
                        hideStopPicture();
                        // With the floating button off, the time and current file size go into the
                        // custom stop notification instead.
                        showHintAndForeground(getContext(), DateUtils.formatElapsedTime(getElapsedTime() / 1000), FormatUtils.formatFileSize(getFileLength(videoFile)));
                    }

                    sendEmptyMessageDelayed(0, 1000);

                    break;
                }

                default:
                    break;
            }
        }

        /**
         * Any exception, including the one a null file raises, gives 0.
         */
        private long getFileLength(File file) {
            try {
                return file.length();
            } catch (Exception e) {
                return 0;
            }
        }

        private long getStartTime() {
            return startTime;
        }

        private void setStartTime(long timeStamp) {
            startTime = timeStamp;
        }

        public long getElapsedTime() {
            // Zero until message 1 has set a start time.
            return getStartTime() > 0 ? (System.currentTimeMillis() - startTime) : 0;
        }
    }

    private void updateScreenMetrics() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // applyDimension of 1 dp gives pixels per dp, e.g. 2.625 on a 420 dpi screen.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
    }

    /**
     * The size is in dp and applies to the two picture containers only; requestLayout makes the
     * changed params take effect.
     */
    private void setSize(int size) {
        progressPictureView.getLayoutParams().width = dpToPx(size);
        progressPictureView.getLayoutParams().height = dpToPx(size);

        stopPictureView.getLayoutParams().width = dpToPx(size);
        stopPictureView.getLayoutParams().height = dpToPx(size);

        progressPictureView.requestLayout();
        stopPictureView.requestLayout();
    }

    /**
     * Both avatar views load the same path with Glide's memory and disk caches off, so a reload
     * after the change flag reads the image again. The placeholder shows until the load completes
     * or when it fails.
     */
    private void loadAvatar(String avatarUrl) {
        Glide
                .with(getContext())
                .load(avatarUrl)
                .transform(new AvatarTransformation(getContext()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.mipmap.ic_record_avatar)
                .into(stopAvatar);

        Glide
                .with(getContext())
                .load(avatarUrl)
                .transform(new AvatarTransformation(getContext()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.mipmap.ic_record_avatar)
                .into(progressAvatar);
    }

    /**
     * Called only from notifyOnRelease; apply writes in the background.
     */
    private void savePosition(WindowManager.LayoutParams layoutParams) {
        if (layoutParams != null) {
            positionPrefs.edit()
                    .putInt("X", layoutParams.x)
                    .putInt("Y", layoutParams.y)
                    .apply();
        }
    }

    private void restorePosition(WindowManager.LayoutParams layoutParams, int x, int y) {
        if (layoutParams != null) {
            layoutParams.x = positionPrefs.getInt("X", x);
            layoutParams.y = positionPrefs.getInt("Y", y);
        }
    }

    /**
     * Centres this view over a given rectangle using its measured size. E.g. a rectangle at
     * 100,200 sized 300 by 400 and a 120 by 120 view give 190,340. The position is not saved.
     */
    public void setCenteredPosition(int screenX, int screenY, int screenWidth, int screenHeight) {
        int x = screenX + screenWidth / 2;
        int y = screenY + screenHeight / 2;
        x -= getMeasuredWidth() / 2;
        y -= getMeasuredHeight() / 2;
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(this, layoutParams);
        Logger.logDebug(TAG, "onIsInRange()..." + x + "   " + y);
    }

    private void hideProgressViews() {
        // Hiding any state also stops the foreground notification.
        hideProgressDefault();
        hideProgressPicture();
        stopProgressForeground();
    }

    private void showProgress(Context context) {
        startProgressForeground(context);

        // The waiting notification is posted even when the floating button is disabled; only the
        // overlay views depend on the setting.
        if (RecorderSettings.isFloatingButtonEnabled(context)) {
            if (RecorderSettings.getFloatingButtonStyle(context) == 1) {
                hideProgressPicture();
                showProgressDefault();
            } else {
                hideProgressDefault();
                showProgressPicture();
            }
        } else {
            hideProgressDefault();
            hideProgressPicture();
        }
    }

    private void hideStartViews() {
        hideStartFloating();
        stopStartForeground();
    }

    private void showStart(Context context) {
        // The ready notification is posted before the start button is shown.
        startStartForeground(context);
        showStartFloating();
    }

    private void hideStopViews() {
        // Messages 0 and 1 are removed first. Otherwise the next tick, or a start still pending,
        // would show the stop views and post the recording notification again.
        timerHandler.removeMessages(0);
        timerHandler.removeMessages(1);
        hideStopDefault();
        hideStopPicture();
        stopStopForeground();
        stopHideForeground();
    }

    private void sendStopMessage() {
        // The stop views appear only when the handler processes this on the main looper.
        timerHandler.sendEmptyMessage(1);
    }

    private void hideProgressDefault() {
        // Each hide and show helper keeps the overlay's own visibility in step with its five child
        // views: gone when none is visible, visible when any is.
        if (View.GONE != progressDefaultView.getVisibility()) {
            progressDefaultView.setVisibility(View.GONE);
        }

        hideIfAllHidden();
    }

    private void showProgressDefault() {
        if (progressDefaultView.getVisibility() != View.VISIBLE) {
            progressDefaultView.setVisibility(View.VISIBLE);
        }

        showIfAnyVisible();
    }

    private void hideProgressPicture() {
        if (View.GONE != progressPictureView.getVisibility()) {
            progressPictureView.setVisibility(View.GONE);
        }

        hideIfAllHidden();
    }

    private void showProgressPicture() {
        if (progressPictureView.getVisibility() != View.VISIBLE) {
            progressPictureView.setVisibility(View.VISIBLE);
        }

        showIfAnyVisible();
    }

    private void stopProgressForeground() {
        recorder.stopForeground(true);
    }

    private void startProgressForeground(Context context) {
        recorder.startForeground(459832, getWaitNotification(context));
    }

    private void hideStartFloating() {
        if (View.GONE != startFloatingView.getVisibility()) {
            startFloatingView.setVisibility(View.GONE);
        }

        hideIfAllHidden();
    }

    private void showStartFloating() {
        if (startFloatingView.getVisibility() != View.VISIBLE) {
            startFloatingView.setVisibility(View.VISIBLE);
        }

        showIfAnyVisible();
    }

    private void stopStartForeground() {
        recorder.stopForeground(true);
    }

    private void startStartForeground(Context context) {
        recorder.startForeground(459832, getReadyNotification(context));
    }

    private void hideStopDefault() {
        if (View.GONE != stopDefaultView.getVisibility()) {
            stopDefaultView.setVisibility(View.GONE);
        }

        hideIfAllHidden();
    }

    private void showStopDefault() {
        if (stopDefaultView.getVisibility() != View.VISIBLE) {
            stopDefaultView.setVisibility(View.VISIBLE);
            // Only a fresh show starts the fade; later ticks, with the view already visible, do
            // not.
            fadeOutAfterDelay(1000);
        }

        showIfAnyVisible();
    }

    private void hideStopPicture() {
        if (View.GONE != stopPictureView.getVisibility()) {
            stopPictureView.setVisibility(View.GONE);
        }

        hideIfAllHidden();
    }

    private void showStopPicture() {
        if (stopPictureView.getVisibility() != View.VISIBLE) {
            stopPictureView.setVisibility(View.VISIBLE);
        }

        showIfAnyVisible();
    }

    private void stopStopForeground() {
        recorder.stopForeground(true);
    }

    private void startStopForeground(Context context) {
        recorder.startForeground(459832, getRecordingNotification(context));
    }

    private void stopHideForeground() {
        recorder.stopForeground(true);
    }

    private void showHintAndForeground(Context context, String title, String body) {
        // The hint window is shown only once, tracked by HintWindowShowed in the position file.
        boolean isHintShowed = positionPrefs.getBoolean("HintWindowShowed", false);

        if (!isHintShowed) {
            new NotificationNotisFloatingView(context).show();

            positionPrefs.edit().putBoolean("HintWindowShowed", true).apply();
        }

        recorder.startForeground(459832, buildStopNotification(context, title, body));
    }

    private void hideIfAllHidden() {
        if (progressDefaultView.getVisibility() != View.VISIBLE &&
                progressPictureView.getVisibility() != View.VISIBLE &&
                startFloatingView.getVisibility() != View.VISIBLE &&
                stopDefaultView.getVisibility() != View.VISIBLE &&
                stopPictureView.getVisibility() != View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    private void showIfAnyVisible() {
        if (progressDefaultView.getVisibility() == View.VISIBLE ||
                progressPictureView.getVisibility() == View.VISIBLE ||
                startFloatingView.getVisibility() == View.VISIBLE ||
                stopDefaultView.getVisibility() == View.VISIBLE ||
                stopPictureView.getVisibility() == View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    private void fadeOutAfterDelay(final long startDelay) {
        // Brings the stop button back to full opacity at once, then fades it to transparent after
        // startDelay ms. Each call starts this sequence again.
        stopDefaultView.animate().alpha(1.0f).setStartDelay(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                stopDefaultView.animate().alpha(0.0f).setStartDelay(startDelay);
            }
        });
    }

    /**
     * Called by the trash target on release. Inside its range the control is hidden; otherwise the
     * dropped position is saved for later setStatus calls.
     */
    public void notifyOnRelease(boolean isInRange) {
        Logger.logDebug(TAG, "notifyOnRelease(" + isInRange + ")");

        if (isInRange) {
            setStatus(RecordingStatus.HIDE);
        } else {
            savePosition(layoutParams);
        }
    }

    public Notification getReadyNotification(Context context) {
        return buildNotificationFromResources(context, R.string.app_name, R.string.recording_ready);
    }

    private Notification getWaitNotification(Context context) {
        return buildNotificationFromResources(context, R.string.app_name, R.string.wait);
    }

    private Notification getRecordingNotification(Context context) {
        return buildNotificationFromText(context, context.getString(R.string.app_name), context.getString(R.string.recording_app, recordAppName));
    }

    private Notification buildStopNotification(Context context, String title, String body) {
        // The one RemoteViews instance is updated with new text on every tick.
        stopNotificationViews.setTextViewText(R.id.textViewTitle, title);
        stopNotificationViews.setTextViewText(R.id.textViewLine2, body);

        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_noti_small)
                .setContent(stopNotificationViews)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build();
    }

    /**
     * Tapping the notification broadcasts ACTION_CLOSE_SYSTEM_DIALOGS rather than opening an
     * activity.
     */
    private Notification buildNotificationFromText(Context context, CharSequence title, CharSequence text) {
        return new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getBroadcast(context, 0, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.mipmap.ic_noti_small)
                .setColor(context.getResources().getColor(R.color.color_primary))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .build();
    }

    /**
     * Works like buildNotificationFromText but reads the title and body from string resources.
     */
    private Notification buildNotificationFromResources(Context context, int title, int body) {
        return new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(title))
                .setContentText(context.getString(body))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getBroadcast(context, 0, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.mipmap.ic_noti_small)
                .setColor(context.getResources().getColor(R.color.color_primary))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .build();
    }

    /**
     * The cast truncates toward zero, e.g. 56 dp at 2.625 gives 147 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * density);
    }

    public interface OnStartClickedListener {
        void onStartClicked();
    }

    public interface OnStopClickedListener {
        void onStopClicked();
    }
}
