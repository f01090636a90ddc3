/*
 * Holds the typed digits in passcodeInput and draws them masked across four TextViews. Once all
 * four are in, input locks until the view is made again. Then a room join with the stored code
 * starts and a DelayedUiRunnable thread begins. onViewCreated resets the input, the lock and the
 * display each time the view is built.
 */
package si.ralvelix.hhone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import si.ralvelix.hhone.R;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.singleton.SessionState;

/**
 * The passcode keypad: after four digits it stores the code in SessionState.pin and joins the room again.
 * Its keys call MainActivity.virtualKeyboardClick (android:onClick), which hands on to onKeyClick.
 */
public class KeyboardFragment extends Fragment {
    static Logger log = LoggerFactory.getLogger(KeyboardFragment.class);
    static final int CODE_LENGTH = 4;
    static final String DELETE_KEY = "delete";

    String passcodeInput = "";
    /**
     * Set when the fourth digit is taken and cleared in onViewCreated; while set, every key is
     * ignored.
     */
    boolean inputLocked = false;
    TextView[] digits;

    public KeyboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.keyboard_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        digits = new TextView[]{
                view.findViewById(R.id.passcodeDigit1),
                view.findViewById(R.id.passcodeDigit2),
                view.findViewById(R.id.passcodeDigit3),
                view.findViewById(R.id.passcodeDigit4)};
        passcodeInput = "";
        inputLocked = false;
        clearDisplay();
    }

    /**
     * Handles a key: its tag is a digit or "delete".
     */
    public void onKeyClick(View view) {
        // Keys without a tag, or any key while locked, are ignored.
        if (inputLocked || view == null || view.getTag() == null) {
            return;
        }
        String key = view.getTag().toString();
        if (DELETE_KEY.equals(key)) {
            // Delete on empty input changes nothing but still redraws.
            if (passcodeInput.length() > 0) {
                passcodeInput = passcodeInput.substring(0, passcodeInput.length() - 1);
            }
            showInput();
            return;
        }
        // Rejects tags longer than one character, non-digits, and a fifth digit.
        if (key.length() != 1 || !Character.isDigit(key.charAt(0)) || passcodeInput.length() >= CODE_LENGTH) {
            return;
        }
        passcodeInput = passcodeInput + key;
        showInput();
        if (passcodeInput.length() == CODE_LENGTH) {
            // Locked before joining so no further key can change the code being sent.
            inputLocked = true;
            SessionState.getInstance().pin = passcodeInput;
            try {
                SessionManager manager = SessionManager.getInstance();
                // Joins lastRoomKey again, now with the pin set.
                manager.connectToRoom(manager.lastRoomKey);
            } finally {
                // In finally, so the delayed runnable starts even if connectToRoom throws.
                new Thread(new DelayedUiRunnable(this)).start();
            }
        }
    }

    void clearDisplay() {
        if (digits == null) {
            return;
        }
        for (TextView digit : digits) {
            if (digit != null) {
                digit.setText("");
            }
        }
    }

    private void showInput() {
        if (digits == null) {
            return;
        }
        for (int i = 0; i < digits.length; i++) {
            if (digits[i] != null) {
                // With input "12" the first two slots show the mask and the last two are blank.
                digits[i].setText(i < passcodeInput.length() ? getString(R.string.phone_passcode_mask) : "");
            }
        }
    }
}
