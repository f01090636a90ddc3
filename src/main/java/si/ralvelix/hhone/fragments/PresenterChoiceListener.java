package si.ralvelix.hhone.fragments;

import android.content.DialogInterface;

import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.utils.SessionInfo;

/**
 * Switches to the presenter chosen in the dialog.
 */
class PresenterChoiceListener implements DialogInterface.OnClickListener {
    /**
     * Constructor.
     *
     * @param owner Reference to owner fragment.
     */
    PresenterChoiceListener(final SessionPlayerFragment owner) {
        this.owner = owner;
    }

    /**
     * Reference to owner fragment.
     */
    final SessionPlayerFragment owner;

    /**
     * Handles presenter choice dialog click.
     *
     * @param dialogInterface Dialog interface.
     * @param choice          The index of the selected item.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int choice) {
        /*
         Dialog dismissed on selection.
         */
        owner.dialog.dismiss();

        /*
         Pick the selected presenter.
         */
        SessionInfo presenter = owner.presenters.get(choice);

        /*
         Change presenter if it is not selected already.
         */
        if (presenter != null && !presenter.label.equals(owner.sessionState.receivingOperator)) {
            owner.pipelineManager.release();
            owner.sessionState.receivingOperator = presenter.label;
            owner.pipelineManager.prepare();
            EventBus.postOnMainThread(new ByteStringDecoder());
        }
    }
}
