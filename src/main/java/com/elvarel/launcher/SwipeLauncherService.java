/*
 * Runs an accessibility service that keeps up to four corner touch strips and a hidden launcher
 * panel as overlay windows, and shows an ongoing foreground notification. Each start posts a
 * delayed rebuild that recreates the panel from the saved pads and then adds or removes each strip
 * according to the preferences. One shared touch listener serves all strips and the panel's touch
 * area. A drag expands the panel with a reveal, highlights the pad under the finger, and on
 * release launches that pad's app, a call confirmation screen or a quick action. The actionStarted
 * flag keeps one gesture at a time across all of these windows. A broadcast receiver registered in
 * onCreate updates the panel colour and alpha live.
 */
package com.elvarel.launcher;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarel.launcher.activity.CallConfirmActivity;
import com.elvarel.launcher.dialog.WidgetDialog;
import com.elvarel.launcher.extension.KextensionKt;
import com.elvarel.launcher.firebase.FirebaseSchedule;
import com.elvarel.launcher.model.SelectedItem;
import com.elvarel.launcher.pref.KotlinPrefs;
import com.elvarel.launcher.utils.AnimationListenerWrapper;
import com.elvarel.launcher.utils.AnimatorListenerWrapper;
import com.elvarel.launcher.utils.ApManager;
import com.elvarel.launcher.utils.BTManager;
import com.elvarel.launcher.utils.ContactManager;
import com.elvarel.launcher.utils.FlashManager;
import com.elvarel.launcher.utils.NotificationTools;
import com.elvarel.launcher.utils.ProfileManager;
import com.elvarel.launcher.utils.Utils;
import com.elvarel.launcher.utils.WifiToggleManager;
import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.HashMap;

public class SwipeLauncherService extends AccessibilityService {


    private static final String TAG = "SwipeLauncherService";

    /**
     * One id is shared by displayNotification and hideNotification, so the cancel call targets the
     * same notification that startForeground posted.
     */
    private static final int NOTIFICATION_ID = 102;

    /**
     * Filled once in onCreate. getDimen and the display size fields read from it, so it must be
     * filled before any overlay is built.
     */
    private DisplayMetrics displaymetrics;

    private WindowManager windowManager;

    private int displayHeight;

    private int displayWidth;

    /**
     * Vibration length in milliseconds for an accepted touch-down. OPEN_VIB below is the longer
     * buzz used when a pad is launched.
     */
    private static final int VIBRATE = 40;

    private static final int OPEN_VIB = 60;

    /**
     * Root windows of the four corner strips. Each is null while its corner is disabled or before
     * the first rebuild. The touch listener resizes whichever one a gesture started on.
     */
    private FrameLayout touchLeftTop;

    private FrameLayout touchLeftBottom;

    private FrameLayout touchRightTop;

    private FrameLayout touchRightBottom;

    /**
     * Root of the launcher panel window. It is recreated on every rebuild and left null when
     * swiping is disabled. The strip builders refuse to add anything while it is null.
     */
    private FrameLayout swipeView;

    /**
     * Coloured row of the panel. Its first child is the ConstraintLayout of pad icons that
     * setImageIcon fills and that checkViewInBounds and openApp hit-test.
     */
    private RelativeLayout linearRow1;

    /**
     * Last point that checkViewInBounds hit-tested, in screen pixels. It starts at 0,0 and is kept
     * across gestures.
     */
    private int lastX = 0;

    private int lastY = 0;

    /**
     * True from an accepted ACTION_DOWN until hideContentLayout runs, the reverse reveal is
     * cancelled, or the finger lifts without passing the move threshold. While it is true, every
     * further ACTION_DOWN on any strip is refused.
     */
    private boolean actionStarted;

    /**
     * Label under the pads showing the content description of the pad currently under the finger.
     */
    private TextView txtApp;


    /**
     * Same as startService, but the intent carries the "wake" extra. onStartCommand uses that
     * extra to skip a rebuild when the panel is already attached. On Oreo and later,
     * startForegroundService expects the service to call startForeground, which onCreate does
     * through displayNotification.
     */
    public static void startServiceFirebase(Context context) {
        Intent moveServiceIntent = new Intent(context, SwipeLauncherService.class);
        moveServiceIntent.putExtra("wake", "wake");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(moveServiceIntent);
        } else {
            context.startService(moveServiceIntent);
        }
    }

    /**
     * Start without extras. It always reaches the delayed rebuild in onStartCommand.
     */
    public static void startService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, SwipeLauncherService.class));
        } else {
            context.startService(new Intent(context, SwipeLauncherService.class));
        }
    }

    /**
     * Lock held by the delayed rebuild runnable, so a rebuild posted by one start never
     * interleaves with another one.
     */
    private final Object syncObj = new Object();

    /**
     * True only between onCreate and the end of the first onStartCommand. It lets that first start
     * bypass the wake check.
     */
    private boolean isOnCreate = false;

    @SuppressLint("RtlHardcoded")
    @Override
    public void onCreate() {
        super.onCreate();
        displaymetrics = new DisplayMetrics();
        windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        if (windowManager != null) {
            // When no window manager is returned, the metrics stay unfilled. The width, height and
            // getDimen values then come from an empty DisplayMetrics.
            windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        }

        displayWidth = getDisplayWidth();

        displayHeight = getDisplayHeight();

        // The receiver is registered before the first rebuild is posted, so colour and alpha
        // broadcasts sent right after start are not lost.
        listen();

        // Promotes the service to the foreground right away. A start through
        // startForegroundService requires this promptly.
        displayNotification();

        // Schedule the periodic Firebase job
        FirebaseSchedule.Companion.scheduleJobDispatcher(getApplicationContext());

        isOnCreate = true;

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // When the app's task is swiped away, the job scheduling helper is asked for an immediate
        // run instead of waiting for the periodic one.
        FirebaseSchedule.Companion.scheduleJobDispatcherImmediate(getApplicationContext());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // A start carrying the "wake" extra is skipped while the swipe view is attached, except on
        // the first start after onCreate, which always reaches the delayed rebuild; isOnCreate is
        // cleared below.
        if (!isOnCreate) {
            if (swipeView != null && isViewAttached(swipeView)) {
                if (intent != null) {
                    String wake = intent.getStringExtra("wake");
                    if ("wake".equalsIgnoreCase(wake)) {
                        return START_STICKY;
                    }
                }
            }
        }

        // The rebuild runs 600 ms later on the handler created here, which posts to the looper of
        // the thread that called onStartCommand. Two starts within 600 ms post two runnables, and
        // both run. The second one removes and re-adds the panel, while strips that are already
        // attached are left as they are.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (syncObj) {
                    // A start whose "type" extra is "destroy" only refreshes the strip tint. It
                    // builds no windows.
                    if (intent != null && "destroy".equals(intent.getStringExtra("type"))) {
                        fadeStripWithColor();
                    } else {
                        // The panel must be built first, because each strip builder returns early
                        // while swipeView is null.
                        addSwipeView();
                        addTouchViewRightTop();
                        addTouchViewLeftTop();
                        addTouchViewLeftBottom();
                        addTouchViewRightBottom();

                        // Cleared after a rebuild so that a gesture cut short by the rebuild
                        // cannot block later touch-downs.
                        actionStarted = false;
                        fadeStripWithColor();
                    }
                    // When swiping is off, the calls above have already removed the panel and
                    // every strip, so the service can stop with no overlay left behind.
                    if (!KotlinPrefs.INSTANCE.getIS_SWIPE()) {
                        stopSelf();
                    }
                }
            }
        }, 600);

        // Cleared after posting, so every later "wake" start is checked against the attached
        // panel.
        isOnCreate = false;
        return START_STICKY;
    }


    /**
     * Builds an ongoing, non-cancelable notification. Tapping it opens SplashActivity on top of
     * its declared parent stack. The notification promotes the service to the foreground under
     * NOTIFICATION_ID.
     */
    private void displayNotification() {
        Intent resultIntent = new Intent(this, SplashActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
        // replace its extras instead of creating a second one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NotificationTools.NOTIFICATION_CHANNEL_DEFAULT_ID)
                .setContentTitle(getString(R.string.app_name));
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Priority only affects notifications below Oreo. From Oreo on, the importance of the
            // channel decides it.
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        mBuilder.setContentText(getString(R.string.app_name) + " is running")
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(false)
                .setOngoing(true);
        startForeground(NOTIFICATION_ID, mBuilder.build());
    }


    /**
     * stopForeground(true) drops the foreground state together with its notification. The explicit
     * cancel then removes any copy still posted under the same id.
     */
    private void hideNotification() {
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the broadcast receiver and removes the notification. The overlay windows are
        // not touched here.
        stopListen();
        hideNotification();
    }

    private boolean isViewAttached(View view) {
        // A null view counts as not attached, so callers can pass fields that were never built.
        return view != null && ViewCompat.isAttachedToWindow(view);
    }

    /**
     * Uses the application context's window manager. WindowManager throws when asked to remove a
     * view it does not hold, and that exception is printed and swallowed, so callers may pass any
     * view.
     */
    private void removeViewFromWindow(View view) {
        if (view != null) {
            try {
                WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the top-right strip in sync with the IS_SWIPE and IS_RT preferences. A disabled corner
     * is removed and nulled. The strip is not built while the panel is missing, and nothing is
     * done when it is already attached. Otherwise a fresh strip is inflated and added 100 dp below
     * the top-right corner.
     */
    private void addTouchViewRightTop() {
        // Remove the strip when this corner is disabled
        if (!(KotlinPrefs.INSTANCE.getIS_SWIPE() && KotlinPrefs.INSTANCE.getIS_RT())) {
            removeViewFromWindow(touchRightTop);
            touchRightTop = null;
            return;
        }

        if (swipeView == null) {
            return;
        }

        if (isViewAttached(touchRightTop)) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null)
            return;

        touchRightTop = (FrameLayout) layoutInflater.inflate(R.layout.view_touch_right_top, null);
        View touchView = touchRightTop.findViewById(R.id.relativeTouchViewRT);
        // All strips share one listener. It tells the corners apart by the id of the touched inner
        // view, so these ids must stay unique.
        touchView.setOnTouchListener(myOnTouchListener);
        touchView.setLayoutParams(touchView.getLayoutParams());

        // The type passed here is replaced just below according to the API level. From Oreo on,
        // apps may only add overlays of type TYPE_APPLICATION_OVERLAY. Older releases use
        // TYPE_SYSTEM_ALERT.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so keys and input focus stay with the app underneath. The window still
        // receives touches inside its bounds.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.x = 0;
        // The offset is 100 dp turned into pixels. At a density of 2.75, for example, the strip
        // sits 275 px below the top edge.
        params.y = getDimen(100);
        params.gravity = Gravity.TOP | Gravity.RIGHT;

        // A failed add, for instance when overlay permission is missing, shows a toast. The field
        // keeps the unattached view, so isViewAttached reports false and the next rebuild tries
        // again.
        try {
            windowManager.addView(touchRightTop, params);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Top-left counterpart of the right strip, driven by IS_LT, 100 dp below the top. It uses
     * Gravity.START, which follows the layout direction, where the right strip uses an absolute
     * edge.
     */
    private void addTouchViewLeftTop() {
        // Remove the strip when this corner is disabled
        if (!(KotlinPrefs.INSTANCE.getIS_SWIPE() && KotlinPrefs.INSTANCE.getIS_LT())) {
            removeViewFromWindow(touchLeftTop);
            touchLeftTop = null;
            return;
        }

        if (swipeView == null) {
            return;
        }

        if (isViewAttached(touchLeftTop)) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null)
            return;

        touchLeftTop = (FrameLayout) layoutInflater.inflate(R.layout.view_touch_left_top, null);
        View touchView = touchLeftTop.findViewById(R.id.relativeTouchViewLT);
        touchView.setOnTouchListener(myOnTouchListener);
        touchView.setLayoutParams(touchView.getLayoutParams());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        params.format = PixelFormat.TRANSLUCENT;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.x = 0;
        params.y = getDimen(100);
        params.gravity = Gravity.TOP | Gravity.START;

        try {
            windowManager.addView(touchLeftTop, params);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Bottom-left strip driven by IS_LB. It sits flush with the bottom edge and has no vertical
     * offset.
     */
    private void addTouchViewLeftBottom() {
        // Remove the strip when this corner is disabled
        if (!(KotlinPrefs.INSTANCE.getIS_SWIPE() && KotlinPrefs.INSTANCE.getIS_LB())) {
            removeViewFromWindow(touchLeftBottom);
            touchLeftBottom = null;
            return;
        }

        if (swipeView == null) {
            return;
        }

        if (isViewAttached(touchLeftBottom)) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null)
            return;

        touchLeftBottom = (FrameLayout) layoutInflater.inflate(R.layout.view_touch_left_bottom, null);
        View touchView = touchLeftBottom.findViewById(R.id.relativeTouchViewLB);
        touchView.setOnTouchListener(myOnTouchListener);
        touchView.setLayoutParams(touchView.getLayoutParams());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        params.format = PixelFormat.TRANSLUCENT;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.BOTTOM | Gravity.START;

        try {
            windowManager.addView(touchLeftBottom, params);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bottom-right strip driven by IS_RB. It sits flush with the bottom and right edges.
     */
    private void addTouchViewRightBottom() {
        // Remove the strip when this corner is disabled
        if (!(KotlinPrefs.INSTANCE.getIS_SWIPE() && KotlinPrefs.INSTANCE.getIS_RB())) {
            removeViewFromWindow(touchRightBottom);
            touchRightBottom = null;
            return;
        }

        if (swipeView == null) {
            return;
        }

        if (isViewAttached(touchRightBottom)) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null)
            return;

        touchRightBottom = (FrameLayout) layoutInflater.inflate(R.layout.view_touch_right_bottom, null);
        View touchView = touchRightBottom.findViewById(R.id.relativeTouchViewRB);
        touchView.setOnTouchListener(myOnTouchListener);
        touchView.setLayoutParams(touchView.getLayoutParams());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        params.format = PixelFormat.TRANSLUCENT;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        try {
            windowManager.addView(touchRightBottom, params);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always removes the previous panel first, so each rebuild shows the current saved colour and
     * pad icons. When swiping is disabled, swipeView stays null, and the strip builders called
     * after this one remove or skip their strips.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addSwipeView() {

        removeViewFromWindow(swipeView);
        swipeView = null;

        if (!KotlinPrefs.INSTANCE.getIS_SWIPE()) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null)
            return;

        swipeView = (FrameLayout) layoutInflater.inflate(R.layout.view_swipe_launcher, null);

        linearRow1 = swipeView.findViewById(R.id.linearRow1);
        // The row background comes from the saved swipe colour. onReceiveBroadcast later reapplies
        // it when colour or alpha changes.
        Utils.Companion.setViewBackgroundColorRect(linearRow1, KotlinPrefs.INSTANCE.getC_swipe());

        txtApp = swipeView.findViewById(R.id.txtApp);
        ConstraintLayout relativeContent = swipeView.findViewById(R.id.relativeConstraint);

        // The pad grid is the first child of the row. setImageIcon fills its icons and labels from
        // the saved pads.
        ConstraintLayout row1 = (ConstraintLayout) linearRow1.getChildAt(0);
        setImageIcon(row1);

        RelativeLayout relativeTouch = swipeView.findViewById(R.id.relativeTouchSwipe);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relativeTouch.getLayoutParams();
        // The touch area starts 100 dp below the top of the panel, at the same height as the top
        // strips.
        params.setMargins(0, getDimen(100), 0, 0);
        relativeTouch.setLayoutParams(params);
        // The same listener as the strips, so a drag that starts on the panel's own touch area
        // behaves like a drag that starts on a corner.
        relativeTouch.setOnTouchListener(myOnTouchListener);

        // The content starts at WRAP_CONTENT. The listener widens it to MATCH_PARENT when a drag
        // begins, and hideContentLayout shrinks it back.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.TOP | Gravity.RIGHT;
        relativeContent.setLayoutParams(contentParams);

        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        windowManagerParams.format = PixelFormat.TRANSLUCENT;
        windowManagerParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManagerParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        windowManagerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowManagerParams.x = 0;
        windowManagerParams.y = 0;
        // The anchor that takes effect is top-right. The window starts at wrap-content size and is
        // only stretched to full screen during a gesture.
        windowManagerParams.gravity = Gravity.TOP | Gravity.RIGHT;

        try {
            windowManager.addView(swipeView, windowManagerParams);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One instance serves every strip and the panel touch area, so its fields describe the single
     * active gesture. downX and downY are raw screen coordinates. set records whether the panel
     * has been expanded for the current gesture. The views are looked up again on each touch-down,
     * so a rebuilt panel is picked up.
     */
    private View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        int downX;
        int downY;
        boolean set = false;
        View progressHint;
        RelativeLayout linearRow1;
        ConstraintLayout relativeContent;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public synchronized boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A second finger or another strip touched during a running gesture is refused
                    // until actionStarted is cleared.
                    if (actionStarted) {
                        return false;
                    }
                    set = false;
                    // The vibration fires before the null check, so a touch-down with no panel
                    // still buzzes but leaves actionStarted false.
                    vibrate(VIBRATE);
                    downX = ((int) event.getRawX());
                    downY = ((int) event.getRawY());
                    if (swipeView == null) {
                        return false;
                    }
                    progressHint = swipeView.findViewById(R.id.progressWheel);
                    linearRow1 = swipeView.findViewById(R.id.linearRow1);
                    relativeContent = swipeView.findViewById(R.id.relativeConstraint);
                    actionStarted = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only horizontal distance counts. With downX 500, a move to rawX 520 differs
                    // by 20, which is less than 25, so the event is ignored. Vertical movement
                    // never passes the check. The check also runs after expansion, so moves that
                    // return within 25 px of the start do not move the hint.
                    if (Math.abs(event.getRawX() - downX) < 25.0f) {
                        return false;
                    }
                    if (!set) {
                        // On the first move past the threshold, the strip window the gesture
                        // started on grows to fill the screen.
                        if (v.getId() == R.id.relativeTouchViewRT) {
                            WindowManager.LayoutParams touchParams = (WindowManager.LayoutParams) touchRightTop.getLayoutParams();
                            touchParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            touchParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                            windowManager.updateViewLayout(touchRightTop, touchParams);
                        } else if (v.getId() == R.id.relativeTouchViewLT) {
                            WindowManager.LayoutParams touchParams = (WindowManager.LayoutParams) touchLeftTop.getLayoutParams();
                            touchParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            touchParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            windowManager.updateViewLayout(touchLeftTop, touchParams);
                        } else if (v.getId() == R.id.relativeTouchViewLB) {
                            WindowManager.LayoutParams touchParams = (WindowManager.LayoutParams) touchLeftBottom.getLayoutParams();
                            touchParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            touchParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            windowManager.updateViewLayout(touchLeftBottom, touchParams);
                        } else if (v.getId() == R.id.relativeTouchViewRB) {
                            WindowManager.LayoutParams touchParams = (WindowManager.LayoutParams) touchRightBottom.getLayoutParams();
                            touchParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            touchParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            windowManager.updateViewLayout(touchRightBottom, touchParams);
                        }
                        // The panel window and its content are stretched to full screen before the
                        // reveal, so the pads have room to show under the finger.
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) swipeView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        windowManager.updateViewLayout(swipeView, params);

                        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) relativeContent.getLayoutParams();
                        contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        relativeContent.setLayoutParams(contentParams);

                        // The reveal starts at the current finger position. A failure there is
                        // printed, and the content is made visible anyway on the next lines.
                        try {
                            startAnimation(linearRow1, (int) event.getRawX(), (int) event.getRawY());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        relativeContent.setVisibility(View.VISIBLE);
                        progressHint.setVisibility(View.VISIBLE);

                        set = true;
                    }

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressHint.getLayoutParams();
                    // Centres the hint on the finger. For example, rawY 900 with a hint height of
                    // 60 and a status bar of 72 gives a top margin of 900 - 30 - 72 = 798. The
                    // left margin is rawX minus half the hint width.
                    layoutParams.topMargin = (int) event.getRawY() - layoutParams.height / 2 - getStatusBarHeight();
                    layoutParams.leftMargin = (int) event.getRawX() - layoutParams.width / 2;
                    progressHint.setLayoutParams(layoutParams);
                    Log.i(TAG, "x->" + event.getRawX() + "&y->" + event.getRawY());

                    // Updates the pad highlight and the label for the new finger position.
                    checkViewInBounds((int) event.getRawX(), (int) event.getRawY());

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The panel never expanded during this gesture, so nothing needs to be closed.
                    // Clearing the flag is enough to accept the next touch-down.
                    if (!set) {
                        actionStarted = false;
                        break;
                    }
                    progressHint.setVisibility(View.GONE);
                    // Shrinks the originating strip back to its wrap-content size so it no longer
                    // covers the screen.
                    if (v.getId() == R.id.relativeTouchViewRT) {
                        WindowManager.LayoutParams touchParams = (WindowManager.LayoutParams) touchRightTop.getLayoutParams();
                        touchParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        touchParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        windowManager.updateViewLayout(touchRightTop, touchParams);
                    } else if (v.getId() == R.id.relativeTouchViewLT) {
                        WindowManager.LayoutParams touchParams = (WindowManager.LayoutParams) touchLeftTop.getLayoutParams();
                        touchParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        touchParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        windowManager.updateViewLayout(touchLeftTop, touchParams);
                    } else if (v.getId() == R.id.relativeTouchViewLB) {
                        WindowManager.LayoutParams touchParams = (WindowManager.LayoutParams) touchLeftBottom.getLayoutParams();
                        touchParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        touchParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        windowManager.updateViewLayout(touchLeftBottom, touchParams);
                    } else if (v.getId() == R.id.relativeTouchViewRB) {
                        WindowManager.LayoutParams touchParams = (WindowManager.LayoutParams) touchRightBottom.getLayoutParams();
                        touchParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        touchParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        windowManager.updateViewLayout(touchRightBottom, touchParams);
                    }

                    // The reverse animation shrinks the swipe window and clears actionStarted when
                    // it finishes. The launch below, on a release and not on a cancel, does not
                    // wait for it.
                    startReverseAnimation(linearRow1, relativeContent, progressHint, (int) event.getRawX(), (int) event.getRawY());
                    set = false;

                    // Reapplies the strip tint after every expanded gesture.
                    fadeStripWithColor();
                    // A cancel only closes the panel. A launch happens only when the finger is
                    // lifted.
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        openApp((int) event.getRawX(), (int) event.getRawY());

                    break;
            }
            // Returning true for handled events keeps the rest of the gesture's events coming to
            // this listener.
            return true;
        }
    };

    /**
     * Each child's tag must be a numeric string. It is parsed as the key into the saved pads map.
     * A missing tag fails with a null dereference, and a non-numeric tag throws
     * NumberFormatException. A child whose item is missing, hidden or untyped keeps its layout
     * image and gets no content description. checkViewInBounds only scales children that have a
     * description.
     */
    private void setImageIcon(ConstraintLayout swipeLayout) {
        HashMap<Integer, SelectedItem> mItems = Utils.Companion.getPads();

        for (int i = 0; i < swipeLayout.getChildCount(); i++) {
            View v = swipeLayout.getChildAt(i);
            SelectedItem selectedItem = mItems.get(Integer.valueOf(v.getTag().toString()));
            if (selectedItem == null) {
                continue;
            }

            if (selectedItem.getHidden()) {
                continue;
            }

            if (selectedItem.getType() == null)
                continue;

            switch (selectedItem.getType()) {
                case "app":
                    // An app pad shows the installed package's icon and label. When the package is
                    // not found, the child is left as it is.
                    ApplicationInfo app = Utils.Companion.getAppInfoFromPackage(this, selectedItem.getPackageName());
                    if (app != null) {
                        ((ImageView) v).setImageResource(0);
                        ((ImageView) v).setImageDrawable(app.loadIcon(getPackageManager()));
                        v.setContentDescription(app.loadLabel(getPackageManager()));
                    }
                    break;
                case "contacts":
                    ((ImageView) v).setImageResource(0);
                    // A contact pad loads the cached image named FILE_PREFIX plus the contact id
                    // and crops it to a circle. If that load fails, it shows a rounded rectangle
                    // holding the name's letters in the contact's colour, with a corner radius
                    // from Utils.getDimen(25).
                    GlideApp.with(this).
                            load(new File(getCacheDir(), ContactManager.FILE_PREFIX + selectedItem.getCId())).
                            apply(RequestOptions.circleCropTransform()).
                            error(TextDrawable.builder()
                                    .beginConfig()
                                    .bold()
                                    .textColor(Color.WHITE)
                                    .toUpperCase()
                                    .endConfig()
                                    .buildRoundRect(Utils.Companion.getLetters(selectedItem.getCName()),
                                            selectedItem.getCColor(),
                                            Utils.Companion.getDimen(25, this))).
                            into((ImageView) v);
                    v.setContentDescription(selectedItem.getCName());
                    break;

                // A widget pad shows a drawable resource id stored with the item. Its description
                // is the item's package name field.
                case "widgets":
                    ((ImageView) v).setImageResource(0);
                    ((ImageView) v).setImageResource(selectedItem.getIcon());
                    v.setContentDescription(selectedItem.getPackageName());
                    break;
            }
        }
    }

    /**
     * Called once per gesture, when the panel first expands. Both listeners are empty, so nothing
     * waits for the opening animation to finish.
     */
    private void startAnimation(View view, int x, int y) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The reveal is centred on the touch point and grows from radius 0 to the larger of
            // the view's width and height over 400 ms. Below Lollipop a 400 ms alpha fade is used
            // instead. The reveal takes the centre in the view's own coordinates.
            int[] location = new int[2];
            // Converts the screen touch into view coordinates. A touch at 900,1200 on a view
            // placed at 0,300 centres the reveal at 900,900.
            view.getLocationOnScreen(location);
            Animator a = ViewAnimationUtils.createCircularReveal(view, x - location[0], y - location[1],
                    0, (float) Math.max(view.getWidth(), view.getHeight()));
            a.setDuration(400);
            view.setVisibility(View.VISIBLE);
            a.start();
            a.addListener(new AnimatorListenerWrapper() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
        } else {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(400);
            animation.setAnimationListener(new AnimationListenerWrapper() {
                @Override
                public void onAnimationEnd(Animation anim) {

                }
            });
            view.startAnimation(animation);
        }
    }

    /**
     * Plays the opening reveal backwards, from the larger side length down to 0 over 400 ms,
     * centred on the release point. hideContentLayout runs at the end and clears actionStarted. A
     * cancelled reveal only clears the flag, so the next touch-down is accepted. The relativeHint
     * parameter is not read here.
     */
    private void startReverseAnimation(final View view, final View relativeContent, View relativeHint, int x, int y) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                Animator a = ViewAnimationUtils.createCircularReveal(view, x - location[0], y - location[1],
                        (float) Math.max(view.getWidth(), view.getHeight()), 0);
                a.setDuration(400);
                view.setVisibility(View.VISIBLE);
                a.addListener(new AnimatorListenerWrapper() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideContentLayout(relativeContent);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        actionStarted = false;
                    }
                });
                a.start();

            } else {
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(400);
                animation.setAnimationListener(new AnimationListenerWrapper() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideContentLayout(relativeContent);
                    }
                });
                view.startAnimation(animation);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideContentLayout(relativeContent);
        }
    }

    /**
     * Undoes the expansion done on the first move. It hides the content, shrinks the panel window
     * and the content back to wrap-content, and only then clears actionStarted, which ends the
     * gesture.
     */
    private void hideContentLayout(View relativeContent) {
        relativeContent.setVisibility(View.GONE);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) swipeView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowManager.updateViewLayout(swipeView, params);

        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) relativeContent.getLayoutParams();
        contentParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        contentParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        relativeContent.setLayoutParams(contentParams);
        actionStarted = false;
    }

    private void checkViewInBounds(int x, int y) {
        // Skips points within 10 px of the last tested point on both axes. From 100,200, a move to
        // 105,208 is skipped, while a move to 112,208 is tested and becomes the new reference.
        int divX = Math.abs(lastX - x);
        int divY = Math.abs(lastY - y);
        // Ignore moves smaller than 10px on both axes
        if (divX < 10 && divY < 10) {
            return;
        }
        lastX = x;
        lastY = y;
        int[] location = new int[2];
        ConstraintLayout row1 = (ConstraintLayout) linearRow1.getChildAt(0);
        CharSequence contentDes = null;
        for (int i = 0; i < row1.getChildCount(); i++) {
            View child = row1.getChildAt(i);
            child.getLocationOnScreen(location);
            // Each pad's on-screen bounds are rebuilt on every test, so the test follows the
            // current layout and position of the panel.
            Rect rect = new Rect(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
            if (rect.contains(x, y)) {
                if (!child.isSelected()) {
                    if (child.getContentDescription() != null) {
                        // A pad scales up to 1.3 over 100 ms when the finger enters it and back to
                        // 1.0 when the finger leaves. The selected state keeps the animation from
                        // restarting on every move. Pads without a description never animate.
                        child.animate().scaleX(1.3f).scaleY(1.3f).setDuration(100).start();
                    }
                }
                contentDes = child.getContentDescription();
                child.setSelected(true);
            } else {
                if (child.isSelected()) {
                    if (child.getContentDescription() != null) {
                        child.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                    }
                }
                child.setSelected(false);
            }
        }

        // The label shows the description of the pad under the finger, or an empty string when no
        // pad is under it.
        if (contentDes == null) {
            txtApp.setText("");
        } else {
            txtApp.setText(contentDes);
        }
    }

    /**
     * Hit-tests the release point against each pad, in the same way as checkViewInBounds. A pad
     * whose tag is above 100 reopens this app through its own launch intent. Any other pad is
     * looked up in the saved pads and dispatched by type. A missing, hidden or untyped item
     * returns without vibrating. An unknown type string does nothing but still vibrates.
     */
    private void openApp(int x, int y) {

        int[] location = new int[2];
        ConstraintLayout row1 = (ConstraintLayout) linearRow1.getChildAt(0);
        for (int i = 0; i < row1.getChildCount(); i++) {
            View child = row1.getChildAt(i);
            child.getLocationOnScreen(location);
            Rect rect = new Rect(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
            if (rect.contains(x, y)) {
                int position = Integer.valueOf(child.getTag().toString());
                if (position > 100) {
                    vibrate(OPEN_VIB);
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (intent != null) {
                        // CLEAR_TASK only works together with NEW_TASK. The startActivity override
                        // below adds NEW_TASK, so the app starts on a cleared task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                    return;
                }
                SelectedItem selectedItem = Utils.Companion.getPads().get(position);
                if (selectedItem == null) {
                    return;
                }

                if (selectedItem.getHidden()) {
                    return;
                }

                if (selectedItem.getType() == null) {
                    return;
                }
                switch (selectedItem.getType()) {
                    case "app":
                        startApplication(selectedItem);
                        break;
                    case "contacts":
                        startContact(selectedItem);
                        break;
                    case "widgets":
                        startWidgetAction(selectedItem);
                        break;
                }
                vibrate(OPEN_VIB);
            }
        }
    }

    /**
     * A service has no task of its own, so every activity it opens starts in a new task; without
     * the flag the platform refuses the start.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    /**
     * A package with no launcher activity, or one that is no longer installed, gives a null
     * intent, and nothing is started.
     */
    private void startApplication(SelectedItem selectedItem) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(selectedItem.getPackageName());
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Stored identities are matched against ordinals of WidgetDialog.WIDGETS, so reordering that
     * enum changes which action a saved pad runs. An identity that matches no case does nothing.
     */
    private void startWidgetAction(SelectedItem selectedItem) {
        if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.DIALER.ordinal()) {
            actionDialer();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.WIFI_TOGGLE.ordinal()) {
            actionWifiToggle();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.WIFI_ON.ordinal()) {
            actionWifiOn();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.WIFI_OFF.ordinal()) {
            actionWifiOff();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.LOCK_SCREEN.ordinal()) {
            actionLockScreen();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.POWER_MENU.ordinal()) {
            actionPowerMenu();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.SETTINGS.ordinal()) {
            actionSystemSettings();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.SPLIT_SCREEN.ordinal()) {
            actionSplitScreen();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.HOTSPOT_ON.ordinal()) {
            actionHotspotOn();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.HOTSPOT_OFF.ordinal()) {
            actionHotspotOff();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.CAMERA.ordinal()) {
            actionLaunchCamera();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.VOLUME_CONTROL.ordinal()) {
            actionVolumeControl();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.RINGER_SILENT.ordinal()) {
            actionSilent();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.RINGER_NORMAL.ordinal()) {
            actionRinger();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.VIBRATE.ordinal()) {
            actionVibrate();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.BT_TOGGLE.ordinal()) {
            actionBT();
        } else if (selectedItem.getIdentity() == WidgetDialog.WIDGETS.FLASH_LIGHT.ordinal()) {
            actionFlashLight();
        }
    }

    /**
     * Does not dial directly. It hands the contact's number to CallConfirmActivity under the
     * "number" extra.
     */
    private void startContact(SelectedItem selectedItem) {
        Intent intent = new Intent(this, CallConfirmActivity.class);
        intent.putExtra("number", selectedItem.getCNumber());
        startActivity(intent);
    }

    /**
     * The duration is in milliseconds. The call does nothing when no vibrator service is returned.
     */
    private void vibrate(int duration) {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(duration);
        }
    }

    private int getDisplayWidth() {
        return displaymetrics.widthPixels;
    }


    private int getDisplayHeight() {
        return displaymetrics.heightPixels;
    }

    /**
     * Converts dp to whole pixels with the stored metrics. At a density of 3.0, getDimen(100)
     * returns 300.
     */
    private int getDimen(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displaymetrics);
    }

    private void listen() {
        // The field is assigned before registering, so stopListen can always unregister the same
        // instance.
        myEventBroadcast = new MyEventBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyEventBroadcast.ACTION_LISTEN_CHANGES);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Only senders holding this app's signature permission (this app, and the system for
        // SCREEN_ON) reach the receiver.
        registerReceiver(myEventBroadcast, intentFilter, MyEventBroadcast.PERMISSION_LISTEN_CHANGES, null);
    }

    /**
     * Skips the unregister when listen never ran, which would otherwise throw for an unknown
     * receiver.
     */
    private void stopListen() {
        if (myEventBroadcast != null) {
            unregisterReceiver(myEventBroadcast);
        }
    }

    /**
     * Handles only ACTION_LISTEN_CHANGES intents whose type is "swipe". A missing "type" or
     * "sub_type" extra causes a null dereference, so senders must set both. Changes are applied
     * and saved only while the panel exists. For alpha, a value of 80 becomes 0.8, and 5 becomes
     * 0.05, which is raised to the floor of 0.10. The saved colour is then reapplied to the row.
     */
    public void onReceiveBroadcast(Intent intent) {
        if (intent != null && MyEventBroadcast.ACTION_LISTEN_CHANGES.equals(intent.getAction())) {
            if (intent.getStringExtra("type").equals("swipe")) {
                String subtype = intent.getStringExtra("sub_type");
                if (subtype.equals("alpha")) {
                    int alpha = intent.getIntExtra("value", 100);
                    if (swipeView != null) {
                        float v = ((float) alpha) / 100.0f;
                        if (v < 0.10f)
                            v = 0.10f;
                        KotlinPrefs.INSTANCE.setA_swipe(v);
                        Utils.Companion.setViewBackgroundColorRect(swipeView.findViewById(R.id.linearRow1), KotlinPrefs.INSTANCE.getC_swipe());
                    }
                } else if (subtype.equals("src_color")) {
                    // A missing "value" extra falls back to 100, which is then used as the colour
                    // int. The row is repainted first and the colour is then saved.
                    int color = intent.getIntExtra("value", 100);
                    if (swipeView != null) {
                        Utils.Companion.setViewBackgroundColorRect(swipeView.findViewById(R.id.linearRow1), color);
                        KotlinPrefs.INSTANCE.setC_swipe(color);
                    }
                }
            }
        } else if (intent != null && Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
        }
    }

    /**
     * Tints the touch area of every strip that exists with one fixed colour while AppDelegate
     * reports one of the app's activities in the foreground, and makes it transparent otherwise.
     * Runs after each rebuild and after each expanded gesture.
     */
    private void fadeStripWithColor() {
        if (touchRightTop != null) {
            View imageStrip = touchRightTop.findViewById(R.id.relativeTouchViewRT);
            if (AppDelegate.Companion.isActivityForeground()) {
                imageStrip.setBackgroundColor(Color.parseColor("#DD4CAF50"));
            } else {
                imageStrip.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        if (touchRightBottom != null) {
            View imageStrip = touchRightBottom.findViewById(R.id.relativeTouchViewRB);
            if (AppDelegate.Companion.isActivityForeground()) {
                imageStrip.setBackgroundColor(Color.parseColor("#DD4CAF50"));
            } else {
                imageStrip.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        if (touchLeftTop != null) {
            View imageStrip = touchLeftTop.findViewById(R.id.relativeTouchViewLT);
            if (AppDelegate.Companion.isActivityForeground()) {
                imageStrip.setBackgroundColor(Color.parseColor("#DD4CAF50"));
            } else {
                imageStrip.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        if (touchLeftBottom != null) {
            View imageStrip = touchLeftBottom.findViewById(R.id.relativeTouchViewLB);
            if (AppDelegate.Companion.isActivityForeground()) {
                imageStrip.setBackgroundColor(Color.parseColor("#DD4CAF50"));
            } else {
                imageStrip.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Casts its context to the service, so it only works when registered by listen with the
     * service as the context.
     */
    public static class MyEventBroadcast extends BroadcastReceiver {

        public static final String ACTION_LISTEN_CHANGES = "com.elvarel.backbutton.ACTION_LISTEN_CHANGES";

        public static final String PERMISSION_LISTEN_CHANGES = "com.elvarel.launcher.permission.LISTEN_CHANGES";

        @Override
        public void onReceive(Context context, Intent intent) {
            SwipeLauncherService service = (SwipeLauncherService) context;
            service.onReceiveBroadcast(intent);
        }
    }

    private MyEventBroadcast myEventBroadcast;

    /**
     * transparency is a percentage from 0 to 100. The receiver registered in listen only accepts
     * the broadcast from senders holding PERMISSION_LISTEN_CHANGES.
     */
    public static void sendSwipeButtonTransparency(Context context, int transparency) {
        sendButtonTransparency(context, "swipe", transparency);
    }

    private static void sendButtonTransparency(Context context, String type, int transparency) {
        // A null context is ignored instead of failing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(MyEventBroadcast.ACTION_LISTEN_CHANGES);
        intent.putExtra("type", type);
        intent.putExtra("sub_type", "alpha");
        intent.putExtra("value", transparency);
        context.sendBroadcast(intent);
    }

    /**
     * Sends a colour int that the receiver paints on the row and saves as the swipe colour.
     */
    public static void sendSwipeButtonSrcColor(Context context, int color) {
        sendButtonSrcColor(context, "swipe", color);
    }

    private static void sendButtonSrcColor(Context context, String type, int color) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(MyEventBroadcast.ACTION_LISTEN_CHANGES);
        intent.putExtra("type", type);
        intent.putExtra("sub_type", "src_color");
        intent.putExtra("value", color);
        context.sendBroadcast(intent);
    }


    /**
     * Locks the screen only while MyPolicy reports device admin active. Otherwise it asks the user
     * to enable it. Any failure is printed.
     */
    private void actionLockScreen() {
        try {
            MyPolicy myPolicy = new MyPolicy(this);
            if (myPolicy.isAdminActive()) {
                DevicePolicyManager dpm = ((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE));
                if (dpm != null) {
                    dpm.lockNow();
                }
            } else {
                toast("Please enable device admin to turn off screen.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionSystemSettings() {
        try {
            // Opens the system settings screen. A missing activity is caught and printed.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionLaunchCamera() {
        try {
            // Starts a camera capture with no output target. ActivityNotFoundException is caught.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivity(cameraIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void actionVolumeControl() {
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // ADJUST_SAME together with FLAG_SHOW_UI shows the media volume panel without
                // changing the level.
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionSilent() {
        try {
            // The ringer changes are delegated to ProfileManager. Any failure shows an "Action not
            // performed" toast.
            ProfileManager.setSilent(this);
        } catch (Exception e) {
            e.printStackTrace();
            KextensionKt.appToast(this, "Action not performed");
        }
    }

    private void actionRinger() {
        try {
            ProfileManager.setNormalMode(this);
        } catch (Exception e) {
            e.printStackTrace();
            KextensionKt.appToast(this, "Action not performed");
        }
    }

    private void actionVibrate() {
        try {
            ProfileManager.setVibrateMode(this);
        } catch (Exception e) {
            e.printStackTrace();
            KextensionKt.appToast(this, "Action not performed");
        }
    }

    private void actionBT() {
        try {
            // Bluetooth is toggled through BTManager. A failure is reported with the same toast.
            BTManager.toggle();
        } catch (Exception e) {
            e.printStackTrace();
            KextensionKt.appToast(this, "Action not performed");
        }
    }

    private void actionFlashLight() {
        // Devices without a camera flash get a message, and FlashManager is not called.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            KextensionKt.appToast(this, "You have no Flash Light.");
            return;
        }
        try {
            FlashManager.getInstance().flashLightToggle(this);
        } catch (Exception e) {
            e.printStackTrace();
            KextensionKt.appToast(this, "Action not performed");
        }
    }

    private void actionDialer() {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a fixed web address with ACTION_VIEW. A missing browser is caught.
     */
    private void actionWebBrowser() {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("http://www.google.com"));
            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionWifiToggle() {
        // The Wi-Fi actions delegate entirely to WifiToggleManager.
        WifiToggleManager.toggle(this);
    }

    private void actionWifiOn() {
        WifiToggleManager.setWifi(this, true);
    }

    private void actionWifiOff() {
        WifiToggleManager.setWifi(this, false);
    }

    /**
     * From Marshmallow on, changing the hotspot needs the write-settings grant checked by
     * Settings.System.canWrite. Without it, only a toast is shown. Older releases call ApManager
     * directly.
     */
    private void actionHotspotOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(this);
            if (!settingsCanWrite) { //Android M or over
                Toast.makeText(this, "Give permission to perform action. Please remove and re-add widget and give permission.", Toast.LENGTH_LONG).show();
            } else {
                ApManager.getInstance().makeHotSpotOnandOff(this, true);
            }
        } else {
            ApManager.getInstance().makeHotSpotOnandOff(this, true);
        }
    }

    /**
     * Same permission rule as actionHotspotOn, but switches the hotspot off.
     */
    private void actionHotspotOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(this);
            if (!settingsCanWrite) {
                Toast.makeText(this, "Give permission to perform action. Please remove and re-add widget and give permission.", Toast.LENGTH_LONG).show();
            } else {
                ApManager.getInstance().makeHotSpotOnandOff(this, false);
            }
        } else {
            ApManager.getInstance().makeHotSpotOnandOff(this, false);
        }
    }

    private void actionVoiceCommand() {
        try {
            // setFlags replaces any earlier flags. The startActivity override then adds NEW_TASK
            // again.
            Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toast(String text) {
        Toast.makeText(SwipeLauncherService.this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the platform's "status_bar_height" dimension by name. When no such resource id exists,
     * it returns a fallback of 50 pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } else {
            result = 50;
        }
        return result;
    }

    private void actionPowerMenu() {
        // performGlobalAction works only while the system has this accessibility service
        // connected. The split-screen action requires Nougat or later.
        performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
    }

    private void actionSplitScreen() {
        performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
    }

    /**
     * Events are ignored. In the shown code, the accessibility connection is used only for the
     * global actions above.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

}
