package app.listeners;

import android.view.View;

import de.telriren.spieleblock.AboutActivity;
import de.telriren.spieleblock.HelpActivity;
import de.telriren.spieleblock.LicenseActivity;

/**
 * the listener to finish the activity it was created for
 */
public final class FinishClickListener implements View.OnClickListener {
    /**
     * the responsible activity
     */
    public final Object activity;
    /**
     * click-listener for the given activity
     * @param activity the currently responsible activity
     */
    public FinishClickListener(HelpActivity activity) {
        // The three constructors limit the field to the three activity types that onClick tests in
        // order.
        this.activity = activity;
    }
    /**
     * click-listener for the given activity
     * @param activity the currently responsible activity
     */
    public FinishClickListener(AboutActivity activity) {
        this.activity = activity;
    }
    /**
     * click-listener for the given activity
     * @param activity the currently responsible activity
     */
    public FinishClickListener(LicenseActivity activity) {
        this.activity = activity;
    }
    /**
     * the actual listener function
     * @param view the view
     */
    @Override
    public void onClick(final View view) {
        // The field is typed Object, so each supported type is tested; any other value, including
        // null, finishes nothing.
        if(activity instanceof HelpActivity)
            ((HelpActivity) activity).finish();
        else if(activity instanceof AboutActivity)
            ((AboutActivity) activity).finish();
        else if(activity instanceof LicenseActivity)
            ((LicenseActivity) activity).finish();
    }
}
