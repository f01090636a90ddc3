package si.ralvelix.hhone.fragments;

import android.view.View;

/**
 * Inner class handling click on the pipeline card.
 * Stops or restarts the pipeline on a background thread.
 */
class CardClickListener implements View.OnClickListener {
    /**
     * Reference to session player fragment.
     */
    final SessionPlayerFragment owner;

    /**
     * Constructor.
     *
     * @param owner Reference to session player fragment.
     */
    CardClickListener(final SessionPlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        new Thread(new VideoPipelineRunnable(this)).start();
    }
}
