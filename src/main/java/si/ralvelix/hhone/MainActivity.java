/*
 * Serves as the phone-side entry activity. On creation it deletes old log files, relaunches itself
 * when the system hands back saved state, and sends TV devices to TvActivity. It then fills the
 * shared SessionState singleton with screen, font and preference settings and shows the home
 * fragment. After that it reacts to lifecycle callbacks and to events posted on the Otto-based
 * EventBus, swapping the fragment in fragment_container_body between home, room list, keyboard and
 * session player. The hasPermissions and screenCaptureGranted flags carry the permission flow
 * across onResume, onRequestPermissionsResult and onActivityResult, while screen sharing runs in
 * ScreenShareService, which this class starts and stops.
 */
package si.ralvelix.hhone;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import si.ralvelix.hhone.events.BooleanHolder;
import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.DiscoveryEvent;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.KeyStringDecoder;
import si.ralvelix.hhone.events.MenuEvent;
import si.ralvelix.hhone.events.StringHolder;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.events.UserInterfaceEvent;
import si.ralvelix.hhone.fragments.SearchViewFragment;
import si.ralvelix.hhone.fragments.SessionPlayerFragment;
import si.ralvelix.hhone.fragments.HomeFragment;
import si.ralvelix.hhone.fragments.KeyboardFragment;
import si.ralvelix.hhone.fragments.RoomListFragment;
import si.ralvelix.hhone.fragments.SettingsFragment;
import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.AppConstants;
import si.ralvelix.hhone.utils.FileUtils;
import si.ralvelix.hhone.utils.LogUtilsKt;
import si.ralvelix.hhone.utils.PrefUtils;
import si.ralvelix.hhone.utils.RoomInfo;
import si.ralvelix.hhone.utils.ScreenShareService;
import si.ralvelix.hhone.utils.SessionInfo;
import si.ralvelix.hhone.utils.TransmissionParameters;
import si.ralvelix.hhone.utils.TypefaceSpan;

/**
 * MainActivity class manages fragments and permissions, registers and listens to events
 *
 */
public class MainActivity extends AppCompatActivity {
	/**
	 * Request code for the camera and microphone request made in onResume, matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int PERMISSION_REQUEST_CODE = 0;   // Permission request
	/**
	 * Request code for the media projection consent screen, matched in onActivityResult; it must
	 * stay distinct from OVERLAY_PERMISSION_REQUEST_CODE because both arrive in the same switch.
	 */
	private static final int SCREEN_CAPTURE_REQUEST_CODE = 1000;   // Screen capture
	private static final int OVERLAY_PERMISSION_REQUEST_CODE = 1001;   // Overlay permission
	private static final String EMPTY_STRING = "";

	/**
	 * When true, the next onPause clears it and skips starting the wait-for-pipeline thread;
	 * onCreate resets it to false.
	 */
	private boolean suppressNextPause;
	/**
	 * Set when SHOW_SETTINGS arrives while the activity is not resumed; the next onResume clears
	 * it and posts SHOW_SETTINGS again so the settings fragment opens once the activity is in
	 * front.
	 */
	private boolean resumeWithInteraction = false;

	/**
	 * Both manager fields are volatile, so a value written on the main thread is visible to the
	 * runnables started here, which receive this activity.
	 */
	private volatile SessionManager sessionManager;
	volatile GStreamerManagement gstreamerManager;

	/**
	 * Becomes true once both runtime permissions are granted; it gates the camera resolution query
	 * in onResume and the call to sessionManager.connect in showHomeScreen.
	 */
	private boolean hasPermissions;
	/**
	 * Set after the media projection consent returns RESULT_OK and cleared by stopScreenShare;
	 * while it is true, startScreenShare skips the consent screen and onPause leaves video
	 * running.
	 */
	private boolean screenCaptureGranted;
	/**
	 * Indefinite Snackbar asking for permissions; onPause dismisses it, and showRoomList dismisses
	 * it once permissions are held.
	 */
	private Snackbar permissionSnackbar;
	/**
	 * The fragments below are each created once in onCreate and reused by every replace
	 * transaction, so their instance state lasts as long as the activity.
	 */
	private HomeFragment homeFragment;
	private SessionPlayerFragment presentationFragment;
	private SettingsFragment settingsFragment;

	private RoomListFragment roomListFragment;
	private KeyboardFragment keyboardFragment;
	/**
	 * Process-wide session state; onCreate points its context and activity at this instance.
	 */
	volatile SessionState appState;
	/**
	 * Most recent parameters scaled to the real display size and handed to ScreenShareService.
	 */
	TransmissionParameters transmissionParameters;

	/**
	 * True between onResume (or onActivityResult) and onPause; onRefreshEvent, showRoomList and
	 * SHOW_SETTINGS change the visible UI only while it is true.
	 */
	boolean isResumed;
	SearchViewFragment searchFragment;
	/**
	 * Set only when back leaves from the home or room list screen, and reset by each onResume.
	 */
	boolean backPressed = false;
	/**
	 * Cleared in onCreate; when true, the next onResume posts a refresh event instead of running
	 * the permission and fragment logic.
	 */
	private boolean restartPending;
	/**
	 * Makes auto-connect a one-shot per activity instance: tryAutoConnect clears it on its first
	 * call whatever the outcome.
	 */
	private boolean autoConnectPending;
	/**
	 * Registered in onCreate through registerIntentReceiver and unregistered in onDestroy when
	 * non-null.
	 */
	private BroadcastReceiver intentReceiver;
	/**
	 * Static logger assigned at the start of onCreate; any use before that point would find it
	 * null.
	 */
	public static Logger log;
	/**
	 * Null until showMenu runs; updateMenuItems dereferences it, so callers reach it only after
	 * showMenu has built a menu.
	 */
	private PopupMenu popupMenu = null;
	/**
	 * Set by showMenu; while it is true, onRefreshEvent recomputes menu item visibility.
	 */
	boolean menuShown = false;
	/**
	 * Created at most once, in onResume, when overlay drawing is not allowed; onDestroy stops the
	 * app-op watch.
	 */
	private AppOpChangeListener overlayPermissionWatcher = null;
	/**
	 * Set after checkPowerSaveMode opens the battery-optimization settings, so onResume does not
	 * send the user there again.
	 */
	private boolean powerSaveAsked = false;

	/**
	 * Builds the activity's whole startup state in a fixed order: log pruning, restart or forward
	 * checks, screen measurements, singletons, fragments, preferences, bus registration, then
	 * layout and the home screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calling getExternalFilesDir creates the app's external files directory if it is missing,
		// before the logger and the log cleanup below use it.
		getExternalFilesDir(null);
		log = LoggerFactory.getLogger(MainActivity.class);
		try {
			// Delete log files older than a week
			for (File f : FileUtils.listFiles(getExternalFilesDir(null))) {
				// Only files whose name ends with the decoded suffix are candidates, so other
				// files in the directory are never deleted.
				if (f.exists() && f.getName().endsWith(DiscoveryEvent.decode(EMPTY_STRING))) {
					Calendar cal = Calendar.getInstance();
					// The cutoff is now minus seven days: a file last modified eight days ago is
					// deleted, while one modified six days ago is kept.
					cal.add(Calendar.DAY_OF_YEAR, -7);
					Date logDate = new Date(f.lastModified());
					if (logDate.before(cal.getTime())) {
						f.delete();
					}
				}
			}
		} catch (Exception ignored) {
		}
		log.debug(String.format(KeyStringDecoder.decode(EMPTY_STRING), EMPTY_STRING, savedInstanceState));
		// A non-null Bundle means the system is recreating this activity; instead of restoring
		// fragments, it relaunches a fresh task, finishes and exits the process, so no restored
		// fragment or singleton state survives.
		if (savedInstanceState != null) {
			// Restart from scratch instead of restoring a previous state
			Intent i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
			System.exit(0);
		}

		log.info(String.format(DiscoveryEvent.decode(EMPTY_STRING), EMPTY_STRING, AppConstants.VERSION_NAME));
		log.info(String.format(KeyStringDecoder.decode(EMPTY_STRING), EMPTY_STRING, Build.VERSION.CODENAME, Build.VERSION.INCREMENTAL, Build.VERSION.RELEASE));
		log.info(String.format(DiscoveryEvent.decode(EMPTY_STRING), EMPTY_STRING, Build.MANUFACTURER, Build.MODEL));

		// Retrieve singleton instances
		appState = SessionState.getInstance();
		// Storing this activity in the singleton lets SessionState users reach the current
		// context; onCreate replaces it every time the activity is created.
		appState.context = this;
		appState.activity = this;
		// On TV devices TvActivity takes over and the process exits, so none of the mobile setup
		// below runs.
		if (FileUtils.getDeviceType() == FileUtils.DEVICE_TV) {
			log.info(String.format(KeyStringDecoder.decode(EMPTY_STRING), EMPTY_STRING));
			Intent forwardingIntent = new Intent(this, TvActivity.class);
			startActivity(forwardingIntent);
			finish();
			System.exit(0);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		// Physical size in inches is pixels divided by dots per inch; for example 1080x2340 at 400
		// dpi on both axes gives 2.7 by 5.85 inches and a diagonal of about 6.44.
		float actualHeight = metrics.heightPixels / metrics.ydpi;
		float actualWidth = metrics.widthPixels / metrics.xdpi;
		double screenDiagonal = Math.sqrt(actualWidth * actualWidth + actualHeight * actualHeight);

		registerIntentReceiver();

		// Every thread, including the worker threads this activity starts, reports uncaught
		// exceptions to CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		FileUtils.init(this);

		restartPending = false;
		suppressNextPause = false;
		screenCaptureGranted = false;
		// Arms the one-shot auto-connect that the first ROOMS_UPDATED event may trigger through
		// tryAutoConnect.
		autoConnectPending = true;

		// Keeps the display on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		appState.setMaxNameLength(getResources().getInteger(R.integer.maxDeviceNameLength));
		appState.handshakeFailed = false;
		appState.discoverPhase = AppConstants.DiscoverByIPPhase.NONE;
		// Screens under 6.5 inches count as small; the 6.44-inch example above qualifies, and
		// showHomeScreen then locks sensor portrait.
		appState.smallScreen = screenDiagonal < 6.5;

		log.info(String.format(DiscoveryEvent.decode(EMPTY_STRING), EMPTY_STRING, metrics.widthPixels, metrics.heightPixels, metrics.density, metrics.densityDpi, metrics.xdpi, metrics.ydpi));
		log.info(String.format(KeyStringDecoder.decode(EMPTY_STRING), EMPTY_STRING, screenDiagonal));

		// Set various UI-related parameters
		int longestDimension = Math.max(metrics.widthPixels, metrics.heightPixels);
		appState.infoFont = Typeface.createFromAsset(getAssets(), DiscoveryEvent.decode(EMPTY_STRING));
		appState.titleFont = Typeface.createFromAsset(getAssets(), KeyStringDecoder.decode(EMPTY_STRING));
		appState.bodyFont = Typeface.createFromAsset(getAssets(), DiscoveryEvent.decode(EMPTY_STRING));
		appState.labelFont = Typeface.createFromAsset(getAssets(), KeyStringDecoder.decode(EMPTY_STRING));
		// The menu text size is 4% of the longest side scaled by 9/16; for a longest side of 2340
		// that is 2340 × 0.5625 × 0.04 = 52.65, truncated to 52 pixels.
		appState.menuTextSize = (int) (longestDimension * 9. / 16. * 0.04);
		appState.noRoomsTextId = R.string.MOBILE_TEXT_NOROOMS;

		// Instantiate managers
		sessionManager = SessionManager.getInstance();
		// SessionManager is a static singleton that can outlive an activity instance in the same
		// process, so its flags are reset here on each creation.
		sessionManager.applicationType = SessionManager.ApplicationType.MOBILE;
		sessionManager.connected = false;
		sessionManager.stopped = false;
		hasPermissions = false;
		gstreamerManager = GStreamerManagement.getInstance(this);
		// Native setup for the pipeline manager; onDestroy pairs it with nativeFinalize.
		gstreamerManager.nativeInit();

		roomListFragment = new RoomListFragment();
		homeFragment = new HomeFragment();
		searchFragment = new SearchViewFragment();

		keyboardFragment = new KeyboardFragment();
		presentationFragment = new SessionPlayerFragment();
		settingsFragment = new SettingsFragment();

		gstreamerManager.isFrontCamera = true;

		// Read shared preferences
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Each read falls back to its second argument when the key is absent, giving the defaults
		// a first launch sees.
		appState.optionEnabledByDefault = preferences.getBoolean(EMPTY_STRING, true);
		appState.enabled = preferences.getBoolean(EMPTY_STRING, false);
		appState.secondOptionEnabledByDefault = preferences.getBoolean(EMPTY_STRING, true);
		appState.optionDisabledByDefault = preferences.getBoolean(EMPTY_STRING, false);
		appState.secondOptionDisabledByDefault = preferences.getBoolean(EMPTY_STRING, false);
		appState.thirdOptionDisabledByDefault = preferences.getBoolean(EMPTY_STRING, false);
		appState.fourthOptionDisabledByDefault = preferences.getBoolean(EMPTY_STRING, false);
		appState.autoConnectRoomCode = preferences.getString(EMPTY_STRING, EMPTY_STRING);
		appState.autoConnectEnabled = preferences.getBoolean(EMPTY_STRING, false);
		// The device name falls back to a value read from Settings.Secure when no name has been
		// stored.
		appState.setName(preferences.getString(EMPTY_STRING, Settings.Secure.getString(getContentResolver(), DiscoveryEvent.decode(EMPTY_STRING))));

		// Registration failures are swallowed; the @Subscribe methods here receive posts only
		// after this succeeds.
		try { EventBus.getBus().register(this); } catch (Exception ignored) {
		}

		// The action button runs PermissionRequestListener; onResume shows the Snackbar when the
		// platform says a rationale is due.
		permissionSnackbar = Snackbar.make(
				findViewById(android.R.id.content),
				R.string.MOBILE_TEXT_GRANTPERMISSIONS,
				Snackbar.LENGTH_INDEFINITE)
				.setAction(R.string.MOBILE_TEXT_ENABLEPERMISSIONS, new PermissionRequestListener(this));

		log.info(KeyStringDecoder.decode(EMPTY_STRING));
		// PrefUtils must be loaded before the get calls below; each call passes the current
		// appState value as the fallback.
		PrefUtils.load();
		appState.configValue = PrefUtils.get(DiscoveryEvent.decode(EMPTY_STRING), appState.configValue);
		appState.configNumber = PrefUtils.getNumber(KeyStringDecoder.decode(EMPTY_STRING), appState.configNumber);
		appState.secondConfigValue = PrefUtils.get(DiscoveryEvent.decode(EMPTY_STRING), appState.secondConfigValue);
		appState.secondConfigNumber = PrefUtils.getNumber(KeyStringDecoder.decode(EMPTY_STRING), appState.secondConfigNumber);
		log.info(DiscoveryEvent.decode(EMPTY_STRING) + appState.configValue);
		log.info(KeyStringDecoder.decode(EMPTY_STRING) + appState.configNumber);
		// The layout provides the fragment containers, so it must be set before showHomeScreen
		// commits into fragment_container_body.
		setContentView(R.layout.mobile_activity_main);
		KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityListener(this));

		// hasPermissions was set to false above, so this call only sets orientation and shows the
		// home fragment; connecting waits until onResume confirms permissions and calls
		// showHomeScreen again.
		showHomeScreen();
	}

	/**
	 * Back is handled in three tiers: first an open settings fragment, then an open menu, then the
	 * body fragment.
	 */
	@Override
	public void onBackPressed() {
		// Triggers when back button is pressed

		if (getFragmentManager().findFragmentById(R.id.fragment_container_settings) instanceof SettingsFragment) {
			// Settings live in the framework FragmentManager while the body uses the support
			// manager, so each container is looked up in its own manager.
			getFragmentManager().beginTransaction().remove(settingsFragment).commit();
		} else if (appState.menuShown) {
			// With the menu open, back only asks for the menu to hide.
			EventBus.postOnMainThread(new MenuEvent(MenuEvent.MenuEventType.HIDE_MENU));
		} else {
			Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
			// Only the home and room list screens let the default back action run, which finishes
			// the activity.
			if ((currentFragment instanceof HomeFragment) || (currentFragment instanceof RoomListFragment)) {
				backPressed = true;
				super.onBackPressed();
			} else {
				// From any other screen, such as the player or keyboard, back posts RECONNECT,
				// which leads to reconnect() and the home screen.
				EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.RECONNECT));
			}
		}
	}

	/**
	 * Runs overlay permission, power save, pending restart, deferred settings and runtime
	 * permission checks in order; the overlay and power save steps can return early and leave the
	 * rest for a later resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		log.info(KeyStringDecoder.decode(EMPTY_STRING));

		// A settings fragment left open when the activity was paused is removed on every resume.
		if (getFragmentManager().findFragmentById(R.id.fragment_container_settings) instanceof SettingsFragment) { getFragmentManager().beginTransaction().remove(settingsFragment).commit(); }

		log.info(DiscoveryEvent.decode(EMPTY_STRING));
		isResumed = true;
		backPressed = false;
		sessionManager.inBackground = false;

		try {
			// Overlay permission only exists from Android M onward, so older versions skip this
			// block.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					// Overlay permissions have not been granted
					// Setup an alert watchdog for such permissions to be granted
					if (overlayPermissionWatcher == null) {
						// The AppOpsManager watch reports later permission changes to the listener
						// created here, which is kept in overlayPermissionWatcher.
						AppOpsManager appOpsManager = (AppOpsManager) getSystemService(KeyStringDecoder.decode(EMPTY_STRING));
						if (overlayPermissionWatcher != null) {
							appOpsManager.stopWatchingMode(overlayPermissionWatcher);
						}
						overlayPermissionWatcher = new AppOpChangeListener(this, false);
						appOpsManager.startWatchingMode(DiscoveryEvent.decode(EMPTY_STRING), null, overlayPermissionWatcher);
					}
					// Until the listener reports the permission, the overlay settings screen for
					// this package opens and the rest of resume is skipped; the result comes back
					// through onActivityResult with OVERLAY_PERMISSION_REQUEST_CODE.
					if (!overlayPermissionWatcher.getPermitted()) {
						Intent localIntent = new Intent(KeyStringDecoder.decode(EMPTY_STRING), Uri.parse(DiscoveryEvent.decode(EMPTY_STRING) + getPackageName()));
						// The settings screen opens only if some activity resolves the intent; the
						// method still returns either way.
						if (localIntent.resolveActivity(getPackageManager()) != null) {
							startActivityForResult(localIntent, OVERLAY_PERMISSION_REQUEST_CODE);
						}
						return;
					}
				}
			}
		} catch (Exception e) {
			log.info(KeyStringDecoder.decode(EMPTY_STRING) + e.getMessage());
		}

		// compareTo uses enum declaration order, so any sending state declared after STOPPED hides
		// the background dots that onPause showed.
		if (gstreamerManager.mirrorSendingPipelineState.compareTo(GStreamerManagement.PipelineState.STOPPED) > 0) {
			EventBus.postOnMainThread(new MenuEvent(MenuEvent.MenuEventType.HIDE_DOTS));
		}

		// checkPowerSaveMode may itself open the battery-optimization settings; on M and later
		// resume then stops, while older versions only show a toast and carry on.
		if (!powerSaveAsked && checkPowerSaveMode()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return;
			}
			Toast.makeText(getApplicationContext(), R.string.ANDROID_POWER_SAVE_WHITE_LIST_UNDER_M_VERSION_MESSAGE, Toast.LENGTH_LONG).show();
		}

		// A pending restart is handled by posting a refresh event, which onRefreshEvent turns into
		// the right screen.
		if (restartPending) {
			log.info(DiscoveryEvent.decode(EMPTY_STRING));
			EventBus.postOnMainThread(new ByteStringDecoder());
			restartPending = false;
		} else {
			log.info(KeyStringDecoder.decode(EMPTY_STRING));
			// Reposts SHOW_SETTINGS now that isResumed is true, so the handler opens the settings
			// fragment instead of bringing the activity to front again.
			if (resumeWithInteraction) {
				resumeWithInteraction = false;
				EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.SHOW_SETTINGS));
			} else {

				// hasPermissions is re-checked until it becomes true; after that, later resumes
				// skip straight to the camera and fragment logic.
				if (!hasPermissions) {
					// Has permissions still to be checked
					// First, check for camera and microphone permissions to be granted
					if (ContextCompat.checkSelfPermission(this, DiscoveryEvent.decode(EMPTY_STRING)) == PackageManager
							.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, KeyStringDecoder.decode(EMPTY_STRING)) == PackageManager.PERMISSION_GRANTED) {
						log.info(KeyStringDecoder.decode(EMPTY_STRING));
						// Both checked permissions are granted, so the block below runs in this
						// same call.
						hasPermissions = true;
					} else {
						log.info(DiscoveryEvent.decode(EMPTY_STRING));
						// Ask for permissions

						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, KeyStringDecoder.decode(EMPTY_STRING)) || ActivityCompat
								.shouldShowRequestPermissionRationale(this, DiscoveryEvent.decode(EMPTY_STRING))) {
							log.info(KeyStringDecoder.decode(EMPTY_STRING));
							// The platform asks for a rationale, so the Snackbar is shown and its
							// action lets the user start the request.
							permissionSnackbar.show();
						} else {
							// No explanation needed, we can request the permission.
							log.info(DiscoveryEvent.decode(EMPTY_STRING));
							// The two permissions are requested in this order;
							// onRequestPermissionsResult reads grantResults[0] and grantResults[1]
							// in the same order, and hasPermissions stays false for the rest of
							// this call.
							ActivityCompat.requestPermissions(this, new String[]{KeyStringDecoder.decode(EMPTY_STRING), DiscoveryEvent.decode(EMPTY_STRING)}, PERMISSION_REQUEST_CODE);
							// The callback method gets the
							// result of the request.
						}
					}
				}

				if (hasPermissions) {
					// Use security permissions acquired initially
					log.info(DiscoveryEvent.decode(EMPTY_STRING));
					try {
						// Supported preview sizes are cached on gstreamerManager and queried once
						// per camera; an exception on the front camera skips the rear query too,
						// leaving both for a later resume.
						if (gstreamerManager.availableResolutions == null) {
							Camera mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
							gstreamerManager.availableResolutions = mCamera.getParameters().getSupportedPreviewSizes();
							mCamera.release();
						}
						if (gstreamerManager.availableResolutionsRear == null) {
							Camera mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
							gstreamerManager.availableResolutionsRear = mCamera.getParameters().getSupportedPreviewSizes();
							mCamera.release();
						}
					} catch (Exception e) {
						log.info(KeyStringDecoder.decode(EMPTY_STRING) + e.getMessage());
					}

					Fragment presentationFragmentCurrent = getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
					// While a presentation is active, the current body fragment decides what to
					// restore: the keyboard, the player, or otherwise the home screen.
					if (appState.presentationActive && (presentationFragmentCurrent instanceof KeyboardFragment)) {
						log.info(DiscoveryEvent.decode(EMPTY_STRING));
						showKeyboardFragment();
						return;
					} else if (appState.presentationActive && (presentationFragmentCurrent instanceof SessionPlayerFragment)) {

						// The player is shown directly while sending is active; otherwise a
						// refresh event lets onRefreshEvent rebuild the receiving side.
						if (!gstreamerManager.mirrorSendingPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
							log.info(KeyStringDecoder.decode(EMPTY_STRING));
							showPresentationFragment();
						} else {
							log.info(DiscoveryEvent.decode(EMPTY_STRING));
							EventBus.postOnMainThread(new ByteStringDecoder());
						}
						return;
					} else {
						log.info(KeyStringDecoder.decode(EMPTY_STRING));
						showHomeScreen();
					}
				}
			}
		}

		log.info(DiscoveryEvent.decode(EMPTY_STRING));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent credentials) {
		super.onActivityResult(requestCode, resultCode, credentials);
		// This callback arrives before onResume, so isResumed is set here to let handlers that run
		// now update the UI.
		isResumed = true;
		backPressed = false;

		switch (requestCode) {
			case SCREEN_CAPTURE_REQUEST_CODE:
				log.info(DiscoveryEvent.decode(EMPTY_STRING));
				// If consent is refused, screenCaptureGranted stays false and the next share
				// request shows the consent screen again.
				if (resultCode != Activity.RESULT_OK) {
					Toast.makeText(this, R.string.MOBILE_TEXT_PRESENTATIONPERMISSIONDENIED, Toast.LENGTH_SHORT).show();
					return;
				}
				screenCaptureGranted = true;

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

				log.info(KeyStringDecoder.decode(EMPTY_STRING) + metrics.widthPixels + DiscoveryEvent.decode(EMPTY_STRING) + metrics.heightPixels);

				// Longest and shortest sides are used instead of width and height, so a 1080x2340
				// screen yields scaledTo(2340, 1080) in either orientation.
				int longestDimension = Math.max(metrics.widthPixels, metrics.heightPixels);
				int shortestDimension = Math.min(metrics.widthPixels, metrics.heightPixels);
				transmissionParameters = appState.getTransmissionParameters().scaledTo(longestDimension, shortestDimension);
				Intent intent = new Intent(this, ScreenShareService.class);
				intent.setAction(ScreenShareService.ACTION_START);
				// The consent result Intent goes to the service as EXTRA_DATA; only this path
				// attaches it, while startScreenShare's already-granted path sends parameters and
				// density only.
				intent.putExtra(ScreenShareService.EXTRA_DATA, credentials);
				intent.putExtra(ScreenShareService.EXTRA_PARAMETERS, transmissionParameters);
				intent.putExtra(ScreenShareService.EXTRA_DENSITY, metrics.densityDpi);
				// Started as a foreground service through ContextCompat, which picks the right
				// start call for the running API level.
				ContextCompat.startForegroundService(this, intent);
				return;
			// Returning from the overlay settings screen only shows a toast if the permission is
			// still missing; the next onResume opens the settings screen again.
			case OVERLAY_PERMISSION_REQUEST_CODE:
				// User returned from grant or not permissions page
				log.info(KeyStringDecoder.decode(EMPTY_STRING));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(this)) {
						// Both Settings.canDrawOverlays and the watcher's own flag must report no
						// permission before the toast appears.
						if (!overlayPermissionWatcher.getPermitted()) {
							Toast.makeText(this, R.string.MOBILE_TEXT_GRANTPERMISSIONS, Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		log.info(KeyStringDecoder.decode(EMPTY_STRING));
		// Flushes pending file output before the activity might be stopped.
		FileUtils.flush();
		if (permissionSnackbar.isShown()) {
			log.info(DiscoveryEvent.decode(EMPTY_STRING));
			permissionSnackbar.dismiss();
		}
		// Mirrors onResume: while sending continues in the background, the dots indicator is
		// shown.
		if (gstreamerManager.mirrorSendingPipelineState.compareTo(GStreamerManagement.PipelineState.STOPPED) > 0) {
			EventBus.postOnMainThread(new MenuEvent(MenuEvent.MenuEventType.SHOW_DOTS));
		}
		isResumed = false;
		sessionManager.inBackground = true;

		// Video keeps running while screen capture is granted, but the camera is released on every
		// pause.
		if (!screenCaptureGranted) {gstreamerManager.stopVideo();}
		gstreamerManager.releaseCamera();

		// Unless one pause is suppressed, an active presentation with sending stopped gets a
		// WaitPipelineRunnable thread.
		if (suppressNextPause) {
			log.info(KeyStringDecoder.decode(EMPTY_STRING));
			suppressNextPause = false;
		} else {
			// Checked only on the non-suppressed path, so a suppressed pause never starts the wait
			// thread.
			if (appState.presentationActive && gstreamerManager.mirrorSendingPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
				Thread waitPipelineThread = new Thread(new WaitPipelineRunnable(this));
				waitPipelineThread.start();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		log.info(DiscoveryEvent.decode(EMPTY_STRING));
		// Any soft keyboard open on the focused view is hidden whenever the platform delivers a
		// configuration change to this activity.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(KeyStringDecoder.decode(EMPTY_STRING));
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			} else {log.warn(DiscoveryEvent.decode(EMPTY_STRING));}
		}
	}

	/**
	 * Tears down in order: receivers and bus, app-op watch, media pipeline and native state, then
	 * the remote session.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		log.info(DiscoveryEvent.decode(EMPTY_STRING));
		// The receiver field is set in onCreate, so it is normally non-null here; the check guards
		// unregistering when it is not.
		if (intentReceiver != null) {
			log.debug(KeyStringDecoder.decode(EMPTY_STRING));
			unregisterReceiver(intentReceiver);
		}
		// Unregister bus
		try { EventBus.getBus().unregister(this); } catch (Exception ignored) {
		}
		// The watcher exists only if onResume found overlay drawing disallowed.
		if (overlayPermissionWatcher != null) {
			getSystemService(AppOpsManager.class).stopWatchingMode(overlayPermissionWatcher);
		}

		// Marking the session as in background comes before the pipeline teardown below.
		sessionManager.inBackground = true;

		// Clean up the source handling
		gstreamerManager.cleanupSources();

		// Stop stream
		gstreamerManager.stopVideo();
		// Camera release follows stopVideo, and nativeFinalize runs last, after all pipeline
		// calls.
		gstreamerManager.releaseCamera();

		log.info(DiscoveryEvent.decode(EMPTY_STRING));
		gstreamerManager.nativeFinalize();

		// Try to close the WAMP connection
		if (appState.wampClient != null) {
			// Closes the session locally, then issues one remote call whose reply or error is
			// observed on appState.scheduler; a failure to start the call is logged as a warning.
			try {
				log.info(KeyStringDecoder.decode(EMPTY_STRING));

				sessionManager.closeSession();

				// CloseReplyAction handles the reply and WarnOnError handles a failed call.
				appState.wampClient.call(DiscoveryEvent.decode(EMPTY_STRING)).observeOn(appState.scheduler).subscribe(new CloseReplyAction(this), new WarnOnError(this));
			} catch (Exception e) {
				log.warn(KeyStringDecoder.decode(EMPTY_STRING) + e.getMessage());
			}
		}
	}

	/**
	 * Handle the result of our permission request
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A cancelled request arrives with empty arrays, which the length check filters out before
		// the indexes are read.
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager
						.PERMISSION_GRANTED) {
					// Both cameras are queried in one try block, so an exception on the front
					// camera leaves the rear sizes unset.
					try {
						Camera mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
						gstreamerManager.availableResolutions = mCamera.getParameters().getSupportedPreviewSizes();
						mCamera.release();
						mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
						gstreamerManager.availableResolutionsRear = mCamera.getParameters().getSupportedPreviewSizes();
						mCamera.release();
					} catch (Exception e) {
						log.info(DiscoveryEvent.decode(EMPTY_STRING) + e.getMessage());
					}

					// hasPermissions is now true; onResume, which runs again after the permission
					// dialog closes, then takes its granted branch and connects through
					// showHomeScreen.
					hasPermissions = true;
					log.info(KeyStringDecoder.decode(EMPTY_STRING));
				} else {
					// Permission denied
					log.info(DiscoveryEvent.decode(EMPTY_STRING));
				}
			}
		}
	}

	@Subscribe
	public void onStatusEvent(final StringHolder statusEvent) {
		log.info(KeyStringDecoder.decode(EMPTY_STRING) + statusEvent.value);
		String status = statusEvent.value;
		// Each branch compares the hash first as a cheap filter and confirms with equals, so only
		// the two matching statuses start a thread; any other status is logged and ignored.
		int hashCode = status.hashCode();
		if (hashCode == 1170766528 && status.equals(EMPTY_STRING)) {
			log.info(DiscoveryEvent.decode(EMPTY_STRING));
			// Connection checking runs on its own thread so the bus delivery thread is not
			// blocked.
			Thread checkConnectionThread = new Thread(new CheckConnectionRunnable(this));
			checkConnectionThread.start();
		} else if (hashCode == 371020433 && status.equals(EMPTY_STRING)) {
			log.info(KeyStringDecoder.decode(EMPTY_STRING));

			// Reconnection also runs on a separate thread.
			Thread reconnectThread = new Thread(new ReconnectRunnable(this));
			reconnectThread.start();
		}
	}

	/**
	 * Handle refresh event
	 *
	 * @param event The refresh event to be handled
	 */
	@Subscribe
	public void onRefreshEvent(ByteStringDecoder event) {
		// Rebuilds pipeline and UI state from appState after any change; all work sits in one try
		// block, so a failure is logged and never thrown back to the bus.
		log.info(DiscoveryEvent.decode(EMPTY_STRING));

		// Determine UI state: either showing presentation or choices
		try {
			// Video that is still playing after the camera was disabled is stopped here.
			if (!appState.cameraEnabled && gstreamerManager.videoPipelineState.equals(GStreamerManagement.PipelineState.PLAYING)) {
				// If video is flowing but shouldn't, stop it
				log.info(KeyStringDecoder.decode(EMPTY_STRING));
				gstreamerManager.stopVideo();
			}

			// Adjust timeout
			if (!appState.receivingOperator.equals(EMPTY_STRING) && appState.operatorsByName.containsKey(appState.receivingOperator) && appState.receivingSecure != appState.operatorsByName
					.get(appState.receivingOperator).secure && !gstreamerManager.mirrorReceivingPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
				// When the receiving operator's secure flag no longer matches
				// appState.receivingSecure and receiving is running, a secure source sets the
				// receive watchdog to 0 and a non-secure source restores DEFAULT_WATCHDOG_SECONDS.
				if (appState.operatorsByName.get(appState.receivingOperator).secure) {
					log.info(DiscoveryEvent.decode(EMPTY_STRING));
					gstreamerManager.nativeSetWatchdogTimeout(GStreamerManagement.RECEIVE_PIPELINE, 0);
				} else {
					log.info(KeyStringDecoder.decode(EMPTY_STRING));
					gstreamerManager.nativeSetWatchdogTimeout(GStreamerManagement.RECEIVE_PIPELINE, GStreamerManagement.DEFAULT_WATCHDOG_SECONDS);
				}
			}

			// Check if I was the sender and I was leaving
			if (!appState.operatorsByName.containsKey(appState.currentOperator) && !gstreamerManager.mirrorSendingPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
				log.info(DiscoveryEvent.decode(EMPTY_STRING));
				EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.STOP_SCREEN_SHARE));
			}

			// The pipeline adjustments above always run, but fragment and menu changes only happen
			// while the activity is resumed.
			if (isResumed) {
				log.info(KeyStringDecoder.decode(EMPTY_STRING));
				if (menuShown) { updateMenuItems(); }

				Fragment presentationFragmentCurrent = getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
				if (presentationFragmentCurrent instanceof SessionPlayerFragment) {
					log.info(DiscoveryEvent.decode(EMPTY_STRING));
					// A receiving operator that has left operatorsByName stops the receive
					// pipeline on a StopRunnable thread.
					if (!appState.receivingOperator.equals(EMPTY_STRING) && !appState.operatorsByName.containsKey(appState.receivingOperator)) {
						Thread stopPipelineThread = new Thread(new StopRunnable(this));
						stopPipelineThread.start();
					}

					// A new source is chosen only when receiving is stopped, this device is not an
					// operator, and at least one operator exists.
					if (gstreamerManager.mirrorReceivingPipelineState.equals(GStreamerManagement.PipelineState.STOPPED) && !appState
							.operatorsByName.containsKey(appState.currentOperator) && appState.operatorsByName.size() > 0) {
						SessionInfo receiveOperator = null;
						// The current receiving operator is kept while it is still listed;
						// otherwise the other operators are searched.
						if (!appState.receivingOperator.equals(EMPTY_STRING) && appState.operatorsByName.containsKey(appState.receivingOperator)) {
							receiveOperator = appState.operatorsByName.get(appState.receivingOperator);
						} else {
							// Because the search starts at 1000, only ports below 1000 can win;
							// with ports 12 and 7, the operator on port 7 is chosen.
							int leastPriority = 1000;
							// Need to choose among those available and not me
							for (SessionInfo operator : appState.operatorsByName.values()) {
								if (!appState.isCurrentOperator(operator.label)) {
									// Look for the available presentation with lowest port (higher priority)
									if (operator.port < leastPriority) {
										leastPriority = operator.port;
										receiveOperator = operator;
									}
								}
							}
						}
						// Disabled candidates are ignored; a secure candidate is recorded as
						// receivingOperator, but the mirror restart thread starts only for a
						// non-secure one.
						if (receiveOperator != null && receiveOperator.enabled) {
							appState.receivingOperator = receiveOperator.label;
							if (!receiveOperator.secure) {
								Thread mirrorRestartThread = new Thread(new MainMirrorRestartTask(this));
								mirrorRestartThread.start();
							}
						}
					}

					// If either the server or the room connection is down, a MainDisconnectTask
					// thread starts, and the player is still shown below.
					if (!(appState.serverConnected && appState.roomConnected)) {
						Thread disconnectThread = new Thread(new MainDisconnectTask(this));
						disconnectThread.start();
					}
					showPresentationFragment();
				} else {
					// Not showing a presentation yet
					if (appState.presentationActive) {
						// With a presentation active but the player not visible, the player is
						// shown and another refresh is posted so the player branch above runs on
						// the next pass; while reconnecting nothing changes.
						log.info(KeyStringDecoder.decode(EMPTY_STRING));
						if (!sessionManager.reconnecting) {
							// Was not asked to reconnect
							log.info(DiscoveryEvent.decode(EMPTY_STRING));
							showPresentationFragment();
							EventBus.postOnMainThread(new ByteStringDecoder());
						} else {
							log.info(KeyStringDecoder.decode(EMPTY_STRING));
						}
					} else {
						log.info(DiscoveryEvent.decode(EMPTY_STRING));
						// With no presentation the room list replaces any body fragment except
						// home; showRoomList applies its own resumed, presentation and suppression
						// checks.
						if (!(presentationFragmentCurrent instanceof HomeFragment)) {showRoomList();}
					}
				}

				// An open settings fragment is refreshed so it reflects the new state.
				if (getFragmentManager().findFragmentById(R.id.fragment_container_settings) instanceof SettingsFragment) { settingsFragment.refresh(); }
			}
			log.info(KeyStringDecoder.decode(EMPTY_STRING));
		} catch (Exception e) {
			log.error(DiscoveryEvent.decode(EMPTY_STRING), e);
		}
	}

	/**
	 * Respond to user interface actions in terms of selecting items and the like
	 *
	 * @param uiEvent The event describing the UI event
	 */
	@Subscribe
	public void onUserInterfaceEvent(UserInterfaceEvent uiEvent) {
		// Dispatches UI events; each case either swaps the body fragment or shows feedback.
		switch (uiEvent.type) {
			case ROOMS_UPDATED:
				log.info(KeyStringDecoder.decode(EMPTY_STRING));
				// A successful auto-connect replaces showing the room list, and that can happen
				// only on the first ROOMS_UPDATED because tryAutoConnect is one-shot.
				if (!tryAutoConnect()) {showRoomList();}
				break;
			case SHOW_KEYBOARD:
				log.info(DiscoveryEvent.decode(EMPTY_STRING));
				showKeyboardFragment();
				break;
			case CLOSE_CONNECTION:
				// When the keyboard is showing or the connect was started by hand,
				// keyboardRequested is set and manualConnect cleared before appState.wampClient is
				// closed.
				Fragment presentationFragmentCurrent = getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
				if ((presentationFragmentCurrent instanceof KeyboardFragment) || appState.manualConnect) {
					sessionManager.keyboardRequested = true;
					appState.manualConnect = false;
				}
				log.info(KeyStringDecoder.decode(EMPTY_STRING));

				// Disconnect current PoP if present
				appState.wampClient.close();

				// After closing, the keyboard fragment is shown unless it is already in the body
				// container.
				if (!(presentationFragmentCurrent instanceof KeyboardFragment)) { showKeyboardFragment(); }
				break;

			// The toast text and length both come from the event.
			case SHOW_TOAST:
				Toast.makeText(this, uiEvent.message, uiEvent.duration).show();
		}

	}

	/**
	 * Update the contents of the main menu when it is shown
	 */
	private void updateMenuItems() {
		// Update the menu depending on whether the presentation is on or not
		Menu menu = popupMenu.getMenu();
		// Restyles each title with appState.infoFont at appState.menuTextSize, then sets
		// visibility from presentation, operator, lock and pipeline state; callers must have
		// created popupMenu through showMenu first.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);

			// Set up the font for the menu item based on its title
			SpannableString s = new SpannableString(item.getTitle());
			// INCLUSIVE_INCLUSIVE spans cover the whole title from index 0 to its length.
			s.setSpan(new TypefaceSpan(EMPTY_STRING, appState.infoFont), 0, s.length(),
					  Spannable.SPAN_INCLUSIVE_INCLUSIVE
			);
			// Update text size to reflect screen size
			s.setSpan(new AbsoluteSizeSpan(appState.menuTextSize), 0, s.length(), Spannable
					  .SPAN_INCLUSIVE_INCLUSIVE);
			item.setTitle(s);

			// Activate or de-activate based on context
			switch (item.getItemId()) {
				case R.id.menu_camera_add:
					// Other devices' cameras are cameraCount minus one when our own is counted;
					// with cameraCount 3, ownCameraCounted true and maxCameras 3, that gives 2 <
					// 3, so add shows if our video is stopped.
					if (appState.presentationActive && appState.cameraEnabled && appState.cameraCount - (appState
							.ownCameraCounted ? 1 : 0) < appState.maxCameras && gstreamerManager.videoPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
					break;
				case R.id.menu_camera_remove:
					// Remove shows only while our video pipeline is not STOPPED, so add and remove
					// are never both visible.
					if (appState.presentationActive && appState.cameraEnabled && !gstreamerManager.videoPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
					break;
				case R.id.menu_disconnect:
					if (appState.presentationActive) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
					break;
				case R.id.menu_presentation_acquire:
					// Acquire shows while the presentation is unlocked and either this device is
					// not an operator or others share with it; a sole operator does not see it.
					if (appState.presentationActive && !appState.presentationLocked && (!appState.operatorsByName
							.containsKey(appState.currentOperator) || (appState
							.operatorsByName.containsKey(appState.currentOperator) && appState.operatorsByName.size() > 1))) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
					break;
				case R.id.menu_presentation_add:
					// Add needs at least one existing operator and room below maxOperators; with
					// maxOperators 2 and one operator listed, it shows for a non-operator.
					if (appState.presentationActive && !appState.operatorsByName.containsKey(appState.currentOperator) && appState.operatorsByName
							.size() >= 1 && appState.operatorsByName.size() < appState.maxOperators && !appState.presentationLocked) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
					break;
				case R.id.menu_presentation_lock:
					// Lock and unlock apply only when this device is the sole operator, and the
					// current lock state picks which one shows.
					if (appState.presentationActive && appState.operatorsByName.containsKey(appState.currentOperator) && (appState.operatorsByName
							.size() == 1) && !appState.presentationLocked) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
					break;
				case R.id.menu_presentation_pause:
					// Pause and resume depend on the secure flag of this device's operator entry,
					// so an operator sees exactly one of the two.
					if (appState.presentationActive && appState.operatorsByName.containsKey(appState.currentOperator) && !appState
							.operatorsByName.get(appState.currentOperator).secure) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
					break;
				case R.id.menu_presentation_release:
					// Release shows whenever this device is listed as an operator.
					if (appState.presentationActive && appState.operatorsByName.containsKey(appState.currentOperator)) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
					break;
				case R.id.menu_presentation_resume:
					if (appState.presentationActive && appState.operatorsByName.containsKey(appState.currentOperator) && appState.operatorsByName
							.get(appState.currentOperator).secure) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
					break;
				case R.id.menu_presentation_unlock:
					if (appState.presentationActive && appState.operatorsByName.containsKey(appState.currentOperator) && (appState.operatorsByName
							.size() == 1) && appState.presentationLocked) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
					break;
				// Settings is visible in every state.
				case R.id.menu_settings:
					// Menu is always present
					item.setVisible(true);
					break;
			}
		}
	}

	/**
	 * Starts the activity described by the decoded action and category
	 *
	 * @param openIntent The event requesting the activity
	 */
	@Subscribe
	public void onOpenIntentEvent(KeyStringDecoder openIntent) {
		// The event object only triggers the call; the intent's action and category both come from
		// the decoder helpers.
		log.info(DiscoveryEvent.decode(EMPTY_STRING));
		Intent intent = new Intent(KeyStringDecoder.decode(EMPTY_STRING));
		intent.addCategory(DiscoveryEvent.decode(EMPTY_STRING));
		startActivity(intent);
	}

	/**
	 * Respond to user interaction actions
	 *
	 * @param userInteraction The event describing the user interaction event
	 */
	@Subscribe
	public void onUserInteractionEvent(UserInteractionEvent userInteraction) {

		// Routes user actions to the session, pipeline or screen share; every case runs inside one
		// try block, so an exception is logged and not rethrown to the bus.
		log.info(KeyStringDecoder.decode(EMPTY_STRING) + userInteraction.type);

		try {
			switch (userInteraction.type) {
				case ACQUIRE_PRESENTATION:
					log.info(KeyStringDecoder.decode(EMPTY_STRING));

					sessionManager.acquirePresentation();

					break;
				// DISCONNECT and RELEASE_PRESENTATION both end in releasePresentation.
				case DISCONNECT:
					log.info(KeyStringDecoder.decode(EMPTY_STRING));

					sessionManager.releasePresentation();

					break;
				case RELEASE_PRESENTATION:
					log.info(DiscoveryEvent.decode(EMPTY_STRING));

					sessionManager.releasePresentation();

					break;
				case PAUSE_STREAM:
					log.info(KeyStringDecoder.decode(EMPTY_STRING));

					gstreamerManager.setStreamPaused(true);

					break;
				// When the activity is not resumed, REORDER_TO_FRONT with startActivityIfNeeded
				// brings the existing instance forward before reconnect runs.
				case RECONNECT:
					log.info(DiscoveryEvent.decode(EMPTY_STRING));
					if (!isResumed) {
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivityIfNeeded(i, 0);
					}

					reconnect();
					break;
				case BRING_TO_FRONT:
					log.info(DiscoveryEvent.decode(EMPTY_STRING));
					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityIfNeeded(i, 0);

					break;
				// presentationType is set first because startScreenShare reads it to decide
				// whether the power-save check applies.
				case SHARE_SCREEN:
					log.info(KeyStringDecoder.decode(EMPTY_STRING));
					appState.presentationType = GStreamerManagement.PresentationType.SCREEN;
					startScreenShare();

					break;
				case SHARE_SCREEN_WITH_AUDIO:
					log.info(DiscoveryEvent.decode(EMPTY_STRING));
					appState.presentationType = GStreamerManagement.PresentationType.SCREEN_WITH_AUDIO;
					startScreenShare();

					break;
				// All three cases fall through to stopScreenShare.
				case SESSION_ENDED:
				case PIPELINE_TIMEOUT:
				case STOP_SCREEN_SHARE:
					log.info(KeyStringDecoder.decode(EMPTY_STRING));
					stopScreenShare();

					break;
				case RESUME_STREAM:
					log.info(DiscoveryEvent.decode(EMPTY_STRING));
					gstreamerManager.setStreamPaused(false);

					break;
				case SHOW_SETTINGS:
					// While resumed, the settings fragment is added unless it is already shown,
					// which only logs a warning.
					if (isResumed) {
						if (!(getFragmentManager().findFragmentById(R.id.fragment_container_settings) instanceof SettingsFragment)) {
							hideKeyboard();
							getFragmentManager().beginTransaction().replace(R.id.fragment_container_settings, settingsFragment).commit();
						} else {
							log.warn(DiscoveryEvent.decode(EMPTY_STRING));
						}
					} else {
						// While in the background, the activity is brought to front and
						// resumeWithInteraction defers the settings to the next onResume.
						Intent frontIntent = new Intent(getApplicationContext(), MainActivity.class);
						frontIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivityIfNeeded(frontIntent, 0);
						resumeWithInteraction = true;
					}
					break;
				case STOP_MIRROR:
					// Mirror sending is stopped only if its pipeline is not already STOPPED.
					if (!gstreamerManager.mirrorSendingPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {gstreamerManager.stopMirrorSending();}
					break;
			}
		} catch (Exception e) {
			log.error(KeyStringDecoder.decode(EMPTY_STRING), e);
		}
	}

	/**
	 * Called when connect button is pressed
	 *
	 * @param v The view object where the event originates from
	 */
	public void connectToRoom(View v) {
		// View is assumed to be a button whose parent holds a roomName field set up with the corresponding name
		TextView roomNameElement = ((ViewGroup) v.getParent()).findViewById(R.id.roomName);
		// Used as a layout click handler: the sibling roomName view's tag holds the key passed to
		// connectToRoom, and a missing view or tag is only logged.
		if (roomNameElement != null) {
			Object holderCode = roomNameElement.getTag();
			if (holderCode != null) {
				searchFragment.collapse();
				// manualConnect marks the connect as user-started, which a later CLOSE_CONNECTION
				// uses to request the keyboard.
				appState.manualConnect = true;
				sessionManager.connectToRoom(holderCode.toString());
			} else {
				log.warn(KeyStringDecoder.decode(EMPTY_STRING));
			}
		} else {
			log.warn(DiscoveryEvent.decode(EMPTY_STRING));
		}
	}

	/**
	 * Shows the main menu of the app
	 */
	public void showMenu(View v) {
		// A new PopupMenu is built on every call, anchored on the tapped view; visibility is
		// computed before show so the first display is already correct.
		popupMenu = new PopupMenu(this, v);
		popupMenu.inflate(R.menu.mobile_menu_main);
		popupMenu.setOnMenuItemClickListener(new MainMenuClickListener(this));
		popupMenu.setOnDismissListener(new MenuDismissListener(this));
		updateMenuItems();
		// Setting menuShown lets onRefreshEvent update items while the menu stays open.
		menuShown = true;
		popupMenu.show();
	}

	@Subscribe
	public void onSettingChangedEvent(BooleanHolder event) {
		// The event flag is copied directly into appState.handshakeFailed.
		log.info(DiscoveryEvent.decode(EMPTY_STRING) + event.flag);
		appState.handshakeFailed = event.flag;
	}

	/**
	 * Called when retry pressed
	 */
	public void retryReceivingPresentation(View v) {
		log.info(KeyStringDecoder.decode(EMPTY_STRING));
	}

	@Subscribe
	public void onDiscoveryEvent(DiscoveryEvent discoveryEvent) {
		// Only ROOMS_CHANGED is acted on, and any exception from showRoomList is swallowed.
		try {
			if (discoveryEvent.type == DiscoveryEvent.DiscoveryEventType.ROOMS_CHANGED) {
				showRoomList();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Shows the list of available rooms/peers
	 */
	private void showRoomList() {
		// Suppress showing rooms if not resumed
		if (isResumed && !appState.presentationActive && !appState.roomListSuppressed) {
			// Nothing happens unless resumed, with no active presentation and the room list not
			// suppressed; the permission Snackbar is dismissed once permissions are held.
			if (hasPermissions && permissionSnackbar.isShown()) {permissionSnackbar.dismiss();}

			// roomsLock is held while the list is swapped in or refreshed and home is refreshed,
			// and the finally block releases it even if a transaction throws.
			sessionManager.roomsLock.lock();
			try {
				Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
				// The fragment is replaced only when not already shown; otherwise its contents are
				// refreshed in place.
				if (!(currentFragment instanceof RoomListFragment)) {
					hideKeyboard();
					getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_body, roomListFragment).commit();
				} else {
					roomListFragment.refresh();
				}
				// Update home screen
				homeFragment.refresh();
			} finally {sessionManager.roomsLock.unlock();}
		}
	}

	/**
	 * Toggles a star on a room, keyed by the tag of the sibling roomName view in
	 * appState.lastSeenByName.
	 */
	public void changeStarState(View v) {
		TextView roomNameElement = ((ViewGroup) v.getParent()).findViewById(R.id.roomName);
		// A present key is removed and only the list refreshes; a new key stores the current time
		// and also posts ROOMS_UPDATED, which may auto-connect or redisplay the list.
		if (appState.lastSeenByName.containsKey(roomNameElement.getTag().toString())) {
			// Item was marked
			appState.lastSeenByName.remove(roomNameElement.getTag().toString());
		} else {
			//Item was not marked
			appState.lastSeenByName.put(roomNameElement.getTag().toString(), Calendar.getInstance().getTime());
			EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.ROOMS_UPDATED));
		}
		roomListFragment.refresh();
	}

	/**
	 * Checks if we're in battery/power save mode
	 *
	 * @return True if we're in save mode, false otherwise
	 */
	private boolean checkPowerSaveMode() {
		// Returns true when power saving blocks the app: no PowerManager, power save before M, or
		// power save on M and later without a battery-optimization exemption; in that last case it
		// also opens the exemption settings for this package and sets powerSaveAsked.
		PowerManager powerManager = (PowerManager) this.getSystemService(DiscoveryEvent.decode(EMPTY_STRING));
		if (powerManager == null) {
			log.error(KeyStringDecoder.decode(EMPTY_STRING));
			return true;
		}
		// Outside power save mode the result is always false.
		if (powerManager.isPowerSaveMode()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// An exempt package returns false even in power save mode.
				if (powerManager.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName())) {
					return false;
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						Intent intent = new Intent(DiscoveryEvent.decode(EMPTY_STRING));
						intent.setData(Uri.parse(String.format(KeyStringDecoder.decode(EMPTY_STRING), getApplicationContext().getPackageName())));
						startActivity(intent);
						powerSaveAsked = true;
					}
					return true;
				}
			} else {
				return true;
			}
		} else {return false;}
	}

	/**
	 * Reconnects to the server
	 */
	private void reconnect() {
		log.info(KeyStringDecoder.decode(EMPTY_STRING));
		// reconnecting is set first so onRefreshEvent does not bring the player back while
		// teardown runs.
		sessionManager.reconnecting = true;

		// Go to home screen
		try { showHomeScreen(); } catch (Exception e) {
			log.info(DiscoveryEvent.decode(EMPTY_STRING) + e.getMessage());
		}

		// Camera choice goes back to the front camera, as in onCreate.
		gstreamerManager.isFrontCamera = true;
		// Stop screen sharing if presenting
		try {
			// An active share is stopped before video and camera are released; the session is then
			// closed and one remote call goes out, whose reply MainCloseReplyAction or
			// MainErrorLogAction handles on appState.scheduler.
			if (!gstreamerManager.mirrorSendingPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) { stopScreenShare(); }
			//Release
			gstreamerManager.stopVideo();
			gstreamerManager.releaseCamera();

			// Try to close the WAMP connection
			sessionManager.closeSession();

			log.info(KeyStringDecoder.decode(EMPTY_STRING));

			appState.wampClient.call(DiscoveryEvent.decode(EMPTY_STRING)).observeOn(appState.scheduler).subscribe(new MainCloseReplyAction(this), new MainErrorLogAction(this));
		} catch (Exception e) {
			log.info(KeyStringDecoder.decode(EMPTY_STRING) + e.getMessage());
		}
	}

	/**
	 * Triggers the screen sharing service start to match permissions
	 */
	private void startScreenShare() {
		// Starts sharing the screen: power save can block it, and otherwise it either asks for
		// capture consent or starts ScreenShareService directly.
		log.info(DiscoveryEvent.decode(EMPTY_STRING));
		// For both screen types, the share is refused with a toast when checkPowerSaveMode reports
		// a block; the message depends on whether the API level is below M.
		if ((appState.presentationType == GStreamerManagement.PresentationType.SCREEN || appState.presentationType == GStreamerManagement
				.PresentationType.SCREEN_WITH_AUDIO)) {
			if (checkPowerSaveMode()) {
				int message = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? R.string.ANDROID_POWER_SAVE_WHITE_LIST_NOT_GRANTED_UNDER_M_VERSION_MESSAGE
						: R.string.ANDROID_POWER_SAVE_WHITE_LIST_NOT_GRANTED_MESSAGE;
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Without prior consent, the system capture screen opens and onActivityResult starts the
		// service with its result.
		if (!screenCaptureGranted) {
			// Need to grant permission for screen capture
			log.info(KeyStringDecoder.decode(EMPTY_STRING));

			MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(DiscoveryEvent.decode(EMPTY_STRING));

			startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST_CODE);
		} else {
			// With consent already given, the service starts with scaled parameters and density
			// only, computed from the longest and shortest sides as in onActivityResult.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

			log.info(KeyStringDecoder.decode(EMPTY_STRING) + metrics.widthPixels + DiscoveryEvent.decode(EMPTY_STRING) + metrics.heightPixels);

			int longestDimension = Math.max(metrics.widthPixels, metrics.heightPixels);
			int shortestDimension = Math.min(metrics.widthPixels, metrics.heightPixels);
			transmissionParameters = appState.getTransmissionParameters().scaledTo(longestDimension, shortestDimension);
			Intent intent = new Intent(this, ScreenShareService.class);
			intent.setAction(ScreenShareService.ACTION_START);
			intent.putExtra(ScreenShareService.EXTRA_PARAMETERS, transmissionParameters);
			intent.putExtra(ScreenShareService.EXTRA_DENSITY, metrics.densityDpi);
			ContextCompat.startForegroundService(this, intent);
		}

	}

	/**
	 * Shows the main menu screen
	 */
	private void showHomeScreen() {
		// Clearing roomListSuppressed lets showRoomList act again after the home screen is shown.
		appState.roomListSuppressed = false;

		// Portrait on small screens, any orientation otherwise
		if (appState.smallScreen) {
			// Orientation is requested only when it differs, since each request can restart or
			// reconfigure the activity.
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);}
		} else {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);}
		}

		Fragment presentationFragmentCurrent = getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
		// The home fragment replaces the body only when it is not already there, and the soft
		// keyboard is hidden first.
		if (!(presentationFragmentCurrent instanceof HomeFragment)) {
			hideKeyboard();

			// Replace a fragment to show the main screen
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_body, homeFragment).commit();
		}

		// connectionLock covers the connected check and the connect call, so other holders of the
		// lock cannot interleave with them.
		SessionManager.connectionLock.lock();
		// Try to connect to PoP if necessary
		if (!sessionManager.connected && hasPermissions && !appState.presentationActive) {
			// Connecting needs all three conditions: not connected, permissions held, and no
			// active presentation.
			log.info(DiscoveryEvent.decode(EMPTY_STRING));
			sessionManager.connect();
		} else if (!appState.presentationActive) {
			// Without a presentation but already connected or still lacking permissions, the
			// session is only marked as in the foreground.
			sessionManager.inBackground = false;
			log.info(KeyStringDecoder.decode(EMPTY_STRING));
		} else {
			log.info(DiscoveryEvent.decode(EMPTY_STRING));
		}
		SessionManager.connectionLock.unlock();

	}

	private void hideKeyboard() {
		// Without a focused view there is nothing to hide; otherwise the soft keyboard is hidden
		// from that view's window.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(DiscoveryEvent.decode(EMPTY_STRING));
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			} else {log.warn(KeyStringDecoder.decode(EMPTY_STRING));}
		}
	}

	/**
	 * Stops a previously set up screen share
	 */
	final void stopScreenShare() {
		log.info(KeyStringDecoder.decode(EMPTY_STRING));
		// Stopping the service ends capture, and clearing screenCaptureGranted makes the next
		// share ask for consent again.
		stopService(new Intent(this, ScreenShareService.class));
		screenCaptureGranted = false;
		// When stopped from the background, the existing activity is brought to front.
		if (!isResumed) {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityIfNeeded(i, 0);
		}
	}

	/**
	 * Try to auto connect to stored room (if the feature is enabled)
	 *
	 * @return True if an autoconnection was triggered, false if nothing was done
	 */
	public boolean tryAutoConnect() {
		KeyStringDecoder.decode(EMPTY_STRING);
		// The pending flag is cleared before any check, so a stored code that is disabled, not
		// eight characters long or not found is never retried in this activity instance.
		if (autoConnectPending) {
			autoConnectPending = false;

			// Only an eight-character code is searched for; a seven-character code returns false
			// straight away.
			if (appState.autoConnectEnabled && (appState.autoConnectRoomCode.length() == 8)) {
				// Try to automatically connect to room
				String urlToReach = null;
				// Check room details based on stored room identifier
				sessionManager.roomsLock.lock();
				// The rooms map is scanned under roomsLock until the first RoomInfo whose code
				// matches, and that entry's key becomes the connect target.
				try {
					Iterator<Map.Entry<String, RoomInfo>> iterator = sessionManager.rooms.entrySet().iterator();
					while (urlToReach == null && iterator.hasNext()) {
						Map.Entry<String, RoomInfo> roomDetails = iterator.next();
						if (roomDetails.getValue().code.equals(appState.autoConnectRoomCode)) {
							urlToReach = roomDetails.getKey();
						}
					}
				} finally {
					sessionManager.roomsLock.unlock();
				}
				// true is returned only when a connect was actually issued.
				if (urlToReach != null) {
					log.info(LogUtilsKt.buildLog(DiscoveryEvent.decode(EMPTY_STRING), KeyStringDecoder.decode(EMPTY_STRING)));
					sessionManager.connectToRoom(urlToReach);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Initialize the broadcast receiver to listen to broadcast events sent by the Android system
	 */
	private void registerIntentReceiver() {
		intentReceiver = new DebugReceiver(this);
		// The receiver listens for the single decoded action; onDestroy unregisters it.
		registerReceiver(intentReceiver, new IntentFilter(DiscoveryEvent.decode(EMPTY_STRING)));
	}

	/**
	 * Layout click handler that closes the pass code view through the same three-tier back
	 * handling.
	 */
	public void insertPassCodeCloseViewOnClick(View v) {
		/* pass code view */
		onBackPressed();
	}

	/**
	 * Forwards virtual key clicks from the layout to the keyboard fragment.
	 */
	public void virtualKeyboardClick(View v) {
		/* Virtual Keyboard */
		keyboardFragment.onKeyClick(v);
	}

	private void showKeyboardFragment() {
		/* Virtual Keyboard */
		Fragment keyboardFragmentCurrent = getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
		// The keyboard fragment replaces the body only when not already shown, after hiding the
		// soft keyboard.
		if (!(keyboardFragmentCurrent instanceof KeyboardFragment)) {
			hideKeyboard();

			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_body, keyboardFragment).commit();
		}
	}

	/**
	 * Shows presentation fragment
	 */
	public void showPresentationFragment() {
		// Shows the session player in any orientation; exceptions are logged instead of thrown.
		try {
			log.info(DiscoveryEvent.decode(EMPTY_STRING));

			// Allow any orientation
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
				// Unlike the home screen, the player allows every sensor orientation on all screen
				// sizes.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}

			// The player replaces the body only when not already shown.
			Fragment sessionPlayerFragmentCurrent = getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
			if (!(sessionPlayerFragmentCurrent instanceof SessionPlayerFragment)) {
				hideKeyboard();
				// Replace a fragment to start showing the presentation
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_body, presentationFragment).commit();
			}

			// refreshUi runs on every call, including when the player was already visible.
			presentationFragment.refreshUi();
		} catch (Exception e) {
			log.error(KeyStringDecoder.decode(EMPTY_STRING), e);
		}
	}
}
