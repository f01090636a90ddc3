/*
 * Runs the TV app. onCreate fills the shared SessionState and SessionManager singletons and
 * registers on the event bus. One container then swaps between the hub list, the joined room's
 * welcome page and the presenter's mirror. Each refresh event from the bus runs updateMirror, then
 * updateScreen while the activity is resumed. Mirror stops and starts pass through a single-thread
 * executor so they run in the order queued, while host lookups and room loads each get a new
 * thread. An empty receivingOperator means no mirror is received; otherwise it holds the label of
 * the operator being mirrored.
 */
package si.ralvelix.hhone;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.DiscoveryEvent;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.events.UserInterfaceEvent;
import si.ralvelix.hhone.fragments.HubListFragment;
import si.ralvelix.hhone.fragments.RoomWelcomeScreenFragment;
import si.ralvelix.hhone.fragments.SessionPlayerFragment;
import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.RoomInfo;
import si.ralvelix.hhone.utils.SessionInfo;

/**
 * The TV's activity: the hub list (hub and room pickers), the joined room's welcome page, and
 * the mirror of whoever presents in the room.
 */
public class TvActivity extends AppCompatActivity {
	static Logger logger = LoggerFactory.getLogger(TvActivity.class);

	volatile SessionState appConfig;
	volatile SessionManager appState;
	volatile GStreamerManagement streamManager;
	HubListFragment inputFragment;
	boolean resumed;
	AlertDialog hostDialog;
	private SessionPlayerFragment playerFragment;
	private RoomWelcomeScreenFragment welcomeFragment;
	/**
	 * Room key that welcomeFragment was built for; a different key makes updateScreen build a new
	 * one.
	 */
	private String welcomeRoomKey;
	/**
	 * Last fragment given to showFragment, compared by identity so the same fragment is not
	 * committed twice.
	 */
	private Fragment shownFragment;
	/**
	 * Makes the automatic host dialog appear at most once per activity instance.
	 */
	private boolean hostAsked;
	// stops and starts of the presenter's mirror, one after another in the order asked
	private final ExecutorService mirrorThread = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appConfig = SessionState.getInstance();
		appConfig.context = this;
		appConfig.activity = this;
		// A maximum from resources is set only when none is set yet (zero or below).
		if (appConfig.getMaxNameLength() <= 0) {
			appConfig.setMaxNameLength(getResources().getInteger(R.integer.maxDeviceNameLength));
		}
		if (appConfig.getName().length() == 0) {
			// the device's make and model
			appConfig.setName(null);
		}
		if (appConfig.defaultTypeface == null) {
			appConfig.defaultTypeface = Typeface.DEFAULT;
		}

		appState = SessionManager.getInstance();
		appState.applicationType = SessionManager.ApplicationType.TV;
		// A fresh TV activity starts neither connected nor stopped.
		appState.connected = false;
		appState.stopped = false;
		streamManager = GStreamerManagement.getInstance(this);
		// Paired with nativeFinalize in onDestroy.
		streamManager.nativeInit();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.tv_activity_main);

		// Both fragments are made once and reused; showFragment compares instances, so new ones
		// would always be committed again.
		inputFragment = new HubListFragment();
		playerFragment = new SessionPlayerFragment();
		showFragment(inputFragment);

		// Any exception from registering is swallowed, so onCreate still finishes.
		try { EventBus.getBus().register(this); } catch (Exception ignored) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		appState.inBackground = false;
		// The screen may be stale from events handled while paused, since onRefreshEvent only
		// updates it while resumed.
		updateScreen();
		// The host is asked for only when not in a room and no hub is known yet.
		if (!hostAsked && !appConfig.presentationActive && noHubKnown()) {
			hostAsked = true;
			showHostDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		appState.inBackground = true;
		// Only when in a room with the sending pipeline stopped does a WaitForMirrorTask start, on
		// its own thread.
		if (appConfig.presentationActive && streamManager.mirrorSendingPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
			Thread waitThread = new Thread(new WaitForMirrorTask(this));
			waitThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering first stops bus events from reaching an activity being torn down.
		try { EventBus.getBus().unregister(this); } catch (Exception ignored) {
		}
		appState.inBackground = true;
		if (hostDialog != null) {
			// The dialog is dismissed so it does not outlive the activity.
			hostDialog.dismiss();
		}
		streamManager.nativeFinalize();
		// A session is closed only when a client was made.
		if (appConfig.wampClient != null) {
			appState.closeSession();
		}
	}

	@Override
	public void onBackPressed() {
		// In a room, Back leaves the room instead of closing the activity.
		if (appConfig.presentationActive) {
			leaveRoom();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Asks for the address of a hub (the host dialog).
	 */
	public void showHostDialog() {
		EditText edit = new EditText(this);
		edit.setId(R.id.tv_host_input);
		edit.setSingleLine(true);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		edit.setHint(R.string.tv_host_hint);
		// The field is prefilled with the host last typed.
		if (inputFragment.host != null) {
			edit.setText(inputFragment.host);
		}
		hostDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.tv_host_title)
				.setView(edit)
				.setPositiveButton(R.string.tv_host_connect, new HostInputClickListener(this, edit))
				.setNegativeButton(R.string.tv_host_cancel, new DialogCancelListener(this))
				.create();
		hostDialog.show();
	}

	/**
	 * Looks for hubs at the given host name or address (HubConnectTask, on its own thread).
	 */
	void connectTo(String host) {
		// Clears an earlier message id, which the hub list shows when it has no rooms;
		// TvHostResolveTask sets it again if the lookup fails.
		appConfig.messageId = 0;
		// Trimmed, so a host of only spaces becomes empty and TvHostResolveTask goes straight to
		// the no-hub message.
		Thread connectThread = new Thread(new TvHostResolveTask(this, host.trim()));
		connectThread.start();
	}

	/**
	 * Loads the rooms of the hub picked in the hub list (TvRoomUpdateTask, on its own thread).
	 */
	public void connect(String hubName) {
		Thread roomThread = new Thread(new TvRoomUpdateTask(this, hubName));
		roomThread.start();
	}

	@Subscribe
	public void onRefreshEvent(ByteStringDecoder event) {
		// The mirror is updated even in the background; the screen is only changed while resumed.
		updateMirror();
		if (resumed) {
			updateScreen();
		}
	}

	@Subscribe
	public void onUserInterfaceEvent(UserInterfaceEvent uiEvent) {
		switch (uiEvent.type) {
			case ROOMS_UPDATED:
				// New rooms refill both pickers of the hub list.
				inputFragment.restartDiscovery();
				break;
			case SHOW_TOAST:
				Toast.makeText(this, uiEvent.message, uiEvent.duration).show();
				break;
			case CLOSE_CONNECTION:
				// the room asks for a passcode, and the TV has no keypad
				appConfig.wampClient.close();
				break;
			default:
				break;
		}
	}

	@Subscribe
	public void onDiscoveryEvent(DiscoveryEvent discoveryEvent) {
		if (discoveryEvent.type == DiscoveryEvent.DiscoveryEventType.ROOMS_CHANGED) {
			inputFragment.restartDiscovery();
		}
	}

	@Subscribe
	public void onUserInteractionEvent(UserInteractionEvent userInteraction) {
		switch (userInteraction.type) {
			// Both DISCONNECT and RECONNECT leave the room.
			case DISCONNECT:
			case RECONNECT:
				leaveRoom();
				break;
			default:
				break;
		}
	}

	/**
	 * Leaves the joined room and goes back to the hub list.
	 */
	private void leaveRoom() {
		// receivingOperator is cleared before the stop is queued, so a later updateMirror does not
		// queue a second stop.
		if (!appConfig.receivingOperator.isEmpty()) {
			appConfig.receivingOperator = "";
			mirrorThread.execute(new TvStopTask(this));
		}
		// SessionManager leaves the room and closes its client once the hub has answered
		appState.closeSession();
		// The refresh event runs updateMirror and updateScreen again, which brings back the hub
		// list once presentationActive is false.
		EventBus.postOnMainThread(new ByteStringDecoder());
	}

	/**
	 * Starts or stops receiving the mirror of the room's presenter (the one with the lowest port
	 * that is not this device).
	 */
	private void updateMirror() {
		// Stops the mirror when out of the room or when the mirrored operator is gone from
		// operatorsByName.
		if (!appConfig.receivingOperator.isEmpty()
				&& (!appConfig.presentationActive || !appConfig.operatorsByName.containsKey(appConfig.receivingOperator))) {
			appConfig.receivingOperator = "";
			mirrorThread.execute(new TvStopTask(this));
			return;
		}
		// Picks the lowest port other than this device's: with ports 5002 (this device), 5004 and
		// 5003, operator 5003 is chosen.
		if (appConfig.presentationActive && appConfig.receivingOperator.isEmpty()) {
			SessionInfo presenter = null;
			for (SessionInfo operator : appConfig.operatorsByName.values()) {
				if (!appConfig.isCurrentOperator(operator.label) && (presenter == null || operator.port < presenter.port)) {
					presenter = operator;
				}
			}
			// A disabled lowest-port operator means none is chosen on this pass, without falling
			// back to the next one. For a secure one the label is stored but no listen task is
			// queued.
			if (presenter != null && presenter.enabled) {
				appConfig.receivingOperator = presenter.label;
				if (!presenter.secure) {
					mirrorThread.execute(new TvListenMirrorTask(this));
				}
			}
		}
	}

	/**
	 * Shows the hub list, the joined room's welcome page, or the presenter's mirror.
	 */
	private void updateScreen() {
		// Outside a room the hub list shows and both pickers are refilled.
		if (!appConfig.presentationActive) {
			showFragment(inputFragment);
			inputFragment.restartDiscovery();
		} else if (!appConfig.receivingOperator.isEmpty()) {
			showFragment(playerFragment);
			if (playerFragment.getView() != null) {
				playerFragment.refreshUi();
			}
		} else {
			// Defaults come from the session's server URL and room name, and the joined room
			// overrides them when known.
			String roomKey = appConfig.serverUrl;
			String roomName = appConfig.roomName;
			String pageUrl = "";
			if (inputFragment.joinedRoom != null) {
				roomKey = inputFragment.joinedRoom.first;
				if (inputFragment.joinedRoom.second instanceof RoomInfo) {
					roomName = ((RoomInfo) inputFragment.joinedRoom.second).name;
					pageUrl = ((RoomInfo) inputFragment.joinedRoom.second).welcome;
				}
			}
			// A null key becomes empty so equals and Uri.parse have a value to work on.
			roomKey = roomKey == null ? "" : roomKey;
			// The welcome fragment is rebuilt only when the room key changes, with host and
			// fragment taken from the parsed key.
			if (welcomeFragment == null || !roomKey.equals(welcomeRoomKey)) {
				Uri roomUrl = Uri.parse(roomKey);
				welcomeRoomKey = roomKey;
				// A room without a welcome page URL shows the room key instead.
				welcomeFragment = RoomWelcomeScreenFragment.newInstance(pageUrl.isEmpty() ? roomKey : pageUrl,
						nonNull(roomUrl.getHost()), nonNull(roomName), nonNull(appConfig.code), nonNull(roomUrl.getFragment()));
			}
			showFragment(welcomeFragment);
		}
	}

	private void showFragment(Fragment fragment) {
		if (shownFragment != fragment) {
			shownFragment = fragment;
			getSupportFragmentManager().beginTransaction().replace(R.id.tv_fragment_container, fragment).commit();
		}
	}

	private boolean noHubKnown() {
		// Hubs are read under hubsLock, the same lock HubListFragment takes when copying them.
		appState.hubsLock.lock();
		try {
			return appState.hubs.isEmpty();
		} finally {
			appState.hubsLock.unlock();
		}
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
