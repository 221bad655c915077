package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import de.telriren.spieleblock.MainActivity;

/**
 * the spinner-selection listener to update the bid scores
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * currently responsible activity
     */
    public final MainActivity activity;
    /**
     * the spinner-selection listener to update the bid scores
     * @param activity currently responsible activity
     */
    public SpinnerSelectionListener(final MainActivity activity) {
        this.activity = activity;
    }
    /**
     * the on-item-selected listener
     * @param parent the parent adapter view
     * @param view curr view
     * @param position selected position (index)
     * @param id the row id of the selected item
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view,
                               final int position, final long id) {
        // Every selection recomputes the bid scores, including the one a spinner reports on its
        // first layout; position and id are not used.
        this.activity.updateBidScores();
    }
    /**
     * currently unused
     * @param parent parent adapter
     */
    @Override
    public void onNothingSelected(final AdapterView<?> parent) {

    }
}
