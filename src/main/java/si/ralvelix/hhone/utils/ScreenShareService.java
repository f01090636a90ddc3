/*
 * Runs as a foreground service that captures the screen through a media projection and hands the
 * streaming to the shared GStreamer manager. It also draws a floating dots button and a pop-up
 * menu over other apps. onStartCommand receives the projection grant and TransmissionParameters,
 * and startProjection builds a virtual display backed by an ImageReader. stopCapture and
 * stopProjection release these in reverse order. The menu, the dots and the notification are
 * driven by events on the app's Otto bus, and the visible menu entries and the three notification
 * buttons are both recomputed from SessionState, the singleton state shared with the rest of the
 * app.
 */
package si.ralvelix.hhone.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import si.ralvelix.hhone.R;
import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.MenuEvent;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.singleton.SessionState;

/**
 * onBind returns null, so the service is used only in started mode. It holds at most one
 * projection, one virtual display and one ImageReader at a time, because startProjection builds
 * them only while projection is null.
 */
public class ScreenShareService extends Service {

    /**
     * Intent extra holding the display density in dpi for the virtual display; onStartCommand
     * treats a missing value, read with the default -1, as a reason not to start.
     */
    public final static String EXTRA_DENSITY = "SCREENSHARE_EXTRA_DENSITY";

    /**
     * Intent extra holding the Parcelable TransmissionParameters; their resolution sizes the
     * capture surface, and they are passed on unchanged to the pipeline start call.
     */
    public final static String EXTRA_PARAMETERS = "SCREENSHARE_EXTRA_PARAMETERS";

    /**
     * Intent extra holding the Intent returned by the screen-capture consent flow, used as the
     * data argument to getMediaProjection.
     */
    public final static String EXTRA_DATA = "SCREENSHARE_EXTRA_DATA";

    /**
     * Shared by every PendingIntent this service creates. They still resolve to distinct
     * broadcasts because their Intent actions differ, and FLAG_UPDATE_CURRENT refreshes an
     * existing one in place. The value is chosen randomly in onCreate.
     */
    private static int requestCode;
    /**
     * One id is used for startForeground and for every later notify call, so each update replaces
     * the foreground notification instead of posting a second one.
     */
    private static int notificationId;

    /**
     * The only action onStartCommand reacts to; any other action, or a null intent as delivered on
     * some restarts, is ignored.
     */
    public final static String ACTION_START = "SCREENSHARE_ACTION_START";

    /**
     * Channel id used both when creating the channel on Android O and later and when building
     * every notification.
     */
    private static String channelId = "modena-channel-001";

    /**
     * Singletons fetched in onCreate; volatile because click listeners and bus handlers read them,
     * and the shared state is also changed outside this class.
     */
    volatile GStreamerManagement gstreamerManager;
    private volatile SessionState sharedState;
    /**
     * Kept so that configuration changes can ask it to recompute the rotation for the default
     * display set in onCreate.
     */
    private RotationTracker rotationTracker;

    WindowManager windowManager;
    /**
     * Root overlay window inflated in showMenu that hosts menuCard; it is the view hideMenu
     * removes, so it must be non-null whenever menuShown is true.
     */
    private FrameLayout menuLayout;
    private CardView menuCard;

    /**
     * One container per menu entry, built in createMenu. updateMenuVisibility shows or hides the
     * containers rather than the TextViews inside them, so a GONE entry takes no vertical space in
     * the card.
     */
    private FrameLayout startContainer;
    private FrameLayout addContainer;
    private FrameLayout pauseContainer;
    private FrameLayout resumeContainer;
    private FrameLayout stopContainer;
    private FrameLayout lockContainer;
    private FrameLayout unlockContainer;
    private FrameLayout addCameraContainer;
    private FrameLayout removeCameraContainer;
    private FrameLayout settingsContainer;
    private FrameLayout disconnectContainer;

    private NotificationManager notificationManager;
    /**
     * Notification buttons in a fixed layout: slot 0 toggles between pause and resume, slot 1 is
     * stop, and slot 2 is lock, unlock or start. updateNotification fills the list on first use;
     * the other handlers replace slots 0 and 2 by index and rely on that order.
     */
    private final List<NotificationCompat.Action> actions = new ArrayList<>();

    /**
     * Floating button shown as its own overlay window by showDots and removed by hideDots and
     * onDestroy; it is created once in onCreate and reused.
     */
    ImageView dotsView;
    /**
     * Margin computed in showDots and kept on the service, beside the copy handed to the dots
     * touch listener.
     */
    float dotMargin;


    /**
     * Set by startProjection and released in stopCapture. Its null check there also decides
     * whether the projection is torn down.
     */
    private VirtualDisplay virtualDisplay = null;
    /**
     * Non-null while capture runs. startProjection skips creating a second one when it is set, and
     * stopProjection resets it to null.
     */
    MediaProjection projection;
    /**
     * Registered on the projection in startProjection and unregistered in stopProjection before
     * the projection is stopped.
     */
    private ScreenShareProjectionCallback projectionCallback;
    /**
     * Target surface of the virtual display. It is created in startProjection and closed in
     * stopCapture.
     */
    ImageReader imageReader;
    float scaleFactor;
    long timestamp;

    /**
     * Each menu entry gets its own listener object holding this service. The objects are built
     * during construction, before onCreate has set up the shared state.
     */
    View.OnClickListener startClickListener = new si.ralvelix.hhone.utils.ScreenShareStartClick(this);
    View.OnClickListener addClickListener = new si.ralvelix.hhone.utils.ScreenShareAddClick(this);
    View.OnClickListener pauseClickListener = new si.ralvelix.hhone.utils.ScreenSharePauseClick(this);
    View.OnClickListener resumeClickListener = new si.ralvelix.hhone.utils.ScreenShareResumeClick(this);
    View.OnClickListener stopClickListener = new si.ralvelix.hhone.utils.ScreenShareReleaseClick(this);
    View.OnClickListener lockClickListener = new si.ralvelix.hhone.utils.ScreenShareLockClick(this);
    View.OnClickListener unlockClickListener = new si.ralvelix.hhone.utils.ScreenShareUnlockClick(this);
    View.OnClickListener addCameraClickListener = new si.ralvelix.hhone.utils.ScreenShareAddCameraClick(this);
    View.OnClickListener removeCameraClickListener = new si.ralvelix.hhone.utils.ScreenShareRemoveCameraClick(this);
    View.OnClickListener settingsClickListener = new si.ralvelix.hhone.utils.ScreenShareSettingsClick(this);
    View.OnClickListener disconnectClickListener = new si.ralvelix.hhone.utils.ScreenShareDisconnectClick(this);

    public static Logger LOGGER = LoggerFactory.getLogger(ScreenShareService.class);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts capture only for ACTION_START with both parameters and a density present. The
     * projection data may still be null, in which case startProjection skips the projection but
     * still starts the pipeline. START_NOT_STICKY means the system does not recreate the service
     * after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (ACTION_START.equals(action)) {
                final Intent data = intent.getParcelableExtra(EXTRA_DATA);

                final TransmissionParameters parameters = intent.getParcelableExtra(EXTRA_PARAMETERS);
                final int density = intent.getIntExtra(EXTRA_DENSITY, -1);

                if (parameters != null && density != -1) {
                    startProjection(data, parameters, density);
                }
            }
        }
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        LOGGER.info(si.ralvelix.hhone.utils.ViewNode.decode(""));
        stopCapture();

        try {
            EventBus.getBus().unregister(this);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
        }

        if (dotsView != null) {
            try {
                windowManager.removeView(dotsView);
            } catch (Exception e) {
            }
        }

        // hideMenu checks menuShown itself, so this call does nothing when no menu is open.
        hideMenu();
    }

    @Override
    public void onCreate() {
        LOGGER.info(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
        try {
            EventBus.getBus().register(this);
        } catch (Exception e) {
        }
        sharedState = SessionState.getInstance();
        gstreamerManager = GStreamerManagement.getInstance(this);

        windowManager = (WindowManager) getSystemService(si.ralvelix.hhone.utils.ViewNode.decode(""));
        rotationTracker = RotationTracker.getInstance(sharedState, gstreamerManager);
        rotationTracker.setDisplay(windowManager.getDefaultDisplay());

        dotsView = new ImageView(this);
        dotsView.setImageResource(R.drawable.three_dots_white_black_bkgd);

        Random generator = new Random();
        // nextInt(Integer.MAX_VALUE) yields a value from 0 to Integer.MAX_VALUE - 1. The field is
        // static, so a later instance of the service overwrites it.
        requestCode = generator.nextInt(Integer.MAX_VALUE);
        notificationId = Integer.MAX_VALUE;
        notificationManager = (NotificationManager) getSystemService(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
        // Notification channels exist only from Android O; on older versions the channel id given
        // to the builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, si.ralvelix.hhone.utils.ViewNode.decode(""), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Passing null builds the notification with no action buttons, because the actions list is
        // still empty at this point.
        final Notification notification = buildNotification(null);

        startForeground(notificationId, notification);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sharedState.orientation = newConfig.orientation;
        LOGGER.info(si.ralvelix.hhone.utils.ViewNode.decode(""));
        rotationTracker.updateRotation();
        gstreamerManager.onOrientationChanged();
        if (sharedState.presentationActive) {
            gstreamerManager.restartPresentation();
        }
    }

    /**
     * Builds a fresh card with one white row per entry, in a fixed order, all sized from
     * sharedState.baseSize, and stores each row container in its field for updateMenuVisibility.
     * It runs on every showMenu, so the views from an earlier menu are replaced rather than
     * reused.
     */
    private void createMenu() {

        final FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final FrameLayout.LayoutParams menuItemParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        menuItemParams.gravity = 0x15;
        // Margins scale with baseSize: with a baseSize of 40 px the side margins are 30 px and the
        // top and bottom margins are 10 px.
        menuItemParams.leftMargin = (int)(0.75 * sharedState.baseSize);
        menuItemParams.rightMargin = (int)(0.75 * sharedState.baseSize);
        menuItemParams.topMargin = (int)(0.25 * sharedState.baseSize);
        menuItemParams.bottomMargin = (int)(0.25 * sharedState.baseSize);


        menuCard = new CardView(this);
        menuCard.setCardElevation(20.0f);

        LinearLayout rowRoot = new LinearLayout(this);
        rowRoot.setBackgroundColor(Color.WHITE);
        rowRoot.setOrientation(LinearLayout.VERTICAL);
        menuCard.addView(rowRoot, containerParams);

        startContainer = new FrameLayout(this);
        startContainer.setBackgroundColor(Color.WHITE);
        rowRoot.addView(startContainer, rowParams);
        TextView startItem = new TextView(this);
        startItem.setText(R.string.MOBILE_MENU_PRESENTATION_START);
        startItem.setTextColor(Color.BLACK);
        startItem.setTypeface(sharedState.infoFont);
        // The text size is set in raw pixels, so baseSize is applied as a pixel count and not
        // scaled as sp.
        startItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedState.baseSize);
        startItem.setOnClickListener(startClickListener);
        startContainer.addView(startItem, menuItemParams);

        addContainer = new FrameLayout(this);
        addContainer.setBackgroundColor(Color.WHITE);
        rowRoot.addView(addContainer, rowParams);
        TextView addItem = new TextView(this);
        addItem.setText(R.string.MOBILE_MENU_PRESENTATION_ADD);
        addItem.setTextColor(Color.BLACK);
        addItem.setTypeface(sharedState.infoFont);
        addItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedState.baseSize);
        addItem.setOnClickListener(addClickListener);
        addContainer.addView(addItem, menuItemParams);

        pauseContainer = new FrameLayout(this);
        pauseContainer.setBackgroundColor(Color.WHITE);
        rowRoot.addView(pauseContainer, rowParams);
        TextView pauseItem = new TextView(this);
        pauseItem.setText(R.string.MOBILE_MENU_PRESENTATION_PAUSE);
        pauseItem.setTextColor(Color.BLACK);
        pauseItem.setTypeface(sharedState.infoFont);
        pauseItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedState.baseSize);
        pauseItem.setOnClickListener(pauseClickListener);
        pauseContainer.addView(pauseItem, menuItemParams);

        resumeContainer = new FrameLayout(this);
        resumeContainer.setBackgroundColor(Color.WHITE);
        rowRoot.addView(resumeContainer, rowParams);
        TextView resumeItem = new TextView(this);
        resumeItem.setText(R.string.MOBILE_MENU_PRESENTATION_RESUME);
        resumeItem.setTextColor(Color.BLACK);
        resumeItem.setTypeface(sharedState.infoFont);
        resumeItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedState.baseSize);
        resumeItem.setOnClickListener(resumeClickListener);
        resumeContainer.addView(resumeItem, menuItemParams);

        stopContainer = new FrameLayout(this);
        stopContainer.setBackgroundColor(Color.WHITE);
        rowRoot.addView(stopContainer, rowParams);
        TextView stopItem = new TextView(this);
        stopItem.setText(R.string.MOBILE_MENU_PRESENTATION_STOP);
        stopItem.setTextColor(Color.BLACK);
        stopItem.setTypeface(sharedState.infoFont);
        stopItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedState.baseSize);
        stopItem.setOnClickListener(stopClickListener);
        stopContainer.addView(stopItem, menuItemParams);

        lockContainer = new FrameLayout(this);
        lockContainer.setBackgroundColor(Color.WHITE);
        rowRoot.addView(lockContainer, rowParams);
        TextView lockItem = new TextView(this);
        lockItem.setText(R.string.MOBILE_MENU_PRESENTATION_LOCK);
        lockItem.setTextColor(Color.BLACK);
        lockItem.setTypeface(sharedState.infoFont);
        lockItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedState.baseSize);
        lockItem.setOnClickListener(lockClickListener);
        lockContainer.addView(lockItem, menuItemParams);

        unlockContainer = new FrameLayout(this);
        unlockContainer.setBackgroundColor(Color.WHITE);
        rowRoot.addView(unlockContainer, rowParams);
        TextView unlockItem = new TextView(this);
        unlockItem.setText(R.string.MOBILE_MENU_PRESENTATION_UNLOCK);
        unlockItem.setTextColor(Color.BLACK);
        unlockItem.setTypeface(sharedState.infoFont);
        unlockItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedState.baseSize);
        unlockItem.setOnClickListener(unlockClickListener);
        unlockContainer.addView(unlockItem, menuItemParams);

        addCameraContainer = new FrameLayout(this);
        addCameraContainer.setBackgroundColor(Color.WHITE);
        rowRoot.addView(addCameraContainer, rowParams);
        TextView addCameraItem = new TextView(this);
        addCameraItem.setText(R.string.MOBILE_MENU_ADDCAMERA);
        addCameraItem.setTextColor(Color.BLACK);
        addCameraItem.setTypeface(sharedState.infoFont);
        addCameraItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedState.baseSize);
        addCameraItem.setOnClickListener(addCameraClickListener);
        addCameraContainer.addView(addCameraItem, menuItemParams);

        removeCameraContainer = new FrameLayout(this);
        removeCameraContainer.setBackgroundColor(Color.WHITE);
        rowRoot.addView(removeCameraContainer, rowParams);
        TextView removeCameraItem = new TextView(this);
        removeCameraItem.setText(R.string.MOBILE_MENU_REMOVECAMERA);
        removeCameraItem.setTextColor(Color.BLACK);
        removeCameraItem.setTypeface(sharedState.infoFont);
        removeCameraItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedState.baseSize);
        removeCameraItem.setOnClickListener(removeCameraClickListener);
        removeCameraContainer.addView(removeCameraItem, menuItemParams);

        settingsContainer = new FrameLayout(this);
        settingsContainer.setBackgroundColor(Color.WHITE);
        rowRoot.addView(settingsContainer, rowParams);
        TextView settingsItem = new TextView(this);
        settingsItem.setText(R.string.MOBILE_MENU_SETTINGS);
        settingsItem.setTextColor(Color.BLACK);
        settingsItem.setTypeface(sharedState.infoFont);
        settingsItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedState.baseSize);
        settingsItem.setOnClickListener(settingsClickListener);
        settingsContainer.addView(settingsItem, menuItemParams);

        disconnectContainer = new FrameLayout(this);
        disconnectContainer.setBackgroundColor(Color.WHITE);
        rowRoot.addView(disconnectContainer, rowParams);
        TextView disconnectItem = new TextView(this);
        disconnectItem.setText(R.string.MOBILE_MENU_DISCONNECT);
        disconnectItem.setTextColor(Color.BLACK);
        disconnectItem.setTypeface(sharedState.infoFont);
        disconnectItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedState.baseSize);
        disconnectItem.setOnClickListener(disconnectClickListener);
        disconnectContainer.addView(disconnectItem, menuItemParams);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LOGGER.info(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
        NotificationManager notificationManager = (NotificationManager) getSystemService(si.ralvelix.hhone.utils.ViewNode.decode(""));
        try {
            LOGGER.info(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
            notificationManager.cancelAll();
        } catch (Exception e) {
            LOGGER.info(si.ralvelix.hhone.utils.ViewNode.decode("") + e.getMessage());
        }
    }

    /**
     * Synchronized with hideMenu so that the menuShown flag and the window add or remove change
     * together. The flag is set before building, so a second call while the menu is open only logs
     * an error. The visibility pass runs before the card is attached, so the window first appears
     * with the right entries.
     */
    synchronized final void showMenu() {

        LOGGER.info(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));

        if (!sharedState.menuShown) {
            sharedState.menuShown = true;

            createMenu();
            updateMenuVisibility();

            final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(si.ralvelix.hhone.utils.ViewNode.decode(""));
            menuLayout = (FrameLayout) layoutInflater.inflate(R.layout.mobile_menu_main, null);

            int type;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            // The window covers the whole screen, so the touch listener set below receives touches
            // anywhere, not only on the card. TYPE_APPLICATION_OVERLAY is required from Android O,
            // and TYPE_PHONE is used before it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 0;
            params.y = 0;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            FrameLayout.LayoutParams menuCardParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The card is placed in the top-right corner, the same corner where showDots places
            // the dots button.
            menuCardParams.gravity = Gravity.RIGHT | Gravity.TOP;
            menuLayout.addView(menuCard, menuCardParams);
            windowManager.addView(menuLayout, params);

            menuLayout.setOnTouchListener(new ScreenShareTouchListener(this));

            LOGGER.debug(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
        } else {
            LOGGER.error(si.ralvelix.hhone.utils.ViewNode.decode(""));
        }
    }

    // Shows only the menu entries that apply to the current presentation and camera state
    private void updateMenuVisibility() {

        // Each container is null-checked because none exist until createMenu has run once. Any
        // exception thrown while reading the state is caught and logged, and the entries not yet
        // processed keep their previous visibility.
        try {
            if (startContainer != null) {
                // The condition reduces to: active, unlocked, and either the current operator is
                // not in the map or the map holds more than one entry. With operators {A} and
                // current A, Start is hidden; with {A, B} and current A, or with {B} and current
                // A, it is shown.
                if (sharedState.presentationActive &&
                        !sharedState.presentationLocked &&
                        (!sharedState.operatorsByName.containsKey(sharedState.currentOperator)
                                || (sharedState.operatorsByName.containsKey(sharedState.currentOperator)) && sharedState.operatorsByName.size() > 1)) {
                    startContainer.setVisibility(View.VISIBLE);
                } else {
                    startContainer.setVisibility(View.GONE);
                }
            }

            if (addContainer != null) {
                // Add needs the current operator to be absent, at least one operator present and
                // room left. With maxOperators 4, three operators show it and four hide it. With
                // an empty map it stays hidden, while Start is still shown.
                if (sharedState.presentationActive &&
                        !sharedState.operatorsByName.containsKey(sharedState.currentOperator) &&
                        sharedState.operatorsByName.size() >= 1 && sharedState.operatorsByName.size() < sharedState.maxOperators &&
                        !sharedState.presentationLocked) {
                    addContainer.setVisibility(View.VISIBLE);
                } else {
                    addContainer.setVisibility(View.GONE);
                }
            }

            if (pauseContainer != null) {
                // Pause and Resume are mutually exclusive on the current operator's secure flag:
                // false shows Pause and true shows Resume. Both are hidden when the current
                // operator is not in the map.
                SessionInfo currentOperator = sharedState.operatorsByName.get(sharedState.currentOperator);
                if (sharedState.presentationActive && currentOperator != null) {
                    if (!currentOperator.secure) {
                        pauseContainer.setVisibility(View.VISIBLE);
                    } else {
                        pauseContainer.setVisibility(View.GONE);
                    }
                } else {
                    pauseContainer.setVisibility(View.GONE);
                }
            }

            if (resumeContainer != null) {
                SessionInfo currentOperator = sharedState.operatorsByName.get(sharedState.currentOperator);
                if (sharedState.presentationActive && currentOperator != null) {
                    if (currentOperator.secure) {
                        resumeContainer.setVisibility(View.VISIBLE);
                    } else {
                        resumeContainer.setVisibility(View.GONE);
                    }
                } else {
                    resumeContainer.setVisibility(View.GONE);
                }
            }

            if (stopContainer != null) {
                // Stop appears whenever the current operator is in the map, whether or not the
                // presentation is locked.
                if (sharedState.presentationActive && sharedState.operatorsByName.containsKey(sharedState.currentOperator)) {
                    stopContainer.setVisibility(View.VISIBLE);
                } else {
                    stopContainer.setVisibility(View.GONE);
                }
            }

            if (lockContainer != null) {
                // Lock and Unlock appear only when the current operator is the only operator, and
                // presentationLocked selects exactly one of them.
                if (sharedState.presentationActive && sharedState.operatorsByName.containsKey(sharedState.currentOperator) && sharedState.operatorsByName.size() == 1 && !sharedState.presentationLocked) {
                    lockContainer.setVisibility(View.VISIBLE);
                } else {
                    lockContainer.setVisibility(View.GONE);
                }
            }

            if (unlockContainer != null) {
                if (sharedState.presentationActive && sharedState.operatorsByName.containsKey(sharedState.currentOperator) && sharedState.operatorsByName.size() == 1 && sharedState.presentationLocked) {
                    unlockContainer.setVisibility(View.VISIBLE);
                } else {
                    unlockContainer.setVisibility(View.GONE);
                }
            }

            if (addCameraContainer != null) {
                // The own camera is left out of the count when ownCameraCounted is set:
                // cameraCount 2, ownCameraCounted true and maxCameras 2 give 1 < 2, so the entry
                // shows. It also needs a STOPPED video pipeline, while Remove needs a pipeline
                // that is not STOPPED, so the two never show together.
                if (sharedState.cameraEnabled && sharedState.cameraCount - ((sharedState.ownCameraCounted) ? 1 : 0) < sharedState.maxCameras && gstreamerManager.videoPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
                    addCameraContainer.setVisibility(View.VISIBLE);
                } else {
                    addCameraContainer.setVisibility(View.GONE);
                }
            }

            if (removeCameraContainer != null) {
                if (sharedState.cameraEnabled && !gstreamerManager.videoPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
                    removeCameraContainer.setVisibility(View.VISIBLE);
                } else {
                    removeCameraContainer.setVisibility(View.GONE);
                }
            }

            if (settingsContainer != null) {
                settingsContainer.setVisibility(View.VISIBLE);
            }

            if (disconnectContainer != null) {
                // Disconnect depends on presentationActive alone.
                disconnectContainer.setVisibility((sharedState.presentationActive) ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            LOGGER.info(si.ralvelix.hhone.utils.ViewNode.decode("") + e.getMessage());
        }
    }

    /**
     * Clears menuShown only after removeView succeeds. If removal throws, the error is logged and
     * the flag stays true. If menuShown is true but menuLayout is null, the flag also stays set
     * and only an error is logged.
     */
    synchronized final void hideMenu() {
        LOGGER.info(si.ralvelix.hhone.utils.ViewNode.decode(""));

        if (sharedState.menuShown) {
            try {
                if (menuLayout != null) {
                    windowManager.removeView(menuLayout);
                    sharedState.menuShown = false;
                } else {
                    LOGGER.error(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
                }
            } catch (Exception e) {
                LOGGER.error(si.ralvelix.hhone.utils.ViewNode.decode(""), e);
                return;
            }

            LOGGER.debug(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
        }
    }

    /**
     * The button is 75 percent of the three_dots_size dimension, with a margin of a quarter of
     * that: a 96 px dimension gives a 72 px square placed 18 px from the top and right edges. With
     * Gravity.RIGHT, x is measured from the right edge. FLAG_NOT_FOCUSABLE leaves input focus with
     * the app underneath. The touch listener receives the same params object that the window is
     * added with.
     */
    private void showDots() {
        LOGGER.info(si.ralvelix.hhone.utils.ViewNode.decode(""));

        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int size = (int) (getResources().getDimensionPixelSize(R.dimen.three_dots_size) * 0.75);
        int margin = (int) (size * 0.25);

        WindowManager.LayoutParams dotsParams = new WindowManager.LayoutParams(
                size, size, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        dotsParams.gravity = Gravity.TOP | Gravity.RIGHT;
        dotsParams.x = margin;
        dotsParams.y = margin;

        this.dotMargin = margin;

        dotsView.setOnTouchListener(new si.ralvelix.hhone.utils.ScreenShareDotsTouchListener(this, size, margin, displayMetrics, dotsParams));

        windowManager.addView(dotsView, dotsParams);
    }

    @Subscribe
    public void updateNotification(si.ralvelix.hhone.events.KeyStringDecoder event) {
        LOGGER.info(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));

        int pauseIconId = R.drawable.notification_pause;
        String pauseOption = getResources().getString(R.string.MOBILE_MENU_PRESENTATION_PAUSE).toUpperCase();
        final Intent pauseIntent = new Intent(this, NotificationCommandReceiver.class);
        pauseIntent.setAction("si.ralvelix.hhone.action.presentation.pause");

        int stopIconId = R.drawable.notification_stop;
        String stopOption = getResources().getString(R.string.MOBILE_MENU_PRESENTATION_STOP).toUpperCase();
        final Intent stopIntent = new Intent(this, NotificationCommandReceiver.class);
        stopIntent.setAction("si.ralvelix.hhone.action.presentation.release");

        // Third action: lock/unlock for a single operator, otherwise acquire
        int controlIconId;
        String controlOption;
        final Intent controlIntent;
        // With exactly one operator the third button toggles the lock; with zero or several
        // operators it offers start through the acquire action.
        if (sharedState.operatorsByName.size() == 1) {
            controlIntent = new Intent(this, NotificationCommandReceiver.class);
            if (sharedState.presentationLocked) {
                controlIconId = R.drawable.notification_unlock;
                controlOption = getResources().getString(R.string.MOBILE_MENU_PRESENTATION_UNLOCK).toUpperCase();
                controlIntent.setAction("si.ralvelix.hhone.action.presentation.unlock");
            } else {
                controlIconId = R.drawable.notification_lock;
                controlOption = getResources().getString(R.string.MOBILE_MENU_PRESENTATION_LOCK).toUpperCase();
                controlIntent.setAction("si.ralvelix.hhone.action.presentation.lock");
            }
        } else {
            controlIconId = R.drawable.notification_play;
            controlOption = getResources().getString(R.string.MOBILE_MENU_PRESENTATION_START).toUpperCase();
            controlIntent = new Intent(this, NotificationCommandReceiver.class);
            controlIntent.setAction("si.ralvelix.hhone.action.presentation.acquire");
        }

        if (actions.isEmpty()) {
            actions.add(new NotificationCompat.Action(pauseIconId, pauseOption, PendingIntent.getBroadcast(this, requestCode, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
            actions.add(new NotificationCompat.Action(stopIconId, stopOption, PendingIntent.getBroadcast(this, requestCode, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
            actions.add(new NotificationCompat.Action(controlIconId, controlOption, PendingIntent.getBroadcast(this, requestCode, controlIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
        } else {
            actions.set(0, new NotificationCompat.Action(pauseIconId, pauseOption, PendingIntent.getBroadcast(this, requestCode, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
            actions.set(2, new NotificationCompat.Action(controlIconId, controlOption, PendingIntent.getBroadcast(this, requestCode, controlIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
        }

        final Notification notification = buildNotification(actions);

        // Uses the same id as startForeground, so this replaces the foreground notification.
        notificationManager.notify(notificationId, notification);
    }

    @Subscribe
    public void onStateEvent(MenuEvent event) {
        switch (event.type) {
            case SHOW_DOTS:
                showDots();
                break;
            case HIDE_DOTS:
                hideDots();
                hideMenu();
                break;
            case SHOW_MENU:
                showMenu();
                break;
            case HIDE_MENU:
                hideMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Adds the given buttons in list order, or none when the list is null, as it is in onCreate.
     * Dismissing the notification broadcasts the release action and tapping it broadcasts the open
     * action. Both go to NotificationCommandReceiver; neither opens an activity directly.
     */
    private Notification buildNotification(final List<NotificationCompat.Action> actions) {

        final Intent notificationDeleteIntent = new Intent(this, NotificationCommandReceiver.class);
        notificationDeleteIntent.setAction("si.ralvelix.hhone.action.presentation.release");

        final Intent notificationOpenIntent = new Intent(this, NotificationCommandReceiver.class);
        notificationOpenIntent.setAction("si.ralvelix.hhone.action.activity.open");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.nine_dots)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getResources().getString(R.string.MOBILE_NOTIFICATION_TITLE))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDeleteIntent(PendingIntent.getBroadcast(this, requestCode, notificationDeleteIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentIntent(PendingIntent.getBroadcast(this, requestCode, notificationOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        if (actions != null) {
            for (NotificationCompat.Action action : actions) {
                builder.addAction(action);
            }
        }

        // When the passcode is shown, sharedState.code is parsed as an int and formatted with
        // Locale.US, so the text does not depend on the device locale. A non-numeric code throws
        // NumberFormatException to the caller.
        if (sharedState.showPasscodeOsd) {
            final String passcodeStr = getResources().getString(R.string.MOBILE_NOTIFICATION_PASSCODE) + si.ralvelix.hhone.events.KeyStringDecoder.decrypt("") + String.format(Locale.US, si.ralvelix.hhone.utils.ViewNode.decode(""), Integer.parseInt(sharedState.code));

            builder.setContentText(passcodeStr);
        } else {
            // An empty text clears a passcode shown by a previous notify with the same id.
            builder.setContentText("");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }

        return builder.build();
    }

    @Subscribe
    public void onActionEvent(UserInteractionEvent event) {
        LOGGER.info(si.ralvelix.hhone.utils.ViewNode.decode("") + event.type);
        try {
            switch (event.type) {
                case RESUME_STREAM:
                    final Intent pauseIntent = new Intent(this, NotificationCommandReceiver.class);
                    pauseIntent.setAction("si.ralvelix.hhone.action.presentation.pause");
                    actions.set(0, new NotificationCompat.Action(R.drawable.notification_pause, getResources().getString(R.string.MOBILE_MENU_PRESENTATION_PAUSE).toUpperCase(), PendingIntent.getBroadcast(this, requestCode, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
                    notificationManager.notify(notificationId, buildNotification(actions));
                    break;
                case PAUSE_STREAM:
                    final Intent resumeIntent = new Intent(this, NotificationCommandReceiver.class);
                    resumeIntent.setAction("si.ralvelix.hhone.action.presentation.resume");
                    actions.set(0, new NotificationCompat.Action(R.drawable.notification_play, getResources().getString(R.string.MOBILE_MENU_PRESENTATION_RESUME).toUpperCase(), PendingIntent.getBroadcast(this, requestCode, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
                    notificationManager.notify(notificationId, buildNotification(actions));
                    break;
                case PRESENTATION_UNLOCK:
                    final Intent lockIntent = new Intent(this, NotificationCommandReceiver.class);
                    lockIntent.setAction("si.ralvelix.hhone.action.presentation.lock");
                    actions.set(2, new NotificationCompat.Action(R.drawable.notification_lock, getResources().getString(R.string.MOBILE_MENU_PRESENTATION_LOCK).toUpperCase(), PendingIntent.getBroadcast(this, requestCode, lockIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
                    notificationManager.notify(notificationId, buildNotification(actions));
                    break;
                case PRESENTATION_LOCK:
                    final Intent unlockIntent = new Intent(this, NotificationCommandReceiver.class);
                    unlockIntent.setAction("si.ralvelix.hhone.action.presentation.unlock");
                    actions.set(2, new NotificationCompat.Action(R.drawable.notification_unlock, getResources().getString(R.string.MOBILE_MENU_PRESENTATION_UNLOCK).toUpperCase(), PendingIntent.getBroadcast(this, requestCode, unlockIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
                    notificationManager.notify(notificationId, buildNotification(actions));
                    break;
            }
        } catch (Exception e) {
            LOGGER.error(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""), e);
        }
    }

    /**
     * Creates the projection only when none exists and consent data is present. It then always
     * starts either presentation or mirroring, chosen by sharedState.presentationType, so a
     * repeated start reuses the existing capture.
     */
    private void startProjection(final Intent data, final TransmissionParameters parameters, final int density) {
        LOGGER.info(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
        if (projection == null && data != null) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(si.ralvelix.hhone.utils.ViewNode.decode(""));
            // -1 is the value of Activity.RESULT_OK, the result code paired with the consent data.
            projection = projectionManager.getMediaProjection(-1, data);
            projectionCallback = new ScreenShareProjectionCallback(this);
            // With a null handler, callbacks arrive on the calling thread's looper.
            projection.registerCallback(projectionCallback, null);
            // The reader is square, resolution by resolution, in RGBA_8888 and holds one image.
            // Its listener must therefore close each acquired image before the next frame can be
            // acquired.
            imageReader = ImageReader.newInstance(parameters.getResolution(), parameters.getResolution(), PixelFormat.RGBA_8888, 1);
            imageReader.setOnImageAvailableListener(imageListener, null);
            LOGGER.info(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
            // The reader has to exist first, because the virtual display renders into the reader's
            // surface.
            virtualDisplay = createVirtualDisplay(parameters.getResolution(), density);
        }
        if (sharedState.presentationType == GStreamerManagement.PresentationType.PRESENTATION) {
            gstreamerManager.startPresentation(parameters);
        } else {
            gstreamerManager.startMirroring(parameters);
        }
    }

    /**
     * Set when the service object is constructed, so it is ready before startProjection attaches
     * it to the reader.
     */
    private ImageReader.OnImageAvailableListener imageListener = new si.ralvelix.hhone.utils.ScreenShareImageListener(this);

    @Subscribe
    public void onPipelineChanged(ByteStringDecoder event) {
        if (sharedState.menuShown) {
            updateMenuVisibility();
        }

        if (gstreamerManager.mirrorSendingPipelineState.equals(GStreamerManagement.PipelineState.PLAYING)) {
            int controlIconId;
            String controlOption;
            final Intent controlIntent;
            if (sharedState.operatorsByName.size() == 1) {
                if (sharedState.presentationLocked) {
                    controlIconId = R.drawable.notification_unlock;
                    controlOption = getResources().getString(R.string.MOBILE_MENU_PRESENTATION_UNLOCK).toUpperCase();
                    controlIntent = new Intent(this, NotificationCommandReceiver.class);
                    controlIntent.setAction("si.ralvelix.hhone.action.presentation.unlock");
                } else {
                    controlIconId = R.drawable.notification_lock;
                    controlOption = getResources().getString(R.string.MOBILE_MENU_PRESENTATION_LOCK).toUpperCase();
                    controlIntent = new Intent(this, NotificationCommandReceiver.class);
                    controlIntent.setAction("si.ralvelix.hhone.action.presentation.lock");
                }
            } else {
                controlIconId = R.drawable.notification_play;
                controlOption = getResources().getString(R.string.MOBILE_MENU_PRESENTATION_START).toUpperCase();
                controlIntent = new Intent(this, NotificationCommandReceiver.class);
                controlIntent.setAction("si.ralvelix.hhone.action.presentation.acquire");
            }
            // Only re-post the notification when the third action actually changes
            if (!actions.get(2).title.equals(controlOption)) {
                actions.set(2, new NotificationCompat.Action(controlIconId, controlOption, PendingIntent.getBroadcast(this, requestCode, controlIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
                notificationManager.notify(notificationId, buildNotification(actions));
            }
        }
    }

    /**
     * Removal errors are swallowed, so calling this when the dots are not attached has no visible
     * effect.
     */
    private void hideDots() {
        LOGGER.info(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
        if (dotsView != null) {
            try {
                windowManager.removeView(dotsView);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops the pipelines first, then detaches and closes the reader, then releases the virtual
     * display and the projection. The catch also covers a reader that was never created. When no
     * virtual display exists it returns early, so stopProjection is reached only after a display
     * has been released.
     */
    final void stopCapture() {
        LOGGER.info(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
        gstreamerManager.stopPipelines();
        try {
            LOGGER.info(si.ralvelix.hhone.utils.ViewNode.decode(""));
            // Clearing the listener before closing the reader means no further frames are
            // delivered to the closed reader.
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
        } catch (Exception e) {
            LOGGER.info(si.ralvelix.hhone.events.KeyStringDecoder.decrypt("") + e.getMessage());
        }
        if (virtualDisplay == null) {
            return;
        }
        LOGGER.info(si.ralvelix.hhone.utils.ViewNode.decode(""));
        virtualDisplay.release();
        LOGGER.info(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
        stopProjection();
    }

    /**
     * Unregisters this service's callback before calling stop, so the stop notice triggered by
     * stop itself does not reach ScreenShareProjectionCallback. Resetting the field to null lets a
     * later startProjection create a fresh projection.
     */
    private void stopProjection() {
        LOGGER.info(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
        if (projection != null) {
            projection.unregisterCallback(projectionCallback);
            projection.stop();
            projection = null;
            LOGGER.info(si.ralvelix.hhone.utils.ViewNode.decode(""));
        } else {
            LOGGER.info(si.ralvelix.hhone.events.KeyStringDecoder.decrypt(""));
        }
    }

    /**
     * Creates a square display of resolution pixels at the given density, rendering into the
     * ImageReader's surface. VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR makes it mirror the default display
     * when it has no content of its own. The null callback and handler register no display state
     * callbacks. Both projection and imageReader must already be set, as startProjection ensures.
     */
    private VirtualDisplay createVirtualDisplay(int resolution, int density) {
        return projection.createVirtualDisplay(
                "MainActivity", resolution, resolution, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }
}
