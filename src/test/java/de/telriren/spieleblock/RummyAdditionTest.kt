/*
 * Plays the Rummy, Addition and Addition 2 sheets through the Sheet.kt helpers, typing rounds into
 * the last input row and reading cells, totals and places from WidgetHolder. The Rummy test covers
 * which rows are refused, doubling, removing and ending. playAddition is shared by both Addition
 * tests, so their sheets get the same inputs and only the ranking order differs.
 */
package de.telriren.spieleblock

import app.listeners.WidgetHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 4 and 8: the Rummy, Addition and Addition 2 score sheets. */
@RunWith(RobolectricTestRunner::class)
class RummyAdditionTest {

    /**
     * Robolectric records which drawable resource the view's background was made from.
     */
    private fun background(view: android.view.View) = shadowOf(view.background).createdFromResId

    @Test
    fun rummyChecksRoundsDoublesRemovesAndRanksLowestFirst() {
        val app = startApp().open(0)
        app.menu(R.id.action_add_player)
        names("Anna", "Ben", "Clara")
        app.menu(R.id.action_start_game)

        // Three values with no 0 are refused, and so is a row with a blank cell. A row with one 0
        // and the rest filled is taken.
        app.typeRound("10", "20", "30")
        app.menu(R.id.action_add_row_normal)
        assertEquals(app.getString(R.string.snackbar_too_many_inputs), app.snackbar())
        app.typeRound("0", "", "30")
        app.menu(R.id.action_add_row_normal)
        assertEquals(app.getString(R.string.snackbar_missing_inputs), app.snackbar())
        assertEquals(1, WidgetHolder.rows.size)

        app.typeRound("0", "15", "20")
        app.menu(R.id.action_add_row_double)
        // A double row doubles every value, 15 to 30 and 20 to 40, while 0 stays 0. The saved
        // cells are marked and locked, and the new row stays editable.
        assertEquals(listOf("0", "30", "40"), (0..2).map { cell(0, it).text.toString() })
        assertEquals(R.drawable.hand_rummy, background(cell(0, 1)))
        assertFalse(cell(0, 1).isFocusable)
        assertTrue(cell(1, 1).isFocusable)
        assertEquals(R.drawable.player_input_highlighted, background(WidgetHolder.nameFields[1]))
        assertEquals(listOf("0", "30", "40"), totals())

        // Removing the round restores the typed, undoubled value and unlocks the row again.
        app.menu(R.id.action_remove_round)
        assertEquals(1, WidgetHolder.rows.size)
        assertEquals("15", cell(0, 1).text.toString())
        assertTrue(cell(0, 1).isFocusable)

        app.menu(R.id.action_add_row_normal)
        app.typeRound("5", "0", "10")
        app.menu(R.id.action_add_row_normal)
        app.menu(R.id.action_end_the_game)
        // Ending with an empty open row drops it, so two rows remain. Totals 0 + 5, 15 + 0 and 20
        // + 10 are ranked lowest first.
        assertEquals(2, WidgetHolder.rows.size)
        assertEquals(listOf("5", "15", "30"), totals())
        assertEquals(listOf("1. place 5 points", "2. place 15 points", "3. place 30 points"), places())
    }

    private fun playAddition(button: Int): MainActivity {
        val app = startApp().open(button)
        app.menu(R.id.action_add_player)
        app.menu(R.id.action_start_game)
        // Values over the limit become 100 and -100 and show the lower-limit message. Leading
        // zeros are removed, and a blank cell stays blank.
        app.typeRound("1000", "-1000", "")
        assertEquals(app.getString(R.string.snackbar_scorelimitmin), app.snackbar())
        assertEquals(listOf("100", "-100"), (0..1).map { cell(0, it).text.toString() })
        app.typeRound("007", "-05", "")
        assertEquals(listOf("7", "-5", ""), (0..2).map { cell(0, it).text.toString() })
        app.menu(R.id.action_add_row_normal)
        assertFalse(cell(0, 0).isFocusable)
        app.typeRound("3", "15", "3")
        app.menu(R.id.action_end_the_game)
        // The blank cell counts as 0, so the totals are 7 + 3, -5 + 15 and 0 + 3.
        assertEquals(listOf("10", "10", "3"), totals())
        return app
    }

    @Test
    fun additionLimitsValuesAndRanksHighestFirst() {
        val app = startApp().open(4)
        app.menu(R.id.action_start_game)
        app.typeRound("1000")
        // A single Addition value of 1000 becomes 100 with its own limit message, but eleven nines
        // become 999. A lone "-" counts as 0.
        assertEquals(app.getString(R.string.snackbar_scorelimit), app.snackbar())
        assertEquals("100", cell(0, 0).text.toString())
        app.typeRound("99999999999", "-99999999999")
        assertEquals(listOf("999", "-999"), (0..1).map { cell(0, it).text.toString() })
        app.typeRound("-")
        app.menu(R.id.action_add_row_normal)
        assertEquals(listOf("0", "-999"), totals())

        playAddition(4)
        // Addition ranks the higher total first: the tied 10s share place 1, and 3 comes third.
        assertEquals(listOf("1. place 10 points", "1. place 10 points", "3. place 3 points"), places())
    }

    @Test
    fun addition2RanksLowestFirst() {
        playAddition(5)
        // Addition 2 ranks the lower total first: 3 is first, and the tied 10s share place 2.
        assertEquals(listOf("2. place 10 points", "2. place 10 points", "1. place 3 points"), places())
    }
}
