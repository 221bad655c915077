/*
 * Checks player setup through MainActivity and the Sheet.kt helpers. This covers how many players
 * each game allows, hints and repeated names, favourite names saved from focus changes and offered
 * in spinners, and how new game, reset and back behave. State is read from the shared WidgetHolder
 * lists and from preferences. Dialogs are answered through answer(), and the killed process is
 * checked through ShadowProcess.
 */
package de.telriren.spieleblock

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Process
import androidx.preference.PreferenceManager
import app.listeners.WidgetHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess

/** Jobs 2, 3 and 10: player setup, favourite names and the game menu. */
@RunWith(RobolectricTestRunner::class)
class PlayersTest {

    /**
     * Adds players until the add item turns disabled, so the count returned is the game's maximum.
     */
    private fun MainActivity.playersUpToMax(): Int {
        while (item(R.id.action_add_player).isEnabled) menu(R.id.action_add_player)
        return WidgetHolder.nameFields.size
    }

    @Test
    fun rummySetupAddsAndRemovesPlayersAndStartsWithHints() {
        // Rummy opens with two fields hinted "Name 1" and "Name 2". Removing is disabled at two
        // players, and up to eight are allowed.
        val app = startApp().open(0)
        assertEquals(2, WidgetHolder.nameFields.size)
        assertEquals("Name 2", WidgetHolder.nameFields[1].hint.toString())
        assertFalse(app.item(R.id.action_remove_player).isEnabled)
        assertEquals(8, app.playersUpToMax())
        assertTrue(app.item(R.id.action_add_player).isVisible)
        while (app.item(R.id.action_remove_player).isEnabled) app.menu(R.id.action_remove_player)
        assertEquals(2, WidgetHolder.nameFields.size)

        // On start, a blank name takes its hint as the player's name.
        names("Anna", "")
        app.menu(R.id.action_start_game)
        assertEquals(listOf("Anna", "Name 2"), WidgetHolder.nameFields.map { it.text.toString() })
        assertEquals(1, WidgetHolder.rows.size)
    }

    @Test
    fun eachGameKeepsItsPlayerBounds() {
        val app = startApp()
        // The welcome button index maps to the maximum players: Skull King and Wizard 6, Addition
        // and Addition 2 eight. Reset and back return to the welcome screen before the next
        // button.
        val bounds = mapOf(2 to 6, 3 to 6, 4 to 8, 5 to 8)
        for ((button, max) in bounds) {
            app.open(button)
            assertEquals("button $button", max, app.playersUpToMax())
            app.menu(R.id.action_reset_game)
            app.onBackPressed()
            idle()
        }
        // Sixty-Six offers neither add nor remove, and drops a third player when switched to
        app.open(0)
        app.menu(R.id.action_add_player)
        app.onBackPressed()
        app.open(1)
        assertEquals(2, WidgetHolder.nameFields.size)
        assertFalse(app.item(R.id.action_add_player).isVisible)
        assertFalse(app.item(R.id.action_remove_player).isVisible)
    }

    @Test
    fun equalNamesStopTheStart() {
        val app = startApp().open(0)
        names("Ben", "Ben")
        // Equal names keep the game from starting, so no row is made.
        app.menu(R.id.action_start_game)
        assertEquals(app.getString(R.string.snackbar_same_names), app.snackbar())
        assertEquals(0, WidgetHolder.rows.size)
        // names differing only in case are different players
        names("Ben", "ben")
        app.menu(R.id.action_start_game)
        assertEquals(1, WidgetHolder.rows.size)
    }

    @Test
    fun favouriteNamesAreOfferedSavedAndPicked() {
        val app = startApp().open(0)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Typing a name and moving the focus to the other field asks whether to save it. Yes adds
        // it to the newline-separated "player_names" preference.
        for ((field, name) in listOf(0 to "Eva", 1 to "Finn")) {
            WidgetHolder.nameFields[field].requestFocus()
            WidgetHolder.nameFields[field].setText(name)
            WidgetHolder.nameFields[1 - field].requestFocus()
            idle()
            assertEquals("Save $name as a favourite name?", dialogMessage())
            answer(BUTTON_POSITIVE)
        }
        assertEquals("Eva\nFinn", prefs.getString("player_names", ""))

        app.menu(R.id.action_add_player)
        val spinner = WidgetHolder.favoriteSpinners[2]
        assertEquals(listOf("\u2605", "Eva", "Finn"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        // Picking a favourite copies it into the player's name field and puts the spinner back on
        // the star entry.
        spinner.setSelection(2)
        idle()
        assertEquals("Finn", WidgetHolder.nameFields[2].text.toString())
        assertEquals(0, spinner.selectedItemPosition)
    }

    @Test
    fun unsetFavouritesShowTheDefaultList() {
        startApp().open(0)
        val spinner = WidgetHolder.favoriteSpinners[0]
        assertEquals(listOf("\u2605", "Anna", "Ben", "Clara", "David"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
    }

    @Test
    fun newGameKeepsThePlayersAndResetClearsThem() {
        val app = startApp().open(0)
        names("Anna", "Ben")
        app.menu(R.id.action_start_game)
        // Rummy rounds with one 0 and the other cell filled, as the sheet asks for.
        app.typeRound("0", "12")
        app.menu(R.id.action_add_row_normal)
        app.typeRound("7", "0")
        app.menu(R.id.action_end_the_game)
        assertEquals(app.getString(R.string.game_over), app.subtitle())

        app.menu(R.id.action_new_game)
        // After the game is over, New game asks nothing and keeps the names, and opens round 1
        // again.
        assertNotEquals(app.getString(R.string.cancel_game_question), dialogMessage())
        assertEquals(listOf("Anna", "Ben"), WidgetHolder.nameFields.map { it.text.toString() })
        assertEquals(1, WidgetHolder.rows.size)
        assertEquals("Round 1", app.subtitle())

        app.typeRound("0", "5")
        app.menu(R.id.action_add_row_normal)
        app.menu(R.id.action_reset_game)
        // During a game, Reset asks first. No keeps both rows, while yes clears the rows and the
        // names.
        assertEquals(app.getString(R.string.cancel_game_question), dialogMessage())
        answer(BUTTON_NEGATIVE)
        assertEquals(2, WidgetHolder.rows.size)
        app.menu(R.id.action_reset_game)
        answer(BUTTON_POSITIVE)
        assertEquals(0, WidgetHolder.rows.size)
        assertEquals(listOf("", ""), WidgetHolder.nameFields.map { it.text.toString() })
    }

    @Test
    fun backAsksDuringAGameAndEndsTheAppOnTheWelcomeScreen() {
        val app = startApp().open(0)
        app.menu(R.id.action_start_game)
        app.onBackPressed()
        idle()
        // Back during a game asks first. No stays on the game (index 1), while yes returns to the
        // welcome screen (index 0).
        assertEquals(app.getString(R.string.cancel_game_question), dialogMessage())
        answer(BUTTON_NEGATIVE)
        assertEquals(1, WidgetHolder.currentIndex)
        app.onBackPressed()
        idle()
        answer(BUTTON_POSITIVE)
        assertEquals(0, WidgetHolder.currentIndex)
        assertEquals(app.getString(R.string.app_name), app.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)

        // Back on the welcome screen ends the process through AppExit.
        app.onBackPressed()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
