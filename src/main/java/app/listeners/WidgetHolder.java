package app.listeners;

/**
 * a widget cache, to store the created views in
 */
public final class WidgetHolder {
    /**
     * set once the game has ended and the places are shown
     */
    public static boolean gameOver;
    /**
     * the current game index
     */
    public static int currentIndex = 0;
    /**
     * the bid spinners, indexed [round][player]
     */
    public static android.widget.Spinner[][] bidSpinners = new android.widget.Spinner[0][];
    /**
     * the Skull King bonus spinners, indexed [round][player]
     */
    public static android.widget.Spinner[][] bonusSpinners = new android.widget.Spinner[0][];
    /**
     * 2d array of edit texts
     */
    public static android.widget.EditText[][] inputGrid = new android.widget.EditText[0][];
    /**
     * the favourite-name spinners, one per player
     */
    public static android.widget.Spinner[] favoriteSpinners = new android.widget.Spinner[0];
    /**
     * the place labels, one per player
     */
    public static android.widget.TextView[] placeLabels = new android.widget.TextView[0];
    /**
     * the player name fields
     */
    public static android.widget.EditText[] nameFields = new android.widget.EditText[0];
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
     * the tricks spinners, indexed [round][player]
     */
    public static android.widget.Spinner[][] tricksSpinners = new android.widget.Spinner[0][];
    /**
     * sets the cached array
     * @param bidSpinners the new array instance to assign
     */
    public static final void setBidSpinners(final android.widget.Spinner[][] bidSpinners) {
        // Keeps the caller's array itself, not a copy; later element writes by the caller show up
        // here.
        WidgetHolder.bidSpinners = bidSpinners;
    }
    /**
     * sets the cached array
     * @param bonusSpinners the new array instance to assign
     */
    public static final void setBonusSpinners(final android.widget.Spinner[][] bonusSpinners) {
        // Static storage outlives any activity, so the views held here stay reachable until
        // replaced.
        WidgetHolder.bonusSpinners = bonusSpinners;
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
     * @param favoriteSpinners the new array instance to assign
     */
    public static final void setFavoriteSpinners(final android.widget.Spinner[] favoriteSpinners) {
        // Before any call the field holds a zero-length array, so loops over it do nothing.
        WidgetHolder.favoriteSpinners = favoriteSpinners;
    }
    /**
     * sets the cached array
     * @param placeLabels the new array instance to assign
     */
    public static final void setPlaceLabels(final android.widget.TextView[] placeLabels) {
        // Replaces the whole array; views from the previous array are no longer held here.
        WidgetHolder.placeLabels = placeLabels;
    }
    /**
     * sets the cached array
     * @param nameFields the new array instance to assign
     */
    public static final void setNameFields(final android.widget.EditText[] nameFields) {
        // Readers see the new array at once; there is no locking around the assignment.
        WidgetHolder.nameFields = nameFields;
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
     * @param tricksSpinners the new array instance to assign
     */
    public static final void setTricksSpinners(final android.widget.Spinner[][] tricksSpinners) {
        // Static storage outlives any activity, so the views held here stay reachable until
        // replaced.
        WidgetHolder.tricksSpinners = tricksSpinners;
    }
}
