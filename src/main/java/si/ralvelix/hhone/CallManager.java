/*
 * Turns telephony broadcasts into call-started, missed-call and call-ended notifications on the
 * event bus. onReceive either stores a phone number from one kind of broadcast and returns, or
 * maps the state string to a TelephonyManager constant and hands it to handleCallState. Call state
 * is kept in static fields, so every instance of this receiver shares it between broadcasts.
 * handleCallState compares each new state with lastState and records the new state at the end.
 * Each post method then sends a BooleanHolder: true when a call starts, false when one is missed
 * or ends.
 */
package si.ralvelix.hhone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import si.ralvelix.hhone.events.BooleanHolder;
import si.ralvelix.hhone.events.CallEventText;
import si.ralvelix.hhone.events.EventBus;

/**
 * Logic to detect missed calls and an inbound call.
 */
public class CallManager extends BroadcastReceiver
{
    public static Logger log = LoggerFactory.getLogger(CallManager.class);

    /**
     * Starts as idle, so an idle broadcast that arrives before any other state is dropped by the
     * duplicate check.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Time of the last ringing or outgoing off-hook change; it is passed as the start time when a
     * call is missed or ended.
     */
    private static Date stateChangedAt;
    /**
     * Set on ringing and cleared only by an outgoing off-hook, so an answered call keeps it true
     * until idle picks the inbound-ended branch.
     */
    private static boolean ringing = false;
    /**
     * Filled by the early-return broadcast or by ringing; read by the outgoing and idle branches
     * of handleCallState.
     */
    private static String phoneNumber;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        log.info(CallEventText.decode(""));
        try
        {
            String action = intent.getAction();
            // A null action throws here and is caught by the outer handler, which logs the message
            // and leaves the state unchanged.
            if (action.equals(CallEventText.decode("")))
            {
                try {
                    // If the intent has no extras, the exception is caught and the number becomes
                    // an empty string instead.
                    phoneNumber = intent.getExtras().getString(CallEventText.decode(""));
                } catch (Exception ex) {
                    phoneNumber = "";
                }
                // This broadcast only records the number, so lastState and the other fields stay
                // as they were.
                return;
            }

            // Missing extras or a missing state string cause a NullPointerException here or in the
            // comparisons below, caught by the outer handler.
            String stateStr = intent.getExtras().getString(CallEventText.decode(""));
            String incomingNumber = intent.getExtras().getString(CallEventText.decode(""));
            // An unrecognised state string leaves 0, which equals CALL_STATE_IDLE, so it is
            // handled as idle.
            int state = 0;
            if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                state = TelephonyManager.CALL_STATE_IDLE;
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                state = TelephonyManager.CALL_STATE_RINGING;
            }

            handleCallState(context, state, incomingNumber);

        } catch (Exception e)
        {
            log.info(CallEventText.decode("") + e.getMessage());
        }
    }

    public void handleCallState(Context context, int state, String incomingNumber)
    {
        // Repeated broadcasts of one state would otherwise post the same event twice, e.g. two
        // RINGING broadcasts for one call.
        if (lastState == state) {
            /* don't re-handle the same call state */
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:    /* Ringing Call */
                ringing = true;
                stateChangedAt = new Date();

                /* Save the call info, so it can be read when the call screen goes away. */
                phoneNumber = incomingNumber;

                // Ringing reports the start through the delayed variant, which posts true like the
                // outgoing path.
                postCallStartedDelayed(context, incomingNumber, stateChangedAt);

                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                switch (lastState) {
                    // Any previous state other than ringing (idle, in practice) means the phone
                    // went off-hook without ringing, i.e. an outgoing call.
                    default:    /* Outgoing Call */
                        ringing = false;
                        stateChangedAt = new Date();

                        postCallStartedEvent(context, phoneNumber, stateChangedAt);
                        break;
                    /* Answered Call. */
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Ringing to off-hook is an answered call: nothing is posted and ringing
                        // stays true for the later idle transition.
                        break;
                }

                break;

            case TelephonyManager.CALL_STATE_IDLE:
                switch (lastState) {
                    case TelephonyManager.CALL_STATE_RINGING:    /* Missed Call. */
                        // Ringing straight to idle means no one answered; stateChangedAt still
                        // holds the ringing time.
                        postCallRingingEvent(context, phoneNumber, stateChangedAt);
                        break;

                    // Reached from off-hook; ringing tells an answered inbound call (ringing,
                    // off-hook, idle) from an outbound one (idle, off-hook, idle).
                    default:
                        /* CALL_STATE_OFFHOOK -> CALL_STATE_IDLE means a call was terminated */
                        if (ringing) {
                            /* An answered inbound call ended. */
                            postCallEndedEvent(context, phoneNumber, stateChangedAt, new Date());
                        } else {
                            /* An outbound call ended. */
                            postCallEndedDelayed(context, phoneNumber, stateChangedAt, new Date());
                        }
                        break;
                }

                break;
        }

        // Recorded only after the switch, so the branches above still see the previous state.
        lastState = state;
    }

    /**
     * Registers this receiver on the bus, posts true on the main thread, then unregisters; any
     * exception is logged, not rethrown, so handleCallState still updates lastState.
     */
    protected void postCallStartedEvent(Context context, String phoneNumber, Date startedAt){
        log.info(CallEventText.decode(""));
        try {
            EventBus.getBus().register(this);
            EventBus.postOnMainThread(new BooleanHolder(true));
            EventBus.getBus().unregister(this);
        } catch (Exception ex) {
            log.info(CallEventText.decode("") + ex.getMessage());
        }
    }
    /**
     * Same sequence as postCallStartedEvent and the same true payload; used for ringing.
     */
    protected void postCallStartedDelayed(Context context, String phoneNumber, Date startedAt){
        log.info(CallEventText.decode(""));
        try {
            EventBus.getBus().register(this);
            EventBus.postOnMainThread(new BooleanHolder(true));
            EventBus.getBus().unregister(this);
        } catch (Exception ex) {
            log.info(CallEventText.decode("") + ex.getMessage());
        }
    }

    /**
     * Posts false for a missed call, wrapped in the same register, post and unregister sequence.
     */
    protected void postCallRingingEvent(Context context, String phoneNumber, Date callStartedAt){
        log.info(CallEventText.decode(""));
        try {
            EventBus.getBus().register(this);
            EventBus.postOnMainThread(new BooleanHolder(false));
            EventBus.getBus().unregister(this);
        } catch (Exception ex) {
            log.info(CallEventText.decode("") + ex.getMessage());
        }
    }

    /**
     * Posts false when an answered inbound call ends.
     */
    protected void postCallEndedEvent(Context context, String phoneNumber, Date callStartedAt, Date callEndedAt){
        log.info(CallEventText.decode(""));
        try {
            EventBus.getBus().register(this);
            EventBus.postOnMainThread(new BooleanHolder(false));
            EventBus.getBus().unregister(this);
        } catch (Exception ex) {
            log.info(CallEventText.decode("") + ex.getMessage());
        }
    }

    /**
     * Posts false when an outbound call ends; identical in body to postCallEndedEvent.
     */
    protected void postCallEndedDelayed(Context context, String phoneNumber, Date callStartedAt, Date callEndedAt){
        log.info(CallEventText.decode(""));
        try {
            EventBus.getBus().register(this);
            EventBus.postOnMainThread(new BooleanHolder(false));
            EventBus.getBus().unregister(this);
        } catch (Exception ex) {
            log.info(CallEventText.decode("") + ex.getMessage());
        }
    }

}
