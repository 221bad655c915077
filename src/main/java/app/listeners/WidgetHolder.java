package app.listeners;

/**
 * a widget cache, to store the created views in
 */
public final class WidgetHolder {
    /**
     * the ready flag
     */
    public static boolean ready;
    /**
     * the current index
     */
    public static int currentIndex = 0;
    /**
     * 2d array of spinners
     */
    public static android.widget.Spinner[][] spinnerGrid = new android.widget.Spinner[0][];
    /**
     * 2d array of spinners
     */
    public static android.widget.Spinner[][] dropdownGrid = new android.widget.Spinner[0][];
    /**
     * 2d array of edit texts
     */
    public static android.widget.EditText[][] inputGrid = new android.widget.EditText[0][];
    /**
     * 1d array of spinners
     */
    public static android.widget.Spinner[] spinners = new android.widget.Spinner[0];
    /**
     * 1d array of score-labels/text-views
     */
    public static android.widget.TextView[] scoreLabels = new android.widget.TextView[0];
    /**
     * 1d array of input views
     */
    public static android.widget.EditText[] inputFields = new android.widget.EditText[0];
    /**
     * 1d array of row layouts
     */
    public static android.widget.LinearLayout[] rows = new android.widget.LinearLayout[0];
    /**
     * 2d array of score labels
     */
    public static android.widget.TextView[][] labelGrid = new android.widget.TextView[0][];
    /**
     * 1d array of text-views for the totals
     */
    public static android.widget.TextView[] totalViews = new android.widget.TextView[0];

    /**
     * 2d array of spinners
     */
    public static android.widget.Spinner[][] playerSpinners = new android.widget.Spinner[0][];
    /**
     * sets the cached array
     * @param spinnerGrid the new array instance to assign
     */
    public static final void setSpinnerGrid(final android.widget.Spinner[][] spinnerGrid) {
        // Keeps the caller's array itself, not a copy; later element writes by the caller show up
        // here.
        WidgetHolder.spinnerGrid = spinnerGrid;
    }
    /**
     * sets the cached array
     * @param dropdownGrid the new array instance to assign
     */
    public static final void setDropdownGrid(final android.widget.Spinner[][] dropdownGrid) {
        // Static storage outlives any activity, so the views held here stay reachable until
        // replaced.
        WidgetHolder.dropdownGrid = dropdownGrid;
    }
    /**
     * sets the cached array
     * @param inputGrid the new array instance to assign
     */
    public static final void setInputGrid(final android.widget.EditText[][] inputGrid) {
        // Passing null replaces the empty default, and readers would then fail on length.
        WidgetHolder.inputGrid = inputGrid;
    }
    /**
     * sets the cached array
     * @param spinners the new array instance to assign
     */
    public static final void setSpinners(final android.widget.Spinner[] spinners) {
        // Before any call the field holds a zero-length array, so loops over it do nothing.
        WidgetHolder.spinners = spinners;
    }
    /**
     * sets the cached array
     * @param scoreLabels the new array instance to assign
     */
    public static final void setScoreLabels(final android.widget.TextView[] scoreLabels) {
        // Replaces the whole array; views from the previous array are no longer held here.
        WidgetHolder.scoreLabels = scoreLabels;
    }
    /**
     * sets the cached array
     * @param inputFields the new array instance to assign
     */
    public static final void setInputFields(final android.widget.EditText[] inputFields) {
        // Readers see the new array at once; there is no locking around the assignment.
        WidgetHolder.inputFields = inputFields;
    }
    /**
     * sets the cached array
     * @param rows the new array instance to assign
     */
    public static final void setRows(final android.widget.LinearLayout[] rows) {
        // Keeps the caller's array itself, not a copy; later element writes by the caller show up
        // here.
        WidgetHolder.rows = rows;
    }
    /**
     * sets the cached array
     * @param labelGrid the new array instance to assign
     */
    public static final void setLabelGrid(final android.widget.TextView[][] labelGrid) {
        // Replaces the whole array; views from the previous array are no longer held here.
        WidgetHolder.labelGrid = labelGrid;
    }
    /**
     * sets the cached array
     * @param totalViews the new array instance to assign
     */
    public static final void setTotalViews(final android.widget.TextView[] totalViews) {
        // Before any call the field holds a zero-length array, so loops over it do nothing.
        WidgetHolder.totalViews = totalViews;
    }
    /**
     * sets the cached array
     * @param playerSpinners the new array instance to assign
     */
    public static final void setPlayerSpinners(final android.widget.Spinner[][] playerSpinners) {
        // Static storage outlives any activity, so the views held here stay reachable until
        // replaced.
        WidgetHolder.playerSpinners = playerSpinners;
    }
}
