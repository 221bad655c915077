package app.listeners;

import android.view.View;

/**
 * a listener which does nothing
 */
public final class EmptyClickListener implements View.OnClickListener {
    /**
     * object instance for all elements with the same listener
     */
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();
    /**
     * the listener function
     * @param view the view
     */
    @Override
    public void onClick(final View view) {

    }
}
