/*
 * Plays the Skull King, Wizard and Sixty-Six sheets through MainActivity, using the Sheet.kt
 * helpers to open a game, add players and pick menu items, and reads results back from the shared
 * WidgetHolder lists. The private helpers always work on the last row, which is the round being
 * played. They set bid, trick and bonus spinners player by player, and idle the main looper after
 * each pick so the sheet's listeners have run before anything is asserted. Each test then works
 * out scores, totals and places by hand and compares them round by round.
 */
package de.telriren.spieleblock

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.listeners.WidgetHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Jobs 5, 6 and 7: the Skull King, Wizard and Sixty-Six score sheets. */
@RunWith(RobolectricTestRunner::class)
class BidGamesTest {

    /**
     * The rows list grows by one with each round added, so its last index is the round now open.
     */
    private fun round() = WidgetHolder.rows.size - 1

    /** The spinner a player sees in the current round: 0 bid, 1 tricks, 3 bonus. */
    private fun spinner(player: Int, kind: Int) =
        (WidgetHolder.rows[round()].getChildAt(player) as ViewGroup).getChildAt(kind) as Spinner

    /** Picks bids, then tricks, then bonus positions for the current round; null leaves one as it is. */
    private fun play(bids: List<Int?>, tricks: List<Int?> = listOf(), bonus: List<Int> = listOf()) {
        // A bid b is set at position b + 1, so a bid of 0 selects position 1. Position 0 is left
        // to a player with no bid, and the empty-bids check relies on that. idle() runs for every
        // entry, null ones included.
        bids.forEachIndexed { p, b -> if (b != null) spinner(p, 0).setSelection(b + 1); idle() }
        tricks.forEachIndexed { p, t -> if (t != null) spinner(p, 1).setSelection(t + 1); idle() }
        // Bonus positions are used as given, without the shift that bids and tricks get.
        bonus.forEachIndexed { p, b -> spinner(p, 3).setSelection(b); idle() }
    }

    private fun scores() = WidgetHolder.labelGrid[round()].map { it.text.toString() }

    /**
     * Button is the welcome-screen index (2 Skull King, 3 Wizard, 1 Sixty-Six). A game opens with
     * two name fields, so players - 2 more are added before the start.
     */
    private fun start(button: Int, players: Int): MainActivity {
        val app = startApp().open(button)
        repeat(players - 2) { app.menu(R.id.action_add_player) }
        app.menu(R.id.action_start_game)
        return app
    }

    @Test
    fun skullKingChecksScoresAndRanksTenRounds() {
        val app = start(2, 3)
        assertEquals("Round 1 of 10", app.subtitle())
        play(listOf(0, 1))
        // While one player still has no bid, the trick spinners stay hidden and adding a row is
        // refused.
        assertEquals(View.GONE, WidgetHolder.tricksSpinners[0][0].visibility)
        app.menu(R.id.action_add_row_normal)
        assertEquals(app.getString(R.string.snackbar_empty_bids), app.snackbar())

        // Round 1 has one trick to take, but these tricks add up to 2, so the row is refused and
        // no new round opens.
        play(listOf(null, null, 0), listOf(1, 1))
        assertEquals(View.VISIBLE, WidgetHolder.tricksSpinners[0][0].visibility)
        app.menu(R.id.action_add_row_normal)
        assertEquals(app.getString(R.string.snackbar_incorrect_tricks), app.snackbar())
        assertEquals(1, WidgetHolder.rows.size)

        // bid 0 hit, bid 1 hit with the +50 entry
        play(listOf(), listOf(0, 1, 0), listOf(0, 1, 0))
        // The bonus spinner appears only for a hit bid above 0: player 0 hit a bid of 0 and gets
        // none, player 1 hit a bid of 1 and gets one.
        assertEquals(View.GONE, spinner(0, 3).visibility)
        assertEquals(View.VISIBLE, spinner(1, 3).visibility)
        assertEquals(listOf("10", "70", "10"), scores())
        app.menu(R.id.action_add_row_normal)

        // round 2: two pirates on a hit bid of 2, a bid of 1 missed by one, bid 0 hit
        play(listOf(2, 1, 0), listOf(2, 0, 0), listOf(3))
        // Round 2: a hit bid of 2 gives 40, and position 3 adds 60 for 100. A miss by one gives
        // -10, and a hit bid of 0 gives 10 × 2 = 20. Totals: 10 + 100, 70 - 10 and 10 + 20.
        assertEquals(listOf("100", "-10", "20"), scores())
        app.menu(R.id.action_add_row_normal)
        assertEquals(listOf("110", "60", "30"), totals())

        // round 3 is removed and played again: one pirate on a hit bid of 2, bid 0 missed
        app.menu(R.id.action_remove_round)
        assertEquals("Round 2 of 10", app.subtitle())
        app.menu(R.id.action_add_row_normal)
        play(listOf(2, 0, 1), listOf(2, 1, 0))
        assertEquals(View.VISIBLE, spinner(0, 3).visibility)
        play(listOf(), listOf(), listOf(2))
        // Round 3: 40 for the hit bid of 2 plus 30 at position 2, then -30 for a missed bid of 0
        // (10 × 3), then -10 for a bid of 1 with no tricks.
        assertEquals(listOf("70", "-30", "-10"), scores())

        // From round 4 to 10, player 0 hits a bid of r for 20r and the others hit 0 for 10r. With
        // r summing to 49, that gives 180 + 980 = 1160, 30 + 490 = 520 and 20 + 490 = 510.
        for (r in 4..10) {
            app.menu(R.id.action_add_row_normal)
            play(listOf(r, 0, 0), listOf(r, 0, 0))
        }
        assertEquals("Round 10 of 10", app.subtitle())
        // Once round 10 is played, no further row can be added.
        assertFalse(app.item(R.id.action_add_row_normal).isEnabled)
        app.menu(R.id.action_end_the_game)
        assertEquals(listOf("1. place 1160 points", "2. place 520 points", "3. place 510 points"), places())
    }

    @Test
    fun skullKingAllowsOneBonusARound() {
        val app = start(2, 3)
        play(listOf(0, 0, 1), listOf(0, 0, 1))
        app.menu(R.id.action_add_row_normal)
        play(listOf(1, 1, 0), listOf(1, 1, 0))
        // Each refused pair of bonus picks gives its own message and leaves the row count at 2.
        // Player 2's bonus is never set.
        for ((bonus, message) in listOf(
            listOf(1, 1) to R.string.snackbar_too_many_skulls_cought,
            listOf(2, 2) to R.string.snackbar_too_many_pirates_cought,
            listOf(1, 2) to R.string.snackbar_too_many_cought)) {
            play(listOf(), listOf(), bonus)
            app.menu(R.id.action_add_row_normal)
            assertEquals(app.getString(message), app.snackbar())
            assertEquals(2, WidgetHolder.rows.size)
        }
        // Player 0 at position 2 and player 1 back at 0 leaves a single bonus, so round 3 opens.
        play(listOf(), listOf(), listOf(2, 0))
        app.menu(R.id.action_add_row_normal)
        assertEquals(3, WidgetHolder.rows.size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode reads no nine-patch padding
    fun skullKingPlaysASound() {
        val played = ArrayList<DataSource>()
        // Records every media source the player is given and reports it as 1000 ms long with no
        // delay in preparing.
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Six is the most players Skull King allows, which gives the narrowest spinners.
        val app = start(2, 6)
        play(listOf(1))
        // the placeholder art carries the spinner's padding, so six players' bids have room
        val bid = spinner(0, 0).selectedView as TextView
        assertTrue(bid.width - bid.paddingLeft - bid.paddingRight > 0)
        val sounds = listOf(R.raw.einszweidrei, R.raw.enemenemuh, R.raw.hundkatzemaus, R.raw.rasdwatri,
            R.raw.ringelrangelrose, R.raw.rirarutsch, R.raw.schnickschnackschnuck, R.raw.vatermutterkind,
            R.raw.yohoho).map { DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/$it")) }
        app.menu(R.id.action_play_sound)
        // Without the preference, the sound is any one of the nine.
        assertTrue(played.last() in sounds)

        // commit() writes synchronously, so the next menu pick already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_skull_yohoho_only", true).commit()
        repeat(5) { app.menu(R.id.action_play_sound) }
        assertEquals(List(5) { sounds.last() }, played.takeLast(5))
    }

    @Test
    fun wizardScoresFifteenRoundsAndRefusesEvenBidsWhenSwitchedOff() {
        val app = start(3, 4)
        assertEquals("Round 1 of 15", app.subtitle())
        play(listOf(1, 0, 0, 0), listOf(0, 0, 0, 1))
        // Wizard round 1: a bid of 1 missed by one gives -10, a hit bid of 0 gives 20, and a bid
        // of 0 with one trick gives -10.
        assertEquals(listOf("-10", "20", "20", "-10"), scores())

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_wizard_even_bids", false).commit()
        app.menu(R.id.action_add_row_normal)
        // With even bids switched off, bids adding up to 1 in the one-trick round are refused.
        // Changing player 0's bid to 0 makes the total 0, and the row is accepted.
        assertEquals(app.getString(R.string.snackbar_even_bids_not_allowed), app.snackbar())
        play(listOf(0))
        app.menu(R.id.action_add_row_normal)
        assertEquals(2, WidgetHolder.rows.size)

        // round 2: a hit bid of 2 gives 40, a miss by two -20
        play(listOf(2, 0, 0, 2), listOf(2, 0, 0, 0))
        assertEquals(listOf("40", "20", "20", "-20"), scores())
        // From round 3 to 15 everyone bids 0. Player 0 takes r tricks for -10r, -1170 in all, and
        // the rest hit for 20 × 13 = 260. Totals: 20 + 40 - 1170 = -1110, 20 + 20 + 260 = 300
        // twice, and -10 - 20 + 260 = 230.
        for (r in 3..15) {
            app.menu(R.id.action_add_row_normal)
            play(listOf(0, 0, 0, 0), listOf(r, 0, 0, 0))
        }
        assertFalse(app.item(R.id.action_add_row_normal).isEnabled)
        app.menu(R.id.action_end_the_game)
        // Places come in player order and are reordered here to read top down. The two tied
        // players share place 1, and the next one is place 3.
        assertEquals(listOf("1. place 300 points", "1. place 300 points", "3. place 230 points", "4. place -1110 points"),
            listOf(1, 2, 3, 0).map { places()[it] })
    }

    @Test
    fun sixtySixCountsGamesRemovesAndRanks() {
        val app = start(1, 2)
        // The first child of the totals layout holds the six game buttons.
        val buttons = app.findViewById<LinearLayout>(R.id.totals).getChildAt(0) as LinearLayout
        assertEquals(6, buttons.childCount)
        fun press(i: Int) { (buttons.getChildAt(i) as Button).performClick(); idle() }

        press(1)
        press(5)
        press(0)
        // Pressing 1, 5, 0 adds 2 to player 0, then 3 to player 1, then 1 to player 0, with one
        // column per game. Player 0's total is 2 + 0 + 1 = 3.
        assertEquals(listOf("2, 0, 1", "0, 3, 0"), WidgetHolder.placeLabels.map { it.text.toString() })
        assertEquals("3", WidgetHolder.labelGrid[0][0].text.toString())
        assertEquals("Round 4", app.subtitle())
        // Removing takes back the last game only, so each list loses its last entry and the round
        // count drops by one.
        app.menu(R.id.action_remove_round)
        assertEquals(listOf("2, 0", "0, 3"), WidgetHolder.placeLabels.map { it.text.toString() })
        assertEquals("Round 3", app.subtitle())
        app.menu(R.id.action_end_the_game)
        // Sixty-Six ranks the higher total first: 3 beats 2.
        assertEquals(listOf("2. place 2 points", "1. place 3 points"), places())
    }
}
