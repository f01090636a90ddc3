/*
 * Process-wide holder of session and UI settings, reached through getInstance, which creates one
 * SessionState on the first call and returns it afterwards. Most fields are public and are read
 * and written directly by other classes. ResetStateAction and SessionTimeoutTask, for example,
 * both reset the operator map, counters, flags and identity strings when a session ends. The few
 * methods enforce rules the fields alone don't carry: name truncation bound to maxNameLength, left
 * padding of the code to MAX_CODE_DIGITS, choosing between pending and current transmission
 * parameters, and lookups of the current operator in operatorsByName.
 */
package si.ralvelix.hhone.singleton;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import rx.Scheduler;
import rx.Subscription;

import si.ralvelix.hhone.events.UserInterfaceEvent;
import si.ralvelix.hhone.utils.AppConstants;
import si.ralvelix.hhone.utils.LayoutMode;
import si.ralvelix.hhone.utils.SessionInfo;
import si.ralvelix.hhone.utils.TransmissionParameters;

import ws.wamp.jawampa.WampClient;

public class SessionState {

    public String serverUrl = "";
    public String realm = "";
    public String address = "";
    public String description = "";
    public int statusCode = 0;
    public AppCompatActivity activity;
    public Typeface bodyFont;
    public Typeface labelFont;
    public Typeface titleFont;
    public Typeface infoFont;
    public WampClient wampClient;
    public int sessionId;
    public Scheduler scheduler;
    /**
     * Starts at 0, which makes setName throw until setMaxNameLength has stored a positive limit.
     */
    private int maxNameLength = 0;
    public Map<String, Date> lastSeenByName = new HashMap<>();
    public ReentrantLock lock = new ReentrantLock();
    public Context context;
    public Map<String, Date> lastSeenTimes = new HashMap<>();
    public AppConstants.DiscoverByIPPhase discoverPhase = AppConstants.DiscoverByIPPhase.NONE;
    public boolean closing = false;
    public String lastCode = "";
    /**
     * Width that getPaddedCode pads the code to; codes already this long or longer are returned
     * unchanged.
     */
    private static final int MAX_CODE_DIGITS = 4;
    public Map<String, Integer> failedAttempts = new HashMap<>();
    public int retryCount;
    public TransmissionParameters transmissionParameters;
    /**
     * Selects which of pendingParameters and parameters getTransmissionParameters returns.
     */
    public boolean usePendingParameters;
    public Map<String, Integer> operatorPermits = new HashMap<>();
    public TransmissionParameters pendingParameters = null;
    public TransmissionParameters parameters = null;
    /**
     * Operators keyed by name. currentOperator is looked up as a key here, and both reset paths
     * clear the map.
     */
    public Map<String, SessionInfo> operatorsByName = new HashMap<>();
    /**
     * Set by the first getInstance call and not replaced afterwards.
     */
    private static SessionState instance;
    /**
     * Capacity checked by hasFreeSlot. It starts at 1, and both reset paths set it to 0.
     */
    public int maxOperators = 1;
    public boolean connected = false;
    public boolean listening = false;
    public boolean busy = false;
    public boolean paused = false;
    public int errorCount = 0;
    public boolean waitingForReply = false;
    public int retryDelay = 0;
    public String status = "";
    public String operatorName = "";
    public int index = 0;
    public String label = "";
    public String prefix = "";
    public boolean waitingForAck = false;
    /**
     * Private, so it changes only through setName, which applies the length limit.
     */
    private String name = "";
    public String token = "";
    public String currentOperator = "";
    public String sessionKey = "";
    public String nonce = "";
    public String pin = "";
    public String hostId = "";
    public String deviceId = "";
    public String code = "";
    public int sequenceNumber = 0;
    public int port = 0;
    public int depth = 0;
    public String lastMessage = "";
    public boolean active = false;
    public GStreamerManagement.PresentationType presentationType = GStreamerManagement.PresentationType.DEFAULT;
    public boolean opened = false;
    public String note = "";
    public boolean loading = false;
    public boolean muted = false;
    public boolean connecting = false;
    public boolean verified = false;
    public boolean ready = false;
    public boolean transmitting = false;
    public boolean joined = false;
    public boolean presentationActive = false;
    public boolean autoReconnect = true;
    public boolean autoRetry = true;
    public boolean enabled = true;
    public boolean recording = false;
    public boolean hidden = false;
    public boolean secure = false;
    public boolean forced = false;
    public boolean dirty = false;
    public String displayName = "";
    public String tag = "";
    public Subscription subscriptionA = null;
    public Subscription subscriptionB = null;
    public Subscription subscription = null;
    public boolean stopped = false;

    public String lastError = null;

    public String previousOperator = null;
    public String lastEvent = null;

    public boolean handshakeFailed;
    public boolean smallScreen;
    public int menuTextSize;
    public int noRoomsTextId;
    public boolean optionEnabledByDefault;
    public boolean secondOptionEnabledByDefault;
    public boolean optionDisabledByDefault;
    public boolean secondOptionDisabledByDefault;
    public boolean thirdOptionDisabledByDefault;
    public boolean fourthOptionDisabledByDefault;
    public String autoConnectRoomCode = "";
    public boolean autoConnectEnabled;
    public String configValue = "";
    public int configNumber;
    public String secondConfigValue = "";
    public int secondConfigNumber;
    public boolean menuShown;
    public boolean cameraEnabled;
    public String receivingOperator = "";
    public boolean receivingSecure;
    public boolean serverConnected;
    public boolean roomConnected;
    public boolean manualConnect;
    public int cameraCount;
    public boolean ownCameraCounted;
    public int maxCameras = 1;
    public boolean presentationLocked;
    public boolean roomListSuppressed;
    public int orientation;
    public float textSize;
    public boolean messageReceived;
    public String layoutMode = LayoutMode.EQUAL_MODE;
    public String activeSpeaker = "";
    public String displayedSpeaker = "";
    public String title = "";
    public boolean videoAvailable;
    public Typeface defaultTypeface;
    public float baseSize;
    public boolean launchOnBoot;
    public boolean showNameOsd;
    public boolean hdResolution;
    public boolean preview;
    public boolean privateRoomEnter;
    public boolean showPasscodeOsd;
    public boolean badgeVisible;
    public Map<String, Integer> videoResolution = new HashMap<>();
    public Map<String, Integer> outputResolution = new HashMap<>();
    public CameraConfig cameraConfig = new CameraConfig();
    public Map<String, StreamState> streamStates = new HashMap<>();
    public String activeStreamKey = "";
    public String hubName = "";
    public String roomName = "";
    public int messageId;
    public boolean hubSelected;
    public String currentRoomId = "";
    public boolean favoritesFirst = true;
    public ReentrantLock favoritesLock = new ReentrantLock();
    public String fontFamily = "";
    public Map<String, Integer> captureSize = new HashMap<>();
    public Map<String, Integer> targetSize = new HashMap<>();
    public VideoSettings videoSettings = new VideoSettings();
    public String targetAddress = "";
    public String pipelineDescription = "";
    public String baseUrl = "";
    public String config = "";
    public boolean autoStart;
    public boolean sessionActive;
    public String modeValue = "";
    public boolean modeEnabled;

    /**
     * Creates the instance on first use; later calls return that same object, so every caller of
     * this method shares one state.
     */
    public static SessionState getInstance() {
        if (instance == null) instance = new SessionState();
        return instance;
    }

    /**
     * Returns false when either side is null, because both null checks are evaluated before equals
     * is reached; only a non-null match with currentOperator returns true.
     */
    public boolean isCurrentOperator(String operatorName) {
        return (!((operatorName == null) | (currentOperator == null)) && operatorName.equals(currentOperator));
    }

    /**
     * Requires setMaxNameLength to have been called first; otherwise it throws SessionException. A
     * null or empty name is replaced by a default built from Build.MANUFACTURER and Build.MODEL.
     * The result is cut to at most maxNameLength characters: with a limit of 5, "Kitchen" becomes
     * "Kitch", and a 5-character name is kept whole because substring(0, 5) returns all of it.
     */
    public void setName(String operatorName) {
        if (this.maxNameLength <= 0) {
            throw new SessionException(this, UserInterfaceEvent.decode(""));
        }
        if (operatorName == null || operatorName.equals("")) {
            operatorName = Build.MANUFACTURER +
                    SessionInfo.decode("") +
                    Build.MODEL;
        }

        this.name = operatorName.length() >= maxNameLength ? operatorName.substring(0, maxNameLength)
                : operatorName;
    }

    /**
     * Rejects zero and negative limits with a RuntimeException, so once a limit is stored it is
     * always positive.
     */
    public void setMaxNameLength(int length) {
        if (length <= 0) {
            throw new RuntimeException(SessionInfo.decode(""));
        }
        this.maxNameLength = length;
    }

    /**
     * pendingParameters and parameters both start null, so this can return null until the selected
     * one is assigned.
     */
    public TransmissionParameters getTransmissionParameters() {
        if (usePendingParameters) return pendingParameters;
        else return parameters;
    }

    public String getName() {
        return name;
    }

    public int getMaxNameLength() {
        return maxNameLength;
    }

    /**
     * HashMap accepts a null key, so a null currentOperator gives false unless a null key was
     * stored.
     */
    public boolean hasCurrentOperator() {
        return operatorsByName.containsKey(currentOperator);
    }

    /**
     * True while fewer operators are stored than maxOperators allows; with maxOperators at 0 after
     * a reset, it is false even for an empty map.
     */
    boolean hasFreeSlot() {
        return operatorsByName.size() < maxOperators;
    }

    // left-pads the code up to MAX_CODE_DIGITS characters
    public synchronized String getPaddedCode() {
        // A null or empty code returns early, so null never reaches the length arithmetic below.
        if (code == null || code.equals("") || code.equals("")) {
            return "";
        }
        // count is the shortfall from MAX_CODE_DIGITS. A 2-character code gives 2 passes of the
        // loop, while a 5-character code gives -1, so the loop is skipped and the code is returned
        // as is.
        int count = MAX_CODE_DIGITS - code.length();
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < count; i++) {
            buffer.append("");
        }
        return buffer.append(code).toString();
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Returns null when currentOperator is not a key in operatorsByName, for example after a reset
     * has cleared the map.
     */
    public SessionInfo getCurrentOperator() {
        return operatorsByName.get(currentOperator);
    }
}
