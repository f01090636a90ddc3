/*
 * Runs the session playback screen: a mirrored video surface, a small video thumbnail card on
 * mobile, a four-digit passcode display, a presenter chooser dialog and up to four "new presenter"
 * messages. onCreateView binds the views and fetches the shared session, pipeline and application
 * singletons, and onViewCreated, which depends on those fields, sizes the views, wires listeners,
 * works out the display rotation and, in multi-operator sessions, starts a one-second timer.
 * Event-bus subscribers react to interaction, frame, loading, presenter-list and UI-refresh
 * events, and most visual changes go through refreshUi, which posts work to the activity's UI
 * thread. The presenter list presenterTimes is shared between bus handlers and timer-driven code
 * and is guarded by listLock; onDetach stops the timer and unregisters from the bus.
 */
package si.ralvelix.hhone.fragments;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import si.ralvelix.hhone.MainActivity;
import si.ralvelix.hhone.R;
import si.ralvelix.hhone.events.BitmapHolder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.IntHolder;
import si.ralvelix.hhone.events.KeyStringDecoder;
import si.ralvelix.hhone.events.MultipresentationEvent;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.events.UserInterfaceEvent;
import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.RotationTracker;
import si.ralvelix.hhone.utils.SessionInfo;
import si.ralvelix.hhone.utils.ViewNode;

/**
 * Listener objects and the timer task are given this fragment, so they can reach its
 * package-private fields and final methods.
 */
public class SessionPlayerFragment extends Fragment {
    /**
     * Logs under MainActivity's logger name, so this fragment's lines appear under that category.
     */
    public static Logger log = LoggerFactory.getLogger(MainActivity.class);

    TextView roomNameText;
    /**
     * The four volatile singletons are assigned in onCreateView and read by code that may run on
     * other threads, such as bus handlers and the timer.
     */
    volatile GStreamerManagement pipelineManager;
    SurfaceView mirrorSurface;
    volatile SessionManager appState;
    volatile SessionState sessionState;
    CardView imageVideoCard, imageVideoCardOutside;
    ImageView loadingWheel;
    /**
     * Maps a chooser row position to its operator; it is cleared and rebuilt in the same iteration
     * order as the dialog's names on every showPresenterChooser call, so positions line up.
     */
    SparseArray<SessionInfo> presenters = new SparseArray<>();
    private AlertDialog.Builder dialogBuilder;
    /**
     * Decides whether showPresenterChooser builds a new dialog or swaps the adapter of the open
     * one; set true after the dialog is first shown.
     */
    boolean dialogShowing = false;
    AlertDialog dialog;
    private ArrayAdapter choiceAdapter;
    private RotationTracker rotationTracker;
    private ImageView imageVideo;
    private ConstraintLayout playerLayout;
    ImageView threeDotsImage;
    private ImageView screenTransmittingImage;
    private TextView passCodeDigit1, passCodeDigit2, passCodeDigit3, passCodeDigit4;
    private TextView messageI, messageII, messageIII, messageIV;
    ConstraintLayout emptySpaceLayout, screenTransmittingLayout;
    /**
     * Guards presenterTimes, which filtering replaces with a new list rather than editing in
     * place, so the field reference itself changes while the lock is held.
     */
    private ReentrantLock listLock = new ReentrantLock();
    /**
     * Each pair is an operator label and the moment it was added; updatePresenterMessages keeps an
     * entry for about four seconds.
     */
    private List<Pair<String, Date>> presenterTimes = new ArrayList<>();
    /**
     * Used both as the "no receiving operator" marker in updatePresenterMessages and as the empty
     * suffix for non-secure chooser rows.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Needs the fields set in onCreateView (appState, sessionState, message views, cards). Any
     * exception from bus registration is ignored, so the fragment still lays itself out if
     * registration throws.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log.debug(KeyStringDecoder.decrypt(""));
        try {
            EventBus.getBus().register(this);
        } catch (Exception ignored) {
        }

        if (appState.applicationType == SessionManager.ApplicationType.MOBILE) {
            threeDotsImage = view.findViewById(R.id.three_dots_imageView);
        }
        else threeDotsImage = null;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        sessionState.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        LinearLayout.LayoutParams paramsI = (LinearLayout.LayoutParams) messageI.getLayoutParams();
        LinearLayout.LayoutParams paramsII = (LinearLayout.LayoutParams) messageII.getLayoutParams();
        LinearLayout.LayoutParams paramsIII = (LinearLayout.LayoutParams) messageIII.getLayoutParams();
        LinearLayout.LayoutParams paramsIV = (LinearLayout.LayoutParams) messageIV.getLayoutParams();

        // Every message line is 75% of the shorter screen side, so it fits in either orientation;
        // on a 1080x2340 display that is 810 px.
        paramsI.width = (int)( Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)*0.75);
        paramsII.width = paramsI.width;
        paramsIII.width = paramsI.width;
        paramsIV.width = paramsI.width;
        messageI.setLayoutParams(paramsI);
        messageII.setLayoutParams(paramsII);
        messageIII.setLayoutParams(paramsIII);
        messageIV.setLayoutParams(paramsIV);

        if (appState.applicationType == SessionManager.ApplicationType.MOBILE) {
            ConstraintLayout.LayoutParams imageVideoCardOutsideParams = (ConstraintLayout.LayoutParams) imageVideoCardOutside.getLayoutParams();
            FrameLayout.LayoutParams imageVideoCardParams = (FrameLayout.LayoutParams) imageVideoCard.getLayoutParams();
            FrameLayout.LayoutParams imageVideoParams = (FrameLayout.LayoutParams) imageVideo.getLayoutParams();

            // The video thumbnail keeps a 16:9 aspect ratio
            int borderHeight = (int) ( ( (9/16d) * (Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels)) )*0.125  );
            int borderWidth = (int) (16.0 * borderHeight / 9.0);

            // Set size
            imageVideoCardOutsideParams.width = borderWidth+6;
            // The outer card is 6 px larger in each direction, leaving the 3 px frame set by the
            // inner card's margins below; 291x164 gives 297x170.
            imageVideoCardOutsideParams.height = borderHeight+6;

            // Move border to bottom
            int marginInitial = (int) ((borderHeight)*0.15);
            imageVideoCardOutsideParams.rightMargin = marginInitial;
            imageVideoCardOutsideParams.bottomMargin = marginInitial;
            imageVideoCardOutside.setLayoutParams(imageVideoCardOutsideParams);

            imageVideoCardOutside.setRadius(marginInitial+3);
            imageVideoCardOutside.setCardBackgroundColor(Color.argb(255,35,35,35));

            // Set size
            imageVideoCardParams.width = borderWidth;
            imageVideoCardParams.height = borderHeight;
            imageVideoCardParams.bottomMargin = 3;
            imageVideoCardParams.rightMargin = 3;
            imageVideoCardParams.leftMargin = 3;
            imageVideoCardParams.topMargin = 3;
            imageVideoCard.setLayoutParams(imageVideoCardParams);

            imageVideoCard.setRadius(marginInitial);

            // Set size
            imageVideoParams.width = borderWidth;
            imageVideoParams.height = borderHeight;
            imageVideo.setLayoutParams(imageVideoParams);

            // The thumbnail card gets both a touch and a click listener; whether a touch also
            // reaches the click listener depends on what CameraToggleHandler returns.
            imageVideoCard.setOnTouchListener(new CameraToggleHandler(this));
            imageVideoCard.setOnClickListener(new CardClickListener(this));
        }

        mirrorSurface.getHolder().addCallback(surfaceCallback);
        // Both pipelines are marked STOPPED, so a later RESTART_VIDEO event passes its STOPPED
        // check and can start the video pipeline.
        pipelineManager.videoPipelineState = GStreamerManagement.PipelineState.STOPPED;
        pipelineManager.mirrorReceivingPipelineState = GStreamerManagement.PipelineState.STOPPED;
        // The surface and the whole player layout share the same click and long-click listeners,
        // so a tap either on or beside the video does the same thing.
        mirrorSurface.setOnClickListener(clickListener);
        mirrorSurface.setOnLongClickListener(longClickListener);
        playerLayout.setOnClickListener(clickListener);
        playerLayout.setOnLongClickListener(longClickListener);

        // Check orientation
        WindowManager windowManager = (WindowManager) sessionState.activity.getSystemService(ViewNode.decode(""));
        pipelineManager.currentRotation = windowManager.getDefaultDisplay().getRotation();

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Shift the rotation when it does not match the display's width/height ratio
        if (((pipelineManager.currentRotation == Surface.ROTATION_0 || pipelineManager.currentRotation == Surface.ROTATION_180) && width > height) ||
                ((pipelineManager.currentRotation == Surface.ROTATION_90 || pipelineManager.currentRotation == Surface.ROTATION_270) && width < height)) {
            pipelineManager.currentRotation = (pipelineManager.currentRotation + 1) % 4;
        }

        // Only sessions that allow more than one operator track presenters. Every current operator
        // is stamped with the same "now", so each is shown as a new presenter until its
        // four-second window runs out on a later timer-driven update.
        if (sessionState.maxOperators>1) {
            startTimer();
            listLock.lock();
            for (SessionInfo info : sessionState.operatorsByName.values())
            {
                presenterTimes.add(new Pair(info.label, Calendar.getInstance().getTime()));
            }
            Log.e(KeyStringDecoder.decrypt(""), ViewNode.decode("") + presenterTimes.size() + KeyStringDecoder.decrypt("") + presenterTimes);
            listLock.unlock();
            updatePresenterMessages();
        }
        // rotationTracker is first set here, and onConfigurationChanged relies on that, so a
        // configuration change must not arrive before this point.
        sessionState.orientation = sessionState.activity.getResources().getConfiguration().orientation;
        rotationTracker = RotationTracker.getInstance(sessionState, pipelineManager);

        refreshUi();
    }

    /**
     * These listeners are created during field initialisation, before onCreateView runs, and each
     * keeps a reference to this fragment.
     */
    View.OnClickListener clickListener = new ActiveSpeakerClickListener(this);

    View.OnLongClickListener longClickListener = new PlayerLongClickListener(this);

    DialogInterface.OnClickListener choiceClickListener = new PresenterChoiceListener(this);

    SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

    /**
     * The singletons are fetched before anything else because the layout choice and the
     * mobile-only steps below depend on appState.applicationType.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.debug(KeyStringDecoder.decrypt(""));

        sessionState = SessionState.getInstance();

        pipelineManager = GStreamerManagement.getInstance(sessionState.context);

        appState = SessionManager.getInstance();

        View view;
        // Set layout either for mobile or TV, depending on the application type
        if (appState.applicationType == SessionManager.ApplicationType.MOBILE)
            view = inflater.inflate(R.layout.mv_fragment_session_player, container, false);
        else view = inflater.inflate(R.layout.tv_fragment_session_player, container, false);

        // Initialise Layout view items
        playerLayout = view.findViewById(R.id.playerLayout);
        mirrorSurface = view.findViewById(R.id.surfaceMirror);
        imageVideoCard = view.findViewById(R.id.imageVideoCard);
        imageVideoCardOutside = view.findViewById(R.id.imageVideoCardOutside);
        imageVideo = view.findViewById(R.id.imageVideo);
        roomNameText = view.findViewById(R.id.fragmentPlayerDetails_roomName);

        // On TV builds the screen-transmitting views are never looked up and stay null, like
        // threeDotsImage in onViewCreated.
        if (appState.applicationType == SessionManager.ApplicationType.MOBILE) {
            screenTransmittingImage = view.findViewById(R.id.imgScreenTransmitting);
            Glide.with(sessionState.context).load(R.drawable.screen_transmitting).into(screenTransmittingImage);
            screenTransmittingLayout = view.findViewById(R.id.imgScreenTransmittingLayout);
        }
        emptySpaceLayout = view.findViewById(R.id.emptySpaceLayout);

        passCodeDigit1 = view.findViewById(R.id.txtPassCodeDigit1);
        passCodeDigit2 = view.findViewById(R.id.txtPassCodeDigit2);
        passCodeDigit3 = view.findViewById(R.id.txtPassCodeDigit3);
        passCodeDigit4 = view.findViewById(R.id.txtPassCodeDigit4);

        // Glide loads the loading animation, but the wheel starts hidden; updatePasscodeVisibility
        // and onLoadingEvent hide it, and other shown code does not reveal it.
        loadingWheel = view.findViewById(R.id.imgLoadingWheel);
        Glide.with(sessionState.context).load(R.drawable.loading).into(loadingWheel);
        loadingWheel.setVisibility(View.GONE);

        messageI = (AppCompatTextView) view.findViewById(R.id.messageI);
        messageII = (AppCompatTextView) view.findViewById(R.id.messageII);
        messageIII = (AppCompatTextView) view.findViewById(R.id.messageIII);
        messageIV = (AppCompatTextView) view.findViewById(R.id.messageIV);

        if (appState.applicationType == SessionManager.ApplicationType.MOBILE) {
            // sessionState.textSize is applied as raw pixels, so it is not scaled for screen
            // density.
            messageI.setTextSize(TypedValue.COMPLEX_UNIT_PX, sessionState.textSize);
            messageII.setTextSize(TypedValue.COMPLEX_UNIT_PX, sessionState.textSize);
            messageIII.setTextSize(TypedValue.COMPLEX_UNIT_PX, sessionState.textSize);
            messageIV.setTextSize(TypedValue.COMPLEX_UNIT_PX, sessionState.textSize);
        }

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        sessionState.orientation = newConfig.orientation;
        log.info(ViewNode.decode(""));

        rotationTracker.updateRotation();
        log.info(KeyStringDecoder.decrypt(""));

        refreshUi();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        log.debug(ViewNode.decode(""));
        cancelTimer();

        try {
            EventBus.getBus().unregister(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the given params in place and returns the same object: 95% of each screen dimension
     * with a 2.5% margin on every side, so the sides add up to 100%. On 1920x1080 that is
     * 1824x1026 with 48 px left and right and 27 px top and bottom margins.
     */
    public FrameLayout.LayoutParams computeLayoutParams(FrameLayout.LayoutParams params) {
        log.info(ViewNode.decode(""));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        sessionState.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = (int) (displayMetrics.widthPixels * 0.95), height = (int) (displayMetrics.heightPixels * 0.95), paddingLeft = (int) (displayMetrics.widthPixels * 0.025), paddingTop = (int) (displayMetrics.heightPixels * 0.025), paddingRight = (int) (displayMetrics.widthPixels * 0.025), paddingBottom = (int) (displayMetrics.heightPixels * 0.025);
        params.height = height;
        params.width = width;
        params.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);

        return params;
    }

    /**
     * Hides the loading wheel and the mirror surface and makes the surface neither focusable nor
     * clickable, then shows the passcode digits only when showPasscodeOsd is set.
     */
    final void updatePasscodeVisibility() {
        if (threeDotsImage != null) {
            threeDotsImage.setImageResource(R.drawable.three_dots_black);
        }

        loadingWheel.setVisibility(View.INVISIBLE);
        mirrorSurface.setVisibility(View.INVISIBLE);
        mirrorSurface.setFocusable(false);
        mirrorSurface.setClickable(false);

        if (sessionState.showPasscodeOsd) {
            // These lookups use the same view ids as the passCodeDigit fields: the fields control
            // visibility and these locals receive the text.
            final TextView digit1 = getView().findViewById(R.id.txtPassCodeDigit1);
            final TextView digit2 = getView().findViewById(R.id.txtPassCodeDigit2);
            final TextView digit3 = getView().findViewById(R.id.txtPassCodeDigit3);
            final TextView digit4 = getView().findViewById(R.id.txtPassCodeDigit4);
            try {
                // The code is parsed as an integer and formatted with a pattern; when the result
                // equals the value returned by ViewNode.decode, the digits are hidden instead of
                // shown.
                if (String.format(KeyStringDecoder.decrypt(""), Integer.parseInt(sessionState.code)).equals(ViewNode.decode("")))
                {
                    passCodeDigit1.setVisibility(View.GONE);
                    passCodeDigit2.setVisibility(View.GONE);
                    passCodeDigit3.setVisibility(View.GONE);
                    passCodeDigit4.setVisibility(View.GONE);
                }
                else {
                    passCodeDigit1.setVisibility(View.VISIBLE);
                    passCodeDigit2.setVisibility(View.VISIBLE);
                    passCodeDigit3.setVisibility(View.VISIBLE);
                    passCodeDigit4.setVisibility(View.VISIBLE);

                    String code = String.format(KeyStringDecoder.decrypt(""), Integer.parseInt(sessionState.code));

                    // Reads exactly four characters, so the formatted code must be at least four
                    // long. A shorter result, or a non-numeric code, throws and is handled by the
                    // catch below, which hides all four digits.
                    digit1.setText(code.substring(0,1));
                    digit2.setText(code.substring(1,2));
                    digit3.setText(code.substring(2,3));
                    digit4.setText(code.substring(3,4));
                }
            } catch(Exception e) {
                log.error(ViewNode.decode(""), e);
                passCodeDigit1.setVisibility(View.GONE);
                passCodeDigit2.setVisibility(View.GONE);
                passCodeDigit3.setVisibility(View.GONE);
                passCodeDigit4.setVisibility(View.GONE);
            }
        } else
        {
            passCodeDigit1.setVisibility(View.GONE);
            passCodeDigit2.setVisibility(View.GONE);
            passCodeDigit3.setVisibility(View.GONE);
            passCodeDigit4.setVisibility(View.GONE);
        }
    }

    /**
     * Opens or updates the chooser only when more than one operator is present and currentOperator
     * is not one of the map keys; otherwise it just dismisses an open dialog.
     */
    final void showPresenterChooser()
    {
        log.debug(ViewNode.decode(""));
        if (sessionState.operatorsByName.size() > 1 && !sessionState.operatorsByName.containsKey(sessionState.currentOperator))
        {
            log.debug(KeyStringDecoder.decrypt(""));

            List<String> choiceNames = new ArrayList<String>();
            int nameSelectedIndex = 0;
            int i = 0;
            presenters.clear();

            for (SessionInfo info: sessionState.operatorsByName.values()) {
                // The pre-selected row is the operator whose label matches receivingOperator; if
                // none matches, row 0 stays selected.
                if (sessionState.receivingOperator.equals(info.label)) nameSelectedIndex = i;
                presenters.put(i, info);
                // A row shows the operator address, followed by a suffix from ViewNode.decode when
                // the operator is marked secure.
                choiceNames.add(info.address + (info.secure ? ViewNode.decode("") : EMPTY_STRING));
                i++;
            }

            if (!dialogShowing)
            {
                dialogBuilder = new AlertDialog.Builder(sessionState.context);
                dialogBuilder.setOnDismissListener(new DialogDismissListener(this));
            }

            choiceAdapter = new PresenterChoiceAdapter(this, sessionState.context, android.R.layout.select_dialog_singlechoice, choiceNames);

            // An open dialog gets the new adapter, single-choice mode and selection in place, so
            // repeated calls refresh the list without stacking a second dialog.
            if (!dialogShowing) {
                dialogBuilder.setSingleChoiceItems(choiceAdapter, nameSelectedIndex, choiceClickListener);
                dialog = dialogBuilder.show();
            }
            else
            {
                dialog.getListView().setAdapter(choiceAdapter);
                dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                dialog.getListView().setItemChecked(nameSelectedIndex, true);
            }

            dialogShowing = true;
        }
        else
        {
            if (dialogShowing) {
                dialog.dismiss();
            }
        }

        log.debug(KeyStringDecoder.decrypt(""));
    }

    /**
     * Can be called from any thread because the work runs on the activity's UI thread; it does
     * nothing while the session state or its activity is null.
     */
    public void refreshUi()
    {
        log.debug(KeyStringDecoder.decrypt(""));
        if (sessionState != null && sessionState.activity != null)
            sessionState.activity.runOnUiThread(new RefreshUiRunnable(this));
    }

    /**
     * When no operator is being received, all four messages are hidden and presenterTimes is left
     * alone. Otherwise, entries older than four seconds and entries for the receiving operator are
     * dropped, and the first four survivors fill messageI to messageIV in list order.
     */
    private void updatePresenterMessages()
    {
        if (!sessionState.receivingOperator.equals(EMPTY_STRING))
        {
            listLock.lock();
            List<Pair<String, Date>> timers = new ArrayList<Pair<String, Date>>();

            for (Pair<String, Date> pair : presenterTimes)
            {
                // An entry survives while its timestamp plus four seconds is still after now. An
                // entry stamped at 10:00:00 shows at 10:00:03 and is removed by the first update
                // at or after 10:00:04.
                Calendar cal = Calendar.getInstance();
                Date now = cal.getTime();
                cal.setTime(pair.second);
                cal.add(Calendar.SECOND, 4);

                if (cal.getTime().after(now) && !pair.first.equals(sessionState.receivingOperator))
                {
                    timers.add(pair);
                }
            }

            presenterTimes = new ArrayList<Pair<String, Date>>(timers);

            if (presenterTimes.size() > 0)
            {
                // Each message fills the same template, replacing a placeholder with the address
                // of the operator looked up by label. Visibility is changed only when it differs,
                // and each deeper message slot is used only when the list has that many entries.
                if (messageI.getVisibility() != View.VISIBLE) messageI.setVisibility(View.VISIBLE);
                messageI.setText(getResources().getString(R.string.MESSAGE_MULTIPRESENTATION_NEWPRESENTER).replace(KeyStringDecoder.decrypt(""), sessionState.operatorsByName.get(presenterTimes.get(0).first).address));

                if (presenterTimes.size() > 1)
                {
                    if (messageII.getVisibility() != View.VISIBLE) messageII.setVisibility(View.VISIBLE);
                    messageII.setText(getResources().getString(R.string.MESSAGE_MULTIPRESENTATION_NEWPRESENTER).replace(ViewNode.decode(""), sessionState.operatorsByName.get(presenterTimes.get(1).first).address));

                    if (presenterTimes.size() > 2) {
                        if (messageIII.getVisibility() != View.VISIBLE) messageIII.setVisibility(View.VISIBLE);
                        messageIII.setText(getResources().getString(R.string.MESSAGE_MULTIPRESENTATION_NEWPRESENTER).replace(KeyStringDecoder.decrypt(""), sessionState.operatorsByName.get(presenterTimes.get(2).first).address));

                        if (presenterTimes.size() > 3) {
                            if (messageIV.getVisibility() != View.VISIBLE) messageIV.setVisibility(View.VISIBLE);
                            messageIV.setText(getResources().getString(R.string.MESSAGE_MULTIPRESENTATION_NEWPRESENTER).replace(ViewNode.decode(""), sessionState.operatorsByName.get(presenterTimes.get(3).first).address));
                        }
                        else
                        {
                            if (messageIV.getVisibility() != View.GONE) messageIV.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (messageIII.getVisibility() != View.GONE) messageIII.setVisibility(View.GONE);
                        if (messageIV.getVisibility() != View.GONE) messageIV.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (messageII.getVisibility() != View.GONE) messageII.setVisibility(View.GONE);
                    if (messageIII.getVisibility() != View.GONE) messageIII.setVisibility(View.GONE);
                    if (messageIV.getVisibility() != View.GONE) messageIV.setVisibility(View.GONE);
                }
            }
            else
            {
                if (messageI.getVisibility() != View.GONE) messageI.setVisibility(View.GONE);
                if (messageII.getVisibility() != View.GONE) messageII.setVisibility(View.GONE);
                if (messageIII.getVisibility() != View.GONE) messageIII.setVisibility(View.GONE);
                if (messageIV.getVisibility() != View.GONE) messageIV.setVisibility(View.GONE);
            }
            listLock.unlock();
        }
        else
        {
            if (messageI.getVisibility() != View.GONE) messageI.setVisibility(View.GONE);
            if (messageII.getVisibility() != View.GONE) messageII.setVisibility(View.GONE);
            if (messageIII.getVisibility() != View.GONE) messageIII.setVisibility(View.GONE);
            if (messageIV.getVisibility() != View.GONE) messageIV.setVisibility(View.GONE);
        }
    }

    /**
     * RESTART_VIDEO resets the send-failure counter and restarts the video only from STOPPED and
     * only if it is not already running; STOP_VIDEO acts only when the state is not STOPPED. Both
     * post a REFRESH, while event types without a case are ignored.
     */
    @Subscribe
    public void onSessionEvent(UserInteractionEvent event)
    {
        switch (event.type)
        {
            case RESTART_VIDEO: {
                log.info(ViewNode.decode(""));
                if (pipelineManager.videoPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
                    log.info(KeyStringDecoder.decrypt(""));
                    pipelineManager.sendVideoConsecutiveFailsCounter = 0;
                    if (!pipelineManager.isVideoRunning())
                        pipelineManager.restartVideoPipeline();
                }
                EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.REFRESH));
                break;
            }
            case STOP_VIDEO: {
                log.info(ViewNode.decode(""));
                if (!pipelineManager.videoPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
                    log.info(KeyStringDecoder.decrypt(""));
                    pipelineManager.stopVideoPipeline();
                }

                EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.REFRESH));
                break;
            }
            case SHOW_PRESENTERS:
                log.info(ViewNode.decode(""));
                showPresenterChooser();
                break;
            case PASSCODE_OSD:
                refreshUi();
                break;
        }
    }

    /**
     * The frame is copied into a new mutable bitmap, so the view holds its own pixels apart from
     * the sender's. On OutOfMemoryError the frame is dropped and a garbage collection is
     * requested.
     */
    @Subscribe
    public void onFrameBitmap(BitmapHolder event)
    {
        try {
            imageVideo.setImageBitmap(event.bitmap.copy(event.bitmap.getConfig(), true));
        }
        catch(OutOfMemoryError e) {
            log.error(KeyStringDecoder.decrypt(""));
            System.gc();
        }
        catch(Exception e) {
            log.error(ViewNode.decode("")+e.getMessage());
        }
    }

    /**
     * Only the value 1 hides the loading wheel; any other number is ignored.
     */
    @Subscribe
    public void onLoadingEvent(IntHolder event)
    {
        if (event.number == 1)
        {
            if (loadingWheel != null)
                loadingWheel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ADDED appends a new timestamped entry, so the same name can appear more than once; REMOVED
     * drops every entry with that name. The lock is released before updatePresenterMessages, which
     * takes it again itself.
     */
    @Subscribe
    public void onPresenterListEvent(MultipresentationEvent event)
    {
        switch(event.type)
        {
            case ADDED:
                listLock.lock();
                presenterTimes.add(new Pair(event.presenterName, Calendar.getInstance().getTime()));
                Log.e(ViewNode.decode(""), KeyStringDecoder.decrypt("") + presenterTimes.size() + ViewNode.decode("") + presenterTimes);
                listLock.unlock();
                updatePresenterMessages();
                break;

            case REMOVED:
                listLock.lock();
                List<Pair<String, Date>> timers = new ArrayList<Pair<String, Date>>();

                for (Pair<String, Date> pair : presenterTimes)
                {
                    if (!pair.first.equals(event.presenterName)) timers.add(pair);
                }

                presenterTimes = new ArrayList<Pair<String, Date>>(timers);
                Log.e(KeyStringDecoder.decrypt(""), ViewNode.decode("") + presenterTimes.size() + KeyStringDecoder.decrypt("") + presenterTimes);
                listLock.unlock();
                updatePresenterMessages();
                break;

            // REFRESH changes no entries; it only re-applies the four-second expiry and redraws
            // the messages.
            case REFRESH:
                updatePresenterMessages();
                break;
        }

    }

    /**
     * Starts a new thread only when the video pipeline is in FAILED; each call made in that state
     * starts another thread.
     */
    final void startVideoThreadIfNeeded()
    {
        if (pipelineManager.videoPipelineState.equals(GStreamerManagement.PipelineState.FAILED)) {
            new Thread(new VideoThreadRunnable(this)).start();
        }
    }

    private Timer timer;
    /**
     * Purges and cancels any existing timer and ignores errors. The field is not cleared, so
     * calling this again later is harmless.
     */
    private void cancelTimer() { try {if (timer!= null) {timer.purge(); timer.cancel();}}catch(Exception e) {} }

    @Subscribe
    public void onUiEvent(UserInterfaceEvent event) {
        switch (event.type)
        {
            // Refreshes only while the fragment still has a view; after the view is gone the event
            // is just logged.
            case REFRESH:
                if (getView() != null) {
                    log.info(KeyStringDecoder.decrypt(""));
                    refreshUi();
                }
                else log.info(ViewNode.decode(""));

                break;
        }
    }

    /**
     * Cancelling first means at most one timer is active. The task first runs after one second and
     * then every second on java.util.Timer's own background thread.
     */
    private void startTimer() {
        cancelTimer();
        timer = new Timer();
        timer.schedule(new PresenterTimerTask(this), 1000, 1000);
    }
}
