package si.ralvelix.hhone.fragments;

import android.content.DialogInterface;

/**
 * Clears the dialog showing flag on dismiss.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Constructor.
     *
     * @param owner Session player fragment.
     */
    DialogDismissListener(final SessionPlayerFragment owner) {
        this.owner = owner;
    }

    /**
     * Owner.
     */
    final SessionPlayerFragment owner;

    /**
     * Handles dismiss.
     *
     * @param dialogInterface Dialog interface.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        owner.dialogShowing = false;
    }
}
