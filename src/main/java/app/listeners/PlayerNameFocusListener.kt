/*
 * When a player name field loses focus holding text that is not among the saved favourite names, a
 * yes/no dialog asks whether to keep that name. The yes button goes to SavePlayerNameListener,
 * which receives the preferences, the raw name text and the field.
 */
package app.listeners

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import androidx.preference.PreferenceManager
import de.telriren.spieleblock.MainActivity
import de.telriren.spieleblock.R

class PlayerNameFocusListener(private val activity: MainActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // The cast means this listener only works on EditText views; addPlayer attaches it to
        // every player name field.
        val input = view as EditText
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val namesRaw = prefs.getString("player_names", "").toString()
        // The stored names are split into lines. A name counts as known only if it exactly matches
        // a whole line, and the match is case-sensitive.
        val playerNames = namesRaw.lines()

        // Nothing happens while the field gains focus or while it is empty, so the question is
        // asked only once, when the player leaves a filled field.
        if (
            input.text.isNotEmpty()
            && !hasFocus
            && !playerNames.contains(input.text.toString())
        ) {
            val dialog: AlertDialog.Builder = AlertDialog.Builder(activity)
                .setTitle(R.string.new_name_title)
            val message = String.format(
                activity.resources.getString(R.string.new_name_question),
                input.text.toString()
            )
            dialog.setMessage(message)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes,
                    SavePlayerNameListener(
                        prefs,
                        namesRaw,
                        input
                    )
                )
                .create()
                .show()
        }
    }
}
