/*
 * Plays the Yahtzee sheet by looking up cells by their resource-id names, since its ids are
 * referred to only by name here. Each test first sets the app field and then calls the helpers.
 * type() and tap() first assert that a cell is still open, then return the text the sheet left in
 * it after its own listeners ran. That is how the limits, cleanups and locks are seen.
 */
package de.telriren.spieleblock

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Job 9: the Yahtzee sheet. */
@RunWith(RobolectricTestRunner::class)
class YahtzeeTest {

    private lateinit var app: MainActivity

    /**
     * The id is looked up by name at runtime, so a name with no matching view fails the test.
     */
    private fun view(name: String): View = app.findViewById(app.resources.getIdentifier(name, "id", app.packageName))

    private fun field(name: String) = view(name) as TextView

    /**
     * The text is returned after idling, so it shows what the sheet's listeners made of the value.
     */
    private fun type(name: String, value: String): String {
        val cell = field(name)
        assertTrue("$name open", cell.isFocusable)
        cell.text = value
        idle()
        return cell.text.toString()
    }

    private fun tap(name: String): String {
        val cell = view(name)
        assertTrue("$name open", cell.isClickable)
        cell.performClick()
        idle()
        // This returns the string "null" when the tapped view is not a TextView.
        return (cell as? TextView)?.text.toString()
    }

    private fun text(name: String) = field(name).text.toString()

    @Test
    fun sheetSumsLocksAndStartsAgain() {
        app = startApp().open(6)
        // The six upper rows of column 1 add up to 63, and total_1_1 reads 98, which is 35 more.
        listOf("3", "6", "9", "12", "15", "18").forEachIndexed { r, v -> type("yahtzee_${r + 1}_1", v) }
        assertEquals("98", text("total_1_1"))
        type("yahtzee_3k_1", "20")
        tap("yahtzee_full_house_1")
        type("yahtzee_chance_2", "22")
        // Column 1's lower total is 20 + 45 - 20 = 45, so the full-house tap is worth 25. Grand
        // totals are 98 + 45 = 143 and 22, and the subtitle shows 143 + 22 = 165.
        assertEquals("45", text("total_2_1"))
        assertEquals("143", text("total_1"))
        assertEquals("22", text("total_2"))
        assertEquals("Total: 165", app.subtitle())
        // After a value is typed in column 2, the column-1 cells that were filled are locked,
        // while the cell just typed stays open.
        assertFalse(field("yahtzee_3k_1").isFocusable)
        assertFalse(field("yahtzee_full_house_1").isClickable)
        assertTrue(field("yahtzee_chance_2").isFocusable)

        app.menu(R.id.action_new_game)
        assertEquals(app.getString(R.string.cancel_game_question), dialogMessage())
        answer(BUTTON_POSITIVE)
        assertEquals("", text("yahtzee_1_1"))
        assertEquals("", text("total_1"))
        assertTrue(field("yahtzee_1_1").isFocusable)
    }

    @Test
    fun cellsKeepTheirLimitsAndMarks() {
        app = startApp().open(6)
        // Row 3 is capped at 15 with a message. 0 turns into an X and leading zeros are dropped.
        assertEquals("15", type("yahtzee_3_1", "20"))
        assertEquals("At most 15 points in this row", app.snackbar())
        assertEquals("X", type("yahtzee_2_1", "0"))
        assertEquals("10", type("yahtzee_4_1", "010"))
        assertEquals("5", type("yahtzee_1_5", "99999999999"))
        // With column 1's upper block only partly filled, its totals read "???" and the subtitle
        // shows no number.
        assertEquals("???", text("total_1_1"))
        assertEquals("???", text("total_1"))
        assertEquals("Total:", app.subtitle())
        // Four of a kind is capped at 30, and three of a kind accepts 30.
        assertEquals("30", type("yahtzee_4k_2", "36"))
        assertEquals("30", type("yahtzee_3k_3", "30"))
        type("yahtzee_chance_2", "4")
        // Column 2, with 30 and a chance of 4, shows "???", while column 3 with only three of a
        // kind adds up to 30.
        assertEquals("???", text("total_2_2"))
        assertEquals("30", text("total_2_3"))
        // Repeated taps cycle these cells from the score to X and then to blank.
        for (value in listOf("50", "X", "")) assertEquals(value, tap("yahtzee_yahtzee_4"))
        for (value in listOf("30", "X", "")) assertEquals(value, tap("yahtzee_small_straight_4"))
        assertEquals("40", tap("yahtzee_large_straight_4"))
        assertEquals("40", text("total_4"))
    }

    @Test
    fun eachRowAndTotalOpensItsHelp() {
        app = startApp().open(6)
        // Each image or total label maps to the title and message its help dialog must show.
        val help = mapOf(
            "yahtzeeImage1" to (R.string.yahtzee_1 to R.string.yahtzeeHelp_1),
            "yahtzeeImage6" to (R.string.yahtzee_6 to R.string.yahtzeeHelp_6),
            "yahtzeeImage3k" to (R.string.yahtzee_3_of_a_kind to R.string.yahtzeeHelp_3k),
            "yahtzeeImageFH" to (R.string.yahtzee_full_house to R.string.yahtzeeHelp_FH),
            "yahtzeeImageC" to (R.string.yahtzee_chance to R.string.yahtzeeHelp_C),
            "yahtzeeTotal1" to (R.string.yahtzeeHelp_Total1 to R.string.yahtzeeHelp_total1),
            "yahtzeeTotal2" to (R.string.yahtzeeHelp_Total2 to R.string.yahtzeeHelp_total2),
            "yahtzeeTotal" to (R.string.yahtzeeHelp_Total to R.string.yahtzeeHelp_total))
        for ((view, strings) in help) {
            tap(view)
            val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog)
            // The view name is the assertion message, so a failure names the entry.
            assertEquals(view, app.getString(strings.first), dialog.title.toString())
            assertEquals(view, app.getString(strings.second), dialog.message.toString())
        }
    }
}
