/*
 * Full-screen overlay that counts down. show turns the configured seconds into milliseconds, and
 * showFor adds the view to the window manager and posts a polling HideRunnable on the main-thread
 * handler. The runnable checks getCountDownLeftMillis every 100 ms. At zero it calls
 * cancelAndHide, which resets the timing and fades the layout out, and FadeOutEndAction then
 * removes the view from the window. Window parameters, handler and child views are built once in
 * initWindow, and the background is chosen again on each orientation change.
 */
package com.galrerel.rec.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrerel.rec.R;

import unnamed.AppSettings;
import unnamed.BitmapUtil;
import unnamed.Logger;
import unnamed.ResourceUtil;

/**
 * Full-screen overlay window that shows the configured title and background for a timed countdown.
 */
public class CoundownFloatingView extends FrameLayout {

    /**
     * Log tag used by fadeOut.
     */
    static final String TAG = CoundownFloatingView.class.getSimpleName();

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * Captured once in initWindow and never updated on rotation.
     */
    private int screenWidth, screenHeight;
    /**
     * Bound to the main looper, so hideRunnable runs on the UI thread whichever thread calls
     * showFor; package-private so HideRunnable can repost on it.
     */
    Handler handler;
    private LinearLayout rootLayout;
    private TextView titleView;
    /**
     * One instance for the view's life, so removeCallbacks in cancelAndHide and destroy can remove
     * whatever check is pending.
     */
    private Runnable hideRunnable = new HideRunnable(this);
    //显示时间,毫秒为单位
    private long countdownMillis;
    //显示开始时间
    private long startTimeMillis;
    /**
     * Read by HideRunnable when the countdown ends; may be null.
     */
    OnCountdownFinishedListener countdownListener;


    /**
     * The two- and three-argument constructors chain here, so they also need API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoundownFloatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initWindow();
        // Must follow initWindow, which inflates rootLayout; setBackground dereferences it.
        setBackground(getResources().getConfiguration().orientation);
    }


    public CoundownFloatingView(Context context) {
        super(context);

        initWindow();
        setBackground(getResources().getConfiguration().orientation);
    }


    public CoundownFloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoundownFloatingView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the background follows the new orientation; the MATCH_PARENT window parameters keep
        // the overlay covering the screen.
        setBackground(newConfig.orientation);
    }

    /**
     * fadeIn adds the view to the window manager, so calling this while the view is still attached
     * throws.
     */
    public void showFor(long countdownMillis) {
        // The view is in the window before the timing starts. Posting the runnable rather than
        // running it puts the first check on a later main-loop pass.
        fadeIn();
        this.countdownMillis = countdownMillis;
        startTimeMillis = System.currentTimeMillis();
         handler.post(hideRunnable);
    }

    public void show() {
        // Seconds from settings become milliseconds, e.g. 3 gives 3000.
        showFor(AppSettings.getCountdownSeconds(getContext()) * 1000);
    }

    public void cancelAndHide() {
        // Removes any pending check so the runnable cannot fire again once the fade-out has begun.
        handler.removeCallbacks(hideRunnable);
        // With both fields zeroed, getCountDownLeftMillis goes negative before clamping and so
        // reports 0.
        countdownMillis = 0;
        startTimeMillis = 0;
        fadeOut();
    }

    public void setOnCountdownFinishedListener(OnCountdownFinishedListener listener) {
        this.countdownListener = listener;
    }

    /**
     * Shows the overlay for the configured countdown; HideRunnable tells the listener when it ends.
     */
    public void start() {
        show();
    }

    public void destroy() {
        handler.removeCallbacks(hideRunnable);
        // Unlike cancelAndHide, this removes the view at once without a fade, and only while it is
        // still attached, so it also works after a countdown has finished and detached.
        if (getParent() != null) {
            removeFromWindow();
        }
    }

    private void addToWindow() {
        windowManager.addView(this, windowParams);
    }

    final void removeFromWindow() {
        // Package-private so FadeOutEndAction can call it once the fade ends.
        windowManager.removeView(this);
    }

    private void fadeIn() {
        // The view must be in the window before the animation, whose start action makes it
        // visible. Alpha runs from its current value to 1, which after an earlier fade-out is 0.
        addToWindow();

        // 10 ms makes the fade-in near instant, against 250 ms for the fade-out.
        rootLayout.animate()
                .alpha(1)
                .setDuration(10).setStartDelay(0)
                .withStartAction(new FadeInStartAction(this));
    }

    private void fadeOut() {
        Logger.logDebug(TAG,"fadeOut will start sonn...");
        // Removal waits for FadeOutEndAction at the end of the 250 ms, so the view stays attached
        // until then.
        rootLayout.animate()
                .alpha(0)
                .setDuration(250)
                .setStartDelay(0)
                .withEndAction(new FadeOutEndAction(this));
        Logger.logDebug(TAG,"fadeOut start...");
    }

    ///////////////////////////////////////////////////////////////////////////
    // Initializations
    ///////////////////////////////////////////////////////////////////////////

    private void initWindow() {
        // Taken from the view's own context, the one it was constructed with.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler(Looper.getMainLooper());

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        windowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // RGBA_8888 keeps an alpha channel, so the fading layout and any translucent background
        // blend with what lies beneath.
        windowParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input with the window behind; LAYOUT_NO_LIMITS lets the overlay
        // extend past the screen edges.
        windowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Hides the status and navigation bars while the overlay is shown, alongside
        // FLAG_FULLSCREEN.
        windowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        windowParams.gravity = Gravity.CENTER;
        // MATCH_PARENT in both directions with CENTER gravity makes the window cover the whole
        // display.
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Runs last, after the window fields are set, and assigns rootLayout and titleView for
        // every later call.
        inflateViews();
    }

    private View inflateViews() {
        // Inflating with this as root attaches the layout, so the returned view is this
        // FrameLayout itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.banner_floating_view, this);
        // Both lookups search this FrameLayout, which now holds the inflated layout.
        rootLayout = findViewById(R.id.linear_layout_root);
        titleView = findViewById(R.id.text_view_title);
        // Title text, colour and size are read from settings only here, so later changes to them
        // show only in a new instance.
        titleView.setText(AppSettings.getAppName(getContext()));
        titleView.setTextColor(AppSettings.getTextColor(getContext()));
        // Taken as scaled pixels, so the size follows the user's font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppSettings.getTextSize(getContext()));

        return rootView;
    }


    /**
     * A solid-background setting wins over the image, and the image is used only when its setting
     * is non-empty. Orientations other than portrait and landscape leave the background unchanged.
     */
    private void setBackground(int orientation) {
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            if(AppSettings.hasSolidBackground(getContext())){
                rootLayout.setBackgroundColor(AppSettings.getBackgroundColor(getContext()));
            }else if (!TextUtils.isEmpty(AppSettings.getPortraitImage(getContext()))) {
                // The drawable comes from a file found by a fixed key, not from the setting's
                // string; the setting only decides whether an image is used at all.
                rootLayout.setBackground(new BitmapDrawable(null, BitmapUtil.decode(ResourceUtil.getImagePath("prologue_bg_image_portrait"))));
            } else {
                rootLayout.setBackgroundColor(AppSettings.getBackgroundColor(getContext()));
            }
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            if(AppSettings.hasSolidBackground(getContext())){
                rootLayout.setBackgroundColor(AppSettings.getBackgroundColor(getContext()));
            }else if (!TextUtils.isEmpty(AppSettings.getLandscapeImage(getContext()))) {
                // Landscape mirrors the portrait branch, with its own setting and image key.
                rootLayout.setBackground(new BitmapDrawable(null, BitmapUtil.decode(ResourceUtil.getImagePath("prologue_bg_image_landscape"))));
            } else {
                rootLayout.setBackgroundColor(AppSettings.getBackgroundColor(getContext()));
            }

        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Getters
    ///////////////////////////////////////////////////////////////////////////
    private String getCountDownLeftString() {
        // Rounds up, so 2001 ms left shows "3" and 0 ms shows "0".
        double left = getCountDownLeftMillis() / 1000.0;
        long seconds = (long) Math.ceil(left);
        return String.valueOf(seconds);
    }

    final long getCountDownLeftMillis() {
        // Clamped at zero, e.g. a 3000 ms countdown with 3500 ms elapsed returns 0 rather than
        // -500.
        long left = countdownMillis - (System.currentTimeMillis() - startTimeMillis);
        return left >= 0 ? left : 0;
    }

    public interface OnCountdownFinishedListener {
        /**
         * Called on the main thread from HideRunnable, after the overlay has started fading out.
         */
        void onCountdownFinished(CoundownFloatingView view);
    }
}
