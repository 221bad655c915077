package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

/**
 * a listener for an alert-dialog, used to save the given player name into the preferences
 * associated with key player_names
 */
public final class SavePlayerNameListener implements DialogInterface.OnClickListener {
    /**
     * preferences to write and read the players db
     */
    public final SharedPreferences preferences;
    /**
     * the names stored so far; when empty, the entered name replaces them instead of being
     * appended
     */
    public final String storedNames;
    /**
     * the field holding the name to save
     */
    public final EditText nameInput;
    /**
     * a listener for an alert-dialog, used to save the given player name into the preferences
     * associated with key player_names
     * @param preferences the shared preferences to save
     * @param storedNames the names stored so far; when empty, the entered name replaces them
     * @param nameInput the field holding the name to save
     */
    public SavePlayerNameListener(final SharedPreferences preferences, final String storedNames,
                                  final EditText nameInput) {
        this.preferences = preferences;
        this.storedNames = storedNames;
        this.nameInput = nameInput;
    }
    /**
     * the on-click listener
     * @param dialog the dialog
     * @param which the responding button
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The which button is not checked, so any button wired to this listener saves.
        final SharedPreferences.Editor editor = this.preferences.edit();
        final String players;
        // Empty storedNames overwrite the stored list with the entered text; otherwise the
        // entry is appended after a newline, so names are stored newline-separated.
        if(this.storedNames.length() == 0) {
            players = nameInput.getText().toString();
        } else {
            // With nothing stored yet, the empty default makes the saved value start with a
            // newline.
            players = this.preferences.getString("player_names", "") +
                    '\n' + nameInput.getText();
        }
        editor.putString("player_names", players);
        // apply() writes in the background and reports no failure.
        editor.apply();
    }
}
