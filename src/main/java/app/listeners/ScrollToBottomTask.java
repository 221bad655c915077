package app.listeners;

import android.view.View;
import android.widget.ScrollView;

import de.telriren.spieleblock.MainActivity;
import de.telriren.spieleblock.R;

/**
 * scrolls the scroll view of the activity to its bottom
 */
public final class ScrollToBottomTask implements Runnable {
    /**
     * currently responsible activity
     */
    public final MainActivity activity;
    /**
     * the mode; every mode scrolls to the bottom
     */
    public final int mode;
    /**
     * scrolls the scroll view of the activity to its bottom
     * @param activity currently responsible activity
     * @param mode the mode; every mode scrolls to the bottom
     */
    public ScrollToBottomTask(final MainActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    /**
     * the runnable
     */
    @Override
    public void run() {
        // Both branches scroll the same way, so every mode ends at the bottom.
        if(this.mode == 0) {
            // The view is looked up when the task runs, so the activity's layout must already hold
            // R.id.scroll_view; otherwise findViewById returns null.
            final ScrollView scroller = activity.findViewById(R.id.scroll_view);
            scroller.fullScroll(View.FOCUS_DOWN);
        } else {
            final ScrollView scroller = activity.findViewById(R.id.scroll_view);
            scroller.fullScroll(View.FOCUS_DOWN);
        }
    }
}
