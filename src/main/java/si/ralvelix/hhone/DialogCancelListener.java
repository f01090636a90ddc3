/*
 * Dialog button listener that cancels the dialog whichever button was pressed, which also triggers
 * any cancel listener.
 */
package si.ralvelix.hhone;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final TvActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    DialogCancelListener(final TvActivity activity) {
        this.activity = activity;
    }
}
