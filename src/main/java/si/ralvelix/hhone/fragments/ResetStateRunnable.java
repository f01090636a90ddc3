package si.ralvelix.hhone.fragments;

/**
 * Resets fragment passcode screen state.
 */
class ResetStateRunnable implements Runnable {
    /**
     * Reference to the enclosing object.
     */
    final DelayedUiRunnable delayed;

    /**
     * Constructor.
     *
     * @param delayed Reference to the enclosing object.
     */
    ResetStateRunnable(final DelayedUiRunnable delayed) {
        this.delayed = delayed;
    }

    /**
     * Resets the state.
     */
    @Override
    public void run() {
        /*
         Reset the display.
         */
        delayed.owner.clearDisplay();
        /*
         Reset the state flags.
         */
        delayed.owner.passcodeInput = "";
        delayed.owner.inputLocked = false;
    }
}
