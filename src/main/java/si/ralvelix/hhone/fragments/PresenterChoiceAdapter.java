package si.ralvelix.hhone.fragments;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import si.ralvelix.hhone.R;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.utils.SessionInfo;

/**
 * Adapter for the presenter choice dialog.
 */
class PresenterChoiceAdapter extends ArrayAdapter<String> {
    /**
     * Constructor.
     *
     * @param owner Reference to owner fragment.
     */
    PresenterChoiceAdapter(final SessionPlayerFragment owner,
                           Context context, int resource, List objects) {
        super(context, resource, objects);
        this.owner = owner;
    }

    /**
     * Reference to owner fragment.
     */
    final SessionPlayerFragment owner;

    /**
     * Size and typeface adjustments to presenter labels.
     *
     * @param position The position of the item within the adapter's data set of the item whose view
     *        we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent The parent that this view will eventually be attached to
     * @return A view corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Get the default item view
        TextView textView = (TextView) super.getView(position, convertView, parent);
        /*
        Set default typeface.
         */
        textView.setTypeface(owner.sessionState.defaultTypeface);
        /*
        Disable secure presenters.
         */
        SessionInfo session = owner.presenters.get(position);
        if (session != null) {
            textView.setEnabled(!session.secure);
        }
        /*
        Propagate the size setting.
         */
        if (owner.appState.applicationType == SessionManager.ApplicationType.TV) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.sessionState.textSize);
        } else {
            textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    owner.getResources().getDimensionPixelSize(R.dimen.tv_medium_text_size));
        }
        return textView;
    }
}
