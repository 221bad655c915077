/*
 * Runs the score sheet for every game and switches on WidgetHolder.currentIndex: 0 is the start
 * screen, 1 Rummy, 2 Sixty Six, 3 and 4 bid-and-tricks card games, 5 and 6 Addition, and 7 a dice
 * table. All widgets live in WidgetHolder arrays, per player (nameFields, favoriteSpinners,
 * placeLabels, totalViews) and per round as [row][player] grids, so the methods share this state
 * instead of passing it around. Menu actions drive the flow: setupGameLayout builds the pre-start
 * screen, addRow appends rounds, validateInputs guards each next round or the end, updateGameSheet
 * restyles rows and toolbar, and computePlaces ranks the totals.
 */
package de.telriren.spieleblock

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.internal.view.SupportMenu
import androidx.preference.PreferenceManager

import com.google.android.material.snackbar.Snackbar

import app.listeners.BonusSpinnerAdapter
import app.listeners.EmptyClickListener
import app.listeners.PlayerNameFocusListener
import app.listeners.ScrollToBottomTask
import app.listeners.SpinnerSelectionListener
import app.listeners.WidgetHolder
import app.listeners.YahtzeeLimitWatcher

import AppExit

import kotlin.math.abs
import kotlin.math.sqrt
import java.util.regex.Pattern

class MainActivity : AppCompatActivity() {

    /**
     * Selection listener for the favourite-name spinner of player index. Picking a real name
     * (position above 0) copies it into that player's name field and puts the spinner back on the
     * star header at position 0. The spinner therefore never rests on a name, and the same name
     * can be picked again. Position 0 does nothing, which also covers the selection a spinner
     * reports when its adapter is first set.
     */
    class SpinnerItemSelectListener(private val index: Int) : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(adapter: AdapterView<*>?) { }
        override fun onItemSelected(adapter: AdapterView<*>, view: View?, position: Int, id: Long) {
            val selected = adapter.getItemAtPosition(position).toString()
            if (position > 0) {
                WidgetHolder.nameFields[index].setText(selected)
                WidgetHolder.favoriteSpinners[index].setSelection(0)
            }
        }
    }

    /**
     * Yes button of the cancel-game dialog from changeGame. It does the same clearing as
     * changeGame's direct branch. resetAll also drops every player, so setupGameLayout then
     * creates two new ones; the round arrays are always cleared.
     */
    class ConfirmResetListener(private val resetAll: Boolean, private val index: Int, private val activity: MainActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            if (resetAll) {
                WidgetHolder.setNameFields(arrayOf())
                WidgetHolder.setFavoriteSpinners(arrayOf())
                WidgetHolder.setPlaceLabels(arrayOf())
                WidgetHolder.setTotalViews(arrayOf())
            }
            WidgetHolder.setRows(arrayOf())
            WidgetHolder.setBidSpinners(arrayOf())
            WidgetHolder.setTricksSpinners(arrayOf())
            WidgetHolder.setLabelGrid(arrayOf())
            WidgetHolder.setBonusSpinners(arrayOf())

            // setupGameLayout branches on currentIndex, so the target game must be stored before
            // it runs.
            WidgetHolder.currentIndex = index
            activity.setupGameLayout()
        }
    }

    /**
     * Watches one score cell created by createScoreInput. Each text change is rewritten once:
     * leading zeros are removed, cells tagged 1 are kept to at most three digits with a snackbar,
     * and the cursor goes to the end. Programmatic setText calls from addRow and from remove round
     * also pass through here.
     */
    class ScoreInputWatcher(private val input: EditText, private val activity: MainActivity) : TextWatcher {
        // Guards against re-entry while the text is rewritten below
        private var updating = false
        override fun afterTextChanged(text: Editable?) {}
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
            // updateGameSheet and the end-game step make the cells of earlier rounds
            // non-focusable. This check therefore limits the rewrite to the row being entered, and
            // a setText on a locked cell keeps its value exactly.
            if (!updating && input.isFocusable) {
                // Set before the nested setText, which calls this watcher again at once; the inner
                // call sees the flag and returns. The patterns keep one zero when nothing follows
                // it: "007" becomes "7", "000" becomes "0", "-007" becomes "-7", and "-0" stays as
                // it is.
                updating = true
                // Strip leading zeros, also after a minus sign
                input.setText(
                    Pattern.compile("^0+(?!$)")
                        .matcher(text)
                        .replaceFirst("")
                        .let { Pattern.compile("^-0+(?!$)").matcher(it).replaceFirst("-") }
                )
                // Only fields tagged 1 are range checked, from three characters on. Only the leading
                // digits that stay within -999..999 are kept, so 1000 becomes 100 and a pasted
                // 99999999999 becomes 999.
                if (text.length > 2 && input.tag == 1) {
                    // The limit is tested on text, the value before zeros were stripped, but the
                    // cut is made on the stripped field text. Above 999 only the first three
                    // characters are kept, so 1234 becomes 123.
                    if (text.toString().toDouble() > 999) {
                        input.setText(input.text.subSequence(0, 3))
                        activity.showSnackbar(R.string.snackbar_scorelimit, Snackbar.LENGTH_LONG, "")
                    }
                    // Below -999 four characters are kept so the sign survives: -1234 becomes
                    // -123. The setText calls in these branches re-enter while updating is still
                    // true, so the watcher ignores them.
                    if (text.toString().toDouble() < -999) {
                        input.setText(input.text.subSequence(0, 4))
                        activity.showSnackbar(R.string.snackbar_scorelimitmin, Snackbar.LENGTH_LONG, "")
                    }
                }
                // Each pass replaces the whole text, which moves the cursor. Putting it back at
                // the end keeps digits appearing in the order they are typed.
                input.setSelection(input.text.length)
                updating = false
            }
        }
    }

    /**
     * Checks the last row of the active game before another round is added or the game is ended.
     * When a rule fails, it shows the reason in a snackbar and returns false. Along the way it
     * fills gaps the players may leave: empty score cells get 0 and unset tricks get 0 tricks, so
     * updateTotals can later parse every cell. Indexes with no branch, such as Sixty Six and the
     * dice sheet, always pass.
     */
    fun validateInputs(): Boolean {
        when (WidgetHolder.currentIndex) {

            // Rummy accepts a row only if exactly one player has 0 or an empty cell. With three
            // players, 0, 12, 7 passes; 5, 12, 7 fails with too_many_inputs; 0, empty, 7 fails
            // with missing_inputs. Empty cells are set to "0" before the check and keep that value
            // even if the row is then rejected.
            1 -> { // Rummy
                var missingInputs = 0

                // add score 0 for empty fields
                for (i in WidgetHolder.nameFields.indices) {
                    if (WidgetHolder.inputGrid[WidgetHolder.inputGrid.size - 1][i].text.isEmpty()) {
                        WidgetHolder.inputGrid[WidgetHolder.inputGrid.size - 1][i].setText("0")
                        missingInputs++
                    } else if (WidgetHolder.inputGrid[WidgetHolder.inputGrid.size - 1][i].text.toString() == "0") {
                        missingInputs++
                    }
                }

                // check missing inputs
                if (missingInputs == 0) {
                    showSnackbar(R.string.snackbar_too_many_inputs, Snackbar.LENGTH_SHORT, "")
                    return false
                } else if (missingInputs > 1) {
                    showSnackbar(R.string.snackbar_missing_inputs, Snackbar.LENGTH_SHORT, "")
                    return false
                }
            }

            // Game 3 rules, in order: every bid must be set, unset tricks become 0, and the tricks
            // of the row must add up to rows.size, the round number. Finally, at most one player
            // in the row may hold a bonus entry.
            3 -> { // Skull King
                var incompleteInputs = false
                var skull = 0
                var pirate = 0

                // check incomplete bids
                for (i in WidgetHolder.nameFields.indices) {
                    if (WidgetHolder.bidSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition == 0) {
                        incompleteInputs = true
                    }
                }

                // show snackbar if bids are incomplete
                if (incompleteInputs) {
                    showSnackbar(R.string.snackbar_empty_bids, Snackbar.LENGTH_SHORT, "")
                    return false
                }

                // automatically select 0 for a catch if not set
                var tricksTotal = 0
                for (i in WidgetHolder.nameFields.indices) {

                    // Position 0 is the hint, so setSelection(1) picks the entry for 0 tricks.
                    if (WidgetHolder.tricksSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition == 0) {
                        WidgetHolder.tricksSpinners[WidgetHolder.rows.size - 1][i].setSelection(1)
                    }

                    // Spinner position p stands for the number p - 1, because position 0 is the
                    // hint. Example in round 3: positions 2, 3, 1 mean 1 + 2 + 0 = 3 tricks and
                    // pass; 2, 2, 1 mean only 2 and fail.
                    tricksTotal += WidgetHolder.tricksSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition - 1
                }

                // Scores are recomputed after the automatic zero picks and before the total check.
                // The score labels therefore match the filled-in tricks even when the row is then
                // rejected.
                updateBidScores()

                // check the total number of catches
                if (tricksTotal != WidgetHolder.rows.size) {
                    showSnackbar(R.string.snackbar_incorrect_tricks, Snackbar.LENGTH_SHORT, "")
                    return false
                }

                // count the number of skulls / pirates caught
                for (i in WidgetHolder.nameFields.indices) {
                    val dropDownState = WidgetHolder.bonusSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition
                    // Bonus position 1 counts as one kind and any higher position as the other.
                    // Two entries of one kind, or one of each, are all rejected below, so a valid
                    // row holds at most one bonus.
                    if (dropDownState == 1) skull++ else if (dropDownState > 1) pirate++
                }

                if (skull > 1) {
                    showSnackbar(R.string.snackbar_too_many_skulls_cought, Snackbar.LENGTH_SHORT, "")
                    return false
                } else if (pirate > 1) {
                    showSnackbar(R.string.snackbar_too_many_pirates_cought, Snackbar.LENGTH_SHORT, "")
                    return false
                } else if (skull + pirate > 1) {
                    showSnackbar(R.string.snackbar_too_many_cought, Snackbar.LENGTH_SHORT, "")
                    return false
                }
            }

            // Game 4 uses the same bid and tricks rules as game 3, without bonuses, plus an
            // optional limit on the bid total.
            4 -> { // Wizard
                val sumBids = sumBids()

                // show snackbar if bids are incomplete
                if (sumBids == -1) {
                    showSnackbar(R.string.snackbar_empty_bids, Snackbar.LENGTH_SHORT, "")
                    return false
                }

                // reject bids that sum up to the number of tricks if not allowed
                if (sumBids == WidgetHolder.rows.size &&
                    !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_wizard_even_bids", true)) {
                    // With pref_wizard_even_bids switched off, bids adding up to rows.size are
                    // refused. In round 4, bids 1, 2, 1 total 4 and are rejected, while 1, 2, 0
                    // are accepted. The preference defaults to true, which allows such totals.
                    showSnackbar(R.string.snackbar_even_bids_not_allowed, Snackbar.LENGTH_LONG, "")
                    return false
                }

                // automatically select 0 for a catch if not set
                var tricksTotal = 0
                for (i in WidgetHolder.nameFields.indices) {

                    if (WidgetHolder.tricksSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition == 0) {
                        WidgetHolder.tricksSpinners[WidgetHolder.rows.size - 1][i].setSelection(1)
                    }

                    tricksTotal += WidgetHolder.tricksSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition - 1
                }

                updateBidScores()

                // check the total number of tricks
                if (tricksTotal != WidgetHolder.rows.size) {
                    showSnackbar(R.string.snackbar_incorrect_tricks, Snackbar.LENGTH_SHORT, "")
                    return false
                }
            }

            5, 6 -> { // Addition | Addition 2

                // add score 0 for empty fields
                for (i in WidgetHolder.nameFields.indices) {
                    // Addition games only replace empty cells and a lone minus sign with 0, so
                    // updateTotals and later integer parsing always see a number. No other rule is
                    // checked.
                    if (WidgetHolder.inputGrid[WidgetHolder.inputGrid.size - 1][i].text.isEmpty() ||
                        WidgetHolder.inputGrid[WidgetHolder.inputGrid.size - 1][i].text.toString() == "-") {
                        WidgetHolder.inputGrid[WidgetHolder.inputGrid.size - 1][i].setText("0")
                    }
                }
            }
        }

        // all good
        return true
    }

    /**
     * Re-adds the player header widgets and sets the pre-start toolbar for the current game. The
     * four containers are emptied, then each player's existing views are added again in index
     * order, with a new favourite-name adapter read from the preferences. Because the views are
     * reused, typed names survive. Callers are addPlayer, remove player, setupGameLayout for a
     * known player list, and onResume before the first round.
     */
    fun rebuildPlayerRows() {

        // remove all first
        if (findViewById<LinearLayout>(R.id.player_names).childCount > 0) {
            findViewById<LinearLayout>(R.id.player_names).removeAllViews()
        }
        if (findViewById<LinearLayout>(R.id.player_names_spinner).childCount > 0) {
            findViewById<LinearLayout>(R.id.player_names_spinner).removeAllViews()
        }
        if (findViewById<LinearLayout>(R.id.player_places).childCount > 0) {
            findViewById<LinearLayout>(R.id.player_places).removeAllViews()
        }
        if (findViewById<LinearLayout>(R.id.totals).childCount > 0) {
            findViewById<LinearLayout>(R.id.totals).removeAllViews()
        }

        // build the toolbar
        when (WidgetHolder.currentIndex) {

            // The player count decides the add and remove items: at 8 players adding is shown but
            // disabled, at 2 removing is, and in between both work. Start and reset are the only
            // other items shown, and both are enabled.
            1 -> { // Rummy

                val header: String
                val add_player: Int
                val remove_player: Int

                // change options for number of players
                if (WidgetHolder.nameFields.size == 8) {
                    header = resources.getString(R.string.action_game_rummy)
                    add_player = 1
                    remove_player = 2
                } else if (WidgetHolder.nameFields.size > 2) {
                    header = resources.getString(R.string.action_game_rummy)
                    add_player = 2
                    remove_player = 2
                } else {
                    header = resources.getString(R.string.action_game_rummy)
                    add_player = 2
                    remove_player = 1
                }
                updateToolbar(header, "", 0, 0, add_player, remove_player, 2, 0, 0, 2, 0, 0)
            }

            2 -> { // Sixty Six
                val header: String

                // only two players are allowed
                if (WidgetHolder.nameFields.size > 2) {
                    // Sixty Six keeps only the first two players. Only nameFields is shortened;
                    // this method indexes the other per-player arrays only up to nameFields.size.
                    WidgetHolder.setNameFields(WidgetHolder.nameFields.dropLast(WidgetHolder.nameFields.size - 2).toTypedArray())
                }
                header = resources.getString(R.string.action_game_66)

                updateToolbar(header, "", 0, 0, 0, 0, 2, 0, 0, 2, 0, 0)
            }

            // Game 3 allows at most six players. A longer name list is cut to six first, then the
            // same button rules as Rummy apply with six as the upper bound.
            3 -> { // Skull King
                val header: String
                val add_player: Int
                val remove_player: Int

                // change options for number of players
                if (WidgetHolder.nameFields.size > 6) {
                    WidgetHolder.setNameFields(WidgetHolder.nameFields.dropLast(WidgetHolder.nameFields.size - 6).toTypedArray())
                }
                if (WidgetHolder.nameFields.size == 6) {
                    header = resources.getString(R.string.action_game_skull)
                    add_player = 1
                    remove_player = 2
                } else if (WidgetHolder.nameFields.size > 2) {
                    header = resources.getString(R.string.action_game_skull)
                    add_player = 2
                    remove_player = 2
                } else {
                    header = resources.getString(R.string.action_game_skull)
                    add_player = 2
                    remove_player = 1
                }
                updateToolbar(header, "", 0, 0, add_player, remove_player, 2, 0, 0, 2, 0, 0)
            }

            // Same six-player limit and button rules as game 3; only the header string differs.
            4 -> { // Wizard
                val header: String
                val add_player: Int
                val remove_player: Int

                // change options for number of players
                if (WidgetHolder.nameFields.size > 6) {
                    WidgetHolder.setNameFields(WidgetHolder.nameFields.dropLast(WidgetHolder.nameFields.size - 6).toTypedArray())
                }
                if (WidgetHolder.nameFields.size == 6) {
                    header = resources.getString(R.string.action_game_wizard)
                    add_player = 1
                    remove_player = 2
                } else if (WidgetHolder.nameFields.size > 2) {
                    header = resources.getString(R.string.action_game_wizard)
                    add_player = 2
                    remove_player = 2
                } else {
                    header = resources.getString(R.string.action_game_wizard)
                    add_player = 2
                    remove_player = 1
                }
                updateToolbar(header, "", 0, 0, add_player, remove_player, 2, 0, 0, 2, 0, 0)
            }

            // Addition and Addition 2 use Rummy's limits of two to eight players; these branches
            // differ only in their header string.
            5 -> { // Addition
                val header: String
                val add_player: Int
                val remove_player: Int

                // change options for number of players
                if (WidgetHolder.nameFields.size == 8) {
                    header = resources.getString(R.string.action_game_addition)
                    add_player = 1
                    remove_player = 2
                } else if (WidgetHolder.nameFields.size > 2) {
                    header = resources.getString(R.string.action_game_addition)
                    add_player = 2
                    remove_player = 2
                } else {
                    header = resources.getString(R.string.action_game_addition)
                    add_player = 2
                    remove_player = 1
                }
                updateToolbar(header, "", 0, 0, add_player, remove_player, 2, 0, 0, 2, 0, 0)
            }

            6 -> { // Addition 2
                val header: String
                val add_player: Int
                val remove_player: Int

                // change options for number of players
                if (WidgetHolder.nameFields.size == 8) {
                    header = resources.getString(R.string.action_game_addition2)
                    add_player = 1
                    remove_player = 2
                } else if (WidgetHolder.nameFields.size > 2) {
                    header = resources.getString(R.string.action_game_addition2)
                    add_player = 2
                    remove_player = 2
                } else {
                    header = resources.getString(R.string.action_game_addition2)
                    add_player = 2
                    remove_player = 1
                }
                updateToolbar(header, "", 0, 0, add_player, remove_player, 2, 0, 0, 2, 0, 0)
            }
        }

        // add the player rows
        for (i in WidgetHolder.nameFields.indices) {

            // add widgets to the rows
            when (WidgetHolder.currentIndex) {
                // Every game except Sixty Six shows a totals row; Sixty Six adds no total view
                // because its points live in placeLabels. Views go in player order, so column i of
                // each container belongs to player i.
                1, 3, 4, 5, 6 -> findViewById<LinearLayout>(R.id.totals)
                        .addView(WidgetHolder.totalViews[i])
                2 -> {
                }
            }
            findViewById<LinearLayout>(R.id.player_names).addView(WidgetHolder.nameFields[i])

            // create own adapter for the spinners rows with favorite names header
            val adapter = object : ArrayAdapter<CharSequence>(this@MainActivity, R.layout.spinner_names_item, ArrayList<CharSequence>()) {

                // disable first row from selection
                override fun isEnabled(position: Int): Boolean {
                    // The star header at position 0 cannot be chosen from the list.
                    // SpinnerItemSelectListener returns the spinner to it after every pick.
                    return position != 0
                }

                // set the colors for the fist row (header)
                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val mTextView = super.getDropDownView(position, convertView, parent) as TextView
                    if (position == 0) {
                        mTextView.setTextColor(ContextCompat.getColor(context, (R.color.colorHints)))
                        mTextView.textSize = 20f
                        mTextView.setBackgroundColor(ContextCompat.getColor(context, (R.color.colorFavoriteHintBackground)))
                    } else {
                        mTextView.setTextColor(ContextCompat.getColor(context, (R.color.colorBidText)))
                        mTextView.setBackgroundColor(ContextCompat.getColor(context, (R.color.colorBidBackground)))
                        mTextView.textSize = 18f
                    }
                    return mTextView
                }
            }

            // add header option
            adapter.add("\u2605")

            // add favorite names as options
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            // Favourite names are stored one per line in a single preference string.
            var names = prefs.getString("player_names", "")
                .toString()
                .lines()

            // lines always returns at least one element. An unset preference yields one empty
            // entry, which falls back to the comma-separated default name list.
            if(names[0].length == 0) {
                names = getString(R.string.settings_default_player).split(",")
            }
            // The header is always at position 0, so the favourite names start at position 1,
            // which SpinnerItemSelectListener relies on.
            for (j in names.indices) adapter.add(names[j])

            // set area on dropdown
            adapter.setDropDownViewResource(R.layout.spinner_names)

            // add adapter to spinner and spinner to layout
            WidgetHolder.favoriteSpinners[i].adapter = adapter
            findViewById<LinearLayout>(R.id.player_names_spinner).addView(WidgetHolder.favoriteSpinners[i])
            // The place labels line up column by column with the name fields, because both loops
            // use the same player index.
            findViewById<LinearLayout>(R.id.player_places).addView(WidgetHolder.placeLabels[i])
        }

        // apply the correct size of the input fields
        resizeTexts()
    }

    /**
     * Rebuilds the visible sheet after the round count changes. All rows are re-added to
     * game_sheet, the player due this round is highlighted, and the game branch sets the toolbar,
     * the round text and which cells can be edited. Afterwards the keyboard is hidden, text sizes
     * are reapplied and the scroll view is sent to the bottom. rows.size is read as the current
     * round, so the WidgetHolder arrays must already include a new round, or already lack a
     * removed one.
     */
    fun updateGameSheet() {

        // build new game sheet
        if (findViewById<LinearLayout>(R.id.game_sheet).childCount > 0) {
            findViewById<LinearLayout>(R.id.game_sheet).removeAllViews()
        }
        // Rows are re-added in array order, so a dropped round disappears and the latest round
        // always ends up last.
        for (i in WidgetHolder.rows.indices) findViewById<LinearLayout>(R.id.game_sheet)
            .addView(WidgetHolder.rows[i])

        // highlight the current player input field
        if(WidgetHolder.currentIndex != 2) {
            for (i in WidgetHolder.nameFields.indices) {
                // The highlight moves one player per round. With three players, (rows.size - 1) %
                // players gives 0 for round 1, 2 for round 3 and 0 again for round 4. With no rows
                // the value is -1, because Kotlin's % keeps the sign of the dividend, so nobody is
                // highlighted.
                WidgetHolder.nameFields[i].background =
                    if (i == (WidgetHolder.rows.size - 1) % WidgetHolder.nameFields.size) getDrawable(R.drawable.player_input_highlighted) else getDrawable(R.drawable.player_input)
            }
        }

        // update toolbar and cells for the current game
        when (WidgetHolder.currentIndex) {

            1 -> { // Rummy
                val header = getString(R.string.action_game_rummy)
                val details = getString(R.string.round) + " " + WidgetHolder.rows.size

                // removing and ending are disabled in the first round
                if (WidgetHolder.rows.size == 0 || WidgetHolder.rows.size == 1) {
                    // In round 1, remove round gets 0 and is hidden, while end game gets 1 and
                    // stays visible but disabled. From round 2 both are enabled.
                    updateToolbar(header, details, 2, 2, 0, 0, 0, 0, 1, 2, 0, 0)
                } else {
                    updateToolbar(header, details, 2, 2, 0, 0, 0, 2, 2, 2, 0, 0)
                }

                // disable all cells except the actual row
                for (i in WidgetHolder.rows.indices) {
                    // Earlier rows are locked and drawn as results, and rows tagged 2 (doubled by
                    // addRow(1)) get the hand_rummy background. Only the last row stays editable.
                    // requestFocus runs once per column but always targets column 0, so the first
                    // player's cell ends up focused.
                    for (j in WidgetHolder.nameFields.indices) {
                        if (i < WidgetHolder.rows.size - 1) {
                            WidgetHolder.inputGrid[i][j].background = if(WidgetHolder.inputGrid[i][j].tag == 2) getDrawable(R.drawable.hand_rummy) else getDrawable(R.drawable.score_display)
                            WidgetHolder.inputGrid[i][j].isFocusable = false
                        } else {
                            WidgetHolder.inputGrid[i][j].background = getDrawable(R.drawable.score_input_normal)
                            WidgetHolder.inputGrid[i][j].isFocusable = true
                            WidgetHolder.inputGrid[i][j].isFocusableInTouchMode = true
                            WidgetHolder.inputGrid[i][0].requestFocus()
                        }
                    }
                }
            }

            // Sixty Six keeps one sheet row whose labels show each player's tally. The round
            // number, the highlight and the tallies are all derived from the comma lists in
            // placeLabels.
            2 -> { // 66
                for (i in WidgetHolder.nameFields.indices) {

                    findViewById<LinearLayout>(R.id.player_places).visibility = View.VISIBLE
                    // placeLabels[i] holds player i's game points as a comma list such as "2, 0,
                    // 3". Both players' lists always grow together, one entry each per game.
                    val input = WidgetHolder.placeLabels[i].text

                    // split games
                    if (input.isNotEmpty()) {
                        // Splitting on "," gives one entry per game; entries such as " 2" keep
                        // their space until the trim below.
                        val games = WidgetHolder.placeLabels[i].text.split(",")

                        // update game parameters
                        val header = getString(R.string.action_game_66)
                        // The round shown is the next game to be played, so after three recorded
                        // games the subtitle says round 4.
                        val details = getString(R.string.round) + " " + (games.size + 1)

                        // During play, remove round, end game and reset are enabled, and no
                        // add-row or start items are shown.
                        updateToolbar(header, details, 0, 0, 0, 0, 0, 2, 2, 2, 0, 0)

                        // focus next player
                        if (games.size % 2 == 1) {
                            // An odd number of recorded games highlights index 1 and an even
                            // number highlights index 0, so the highlight alternates with every
                            // game. Both loop passes compute the same result, because the two
                            // lists always have the same length.
                            WidgetHolder.nameFields[1].background = getDrawable(R.drawable.player_input_highlighted)
                            WidgetHolder.nameFields[0].background = getDrawable(R.drawable.player_input)
                        } else {
                            WidgetHolder.nameFields[1].background = getDrawable(R.drawable.player_input)
                            WidgetHolder.nameFields[0].background = getDrawable(R.drawable.player_input_highlighted)
                        }

                        // sum up points
                        var innerTotal = 0
                        for (j in games.indices) {
                            innerTotal += games[j].trim().toInt()
                        }
                        // The sum goes into the label's tag because the label text holds the list;
                        // computePlaces reads the tag to rank the two players.
                        WidgetHolder.placeLabels[i].tag = innerTotal

                        // add empty string and append results
                        WidgetHolder.labelGrid[0][i].text = ""
                        // The tally text is one "0 " per full ten followed by the remaining digit:
                        // 23 points give "0 0 3", 20 give "0 0 ", and 7 give "7".
                        for (j in 1..innerTotal / 10) {
                            WidgetHolder.labelGrid[0][i].text = WidgetHolder.labelGrid[0][i].text.toString() + "0 "
                        }
                        if (innerTotal % 10 > 0) {
                            WidgetHolder.labelGrid[0][i].text = WidgetHolder.labelGrid[0][i].text.toString() + (innerTotal % 10)
                        }
                    } else {
                        // update game parameters
                        val header = getString(R.string.action_game_66)
                        val details = getString(R.string.round) + " 1"

                        // With no games yet, remove round is hidden and end game is visible but
                        // disabled, so an empty game cannot be ended.
                        updateToolbar(header, details, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0)

                        // clear score label
                        WidgetHolder.labelGrid[0][i].text = ""

                        // restore highlight of 1. player and the rounds hint
                        WidgetHolder.nameFields[0].background = getDrawable(R.drawable.player_input_highlighted)
                        // The rounds hint appears whenever the list is empty, including after
                        // remove round has taken away the only recorded game.
                        WidgetHolder.placeLabels[i].hint = getString(R.string.details_rounds)
                    }
                }
            }

            3 -> { // Skull King
                val header = getString(R.string.action_game_skull)
                val details: String
                val addRowNormal: Int
                val removeRound: Int
                val endTheGame: Int

                // Game 3 always has ten rounds. End game becomes usable only in round 10, where
                // add round turns disabled, and remove round stays hidden until round 2. Among all
                // games, only this one enables the play_sound item.
                if (WidgetHolder.rows.size == 0 || WidgetHolder.rows.size == 1) {
                    details = getString(R.string.round) + " " + WidgetHolder.rows.size + " " + getString(R.string.of) + " " + "10"
                    addRowNormal = 2
                    removeRound = 0
                    endTheGame = 1
                } else if (WidgetHolder.rows.size == 10) {
                    details = getString(R.string.round) + " " + WidgetHolder.rows.size + " " + getString(R.string.of) + " " + "10"
                    addRowNormal = 1
                    removeRound = 2
                    endTheGame = 2
                } else {
                    details = getString(R.string.round) + " " + WidgetHolder.rows.size + " " + getString(R.string.of) + " " + "10"
                    addRowNormal = 2
                    removeRound = 2
                    endTheGame = 1
                }

                updateToolbar(header, details, addRowNormal, 0, 0, 0, 0, removeRound, endTheGame, 2, 2, 0)

                // incompleteInputs is true while any bid in the last row is still on the hint.
                // Until every player has bid, the tricks, score and bonus widgets of that row stay
                // hidden.
                var incompleteInputs = false

                // check incomplete bids
                for (i in WidgetHolder.nameFields.indices) {
                    if (WidgetHolder.bidSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition == 0) {
                        incompleteInputs = true
                    }
                }

                // manage spinners
                for (i in WidgetHolder.rows.indices) {
                    // Earlier rows collapse to their score label. The last row always shows its
                    // bid spinner, and shows its other widgets according to incompleteInputs.
                    for (j in WidgetHolder.nameFields.indices) {
                        if (i < WidgetHolder.rows.size - 1) {
                            WidgetHolder.bidSpinners[i][j].visibility = View.GONE
                            WidgetHolder.tricksSpinners[i][j].visibility = View.GONE
                            WidgetHolder.labelGrid[i][j].visibility = View.VISIBLE
                            WidgetHolder.labelGrid[i][j].background = getDrawable(R.drawable.score_display)
                            WidgetHolder.bonusSpinners[i][j].visibility = View.GONE
                        } else {
                            WidgetHolder.bidSpinners[i][j].visibility = View.VISIBLE
                            WidgetHolder.labelGrid[i][j].background = getDrawable(R.drawable.score_input_normal_wizard)

                            // hide score and catches on bid
                            if (incompleteInputs) {
                                WidgetHolder.tricksSpinners[i][j].visibility = View.GONE
                                WidgetHolder.labelGrid[i][j].visibility = View.GONE
                                WidgetHolder.bonusSpinners[i][j].visibility = View.GONE
                            } else {
                                WidgetHolder.tricksSpinners[i][j].visibility = View.VISIBLE
                                WidgetHolder.labelGrid[i][j].visibility = View.VISIBLE

                                // show bonus spinner only on a hit bid above 0
                                if (WidgetHolder.bidSpinners[i][j].selectedItemPosition
                                    == WidgetHolder.tricksSpinners[i][j].selectedItemPosition &&
                                    WidgetHolder.bidSpinners[i][j].selectedItemPosition > 1) {
                                    // The bonus spinner appears only when bid and tricks match and
                                    // the bid is at least 1 (position above 1). Otherwise it is
                                    // reset to the hint, so its old entry no longer counts in
                                    // validateInputs' bonus check.
                                    WidgetHolder.bonusSpinners[i][j].visibility = View.VISIBLE
                                } else {
                                    WidgetHolder.bonusSpinners[i][j].setSelection(0)
                                    WidgetHolder.bonusSpinners[i][j].visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }

            4 -> { // Wizard
                val header = getString(R.string.action_game_wizard)
                val details: String
                val addRowNormal: Int
                val removeRound: Int
                val endTheGame: Int

                // The number of rounds depends on the player count: 60 / players, except 20 for
                // two players. Three players give 20 rounds, four give 15, five give 12 and six
                // give 10.
                val finishRound = when (WidgetHolder.nameFields.size) {
                    2 -> 20
                    else -> 60 / WidgetHolder.nameFields.size
                }

                if (WidgetHolder.rows.size == 0 || WidgetHolder.rows.size == 1) {
                    details = getString(R.string.round) + " " + WidgetHolder.rows.size + " " + getString(R.string.of) + " " + finishRound
                    addRowNormal = 2
                    removeRound = 0
                    endTheGame = 1
                } else if (WidgetHolder.rows.size == finishRound) {
                    // Only in the final round is add round disabled and end game enabled. Before
                    // that end game stays disabled, so a game can end only after the full number
                    // of rounds.
                    details = getString(R.string.round) + " " + WidgetHolder.rows.size + " " + getString(R.string.of) + " " + finishRound
                    addRowNormal = 1
                    removeRound = 2
                    endTheGame = 2
                } else {
                    details = getString(R.string.round) + " " + WidgetHolder.rows.size + " " + getString(R.string.of) + " " + finishRound
                    addRowNormal = 2
                    removeRound = 2
                    endTheGame = 1
                }

                // Unlike game 3, no sound item is shown here (play_sound 0).
                updateToolbar(header, details, addRowNormal, 0, 0, 0, 0, removeRound, endTheGame, 2, 0, 0)

                var incompleteInputs = false

                // check incomplete bids
                for (i in WidgetHolder.nameFields.indices) {
                    if (WidgetHolder.bidSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition == 0) {
                        incompleteInputs = true
                    }
                }

                // manage spinners
                for (i in WidgetHolder.rows.indices) {
                    // Same visibility rules as game 3: earlier rows show only their score, and the
                    // last row reveals tricks and score once every bid is set. There are no bonus
                    // spinners.
                    for (j in WidgetHolder.nameFields.indices) {
                        if (i < WidgetHolder.rows.size - 1) {
                            WidgetHolder.bidSpinners[i][j].visibility = View.GONE
                            WidgetHolder.tricksSpinners[i][j].visibility = View.GONE
                            WidgetHolder.labelGrid[i][j].visibility = View.VISIBLE
                            WidgetHolder.labelGrid[i][j].background = getDrawable(R.drawable.score_display)
                        } else {
                            WidgetHolder.bidSpinners[i][j].visibility = View.VISIBLE
                            WidgetHolder.labelGrid[i][j].background = getDrawable(R.drawable.score_input_normal_wizard)

                            // hide score and catches on bid
                            if (incompleteInputs) {
                                WidgetHolder.tricksSpinners[i][j].visibility = View.GONE
                                WidgetHolder.labelGrid[i][j].visibility = View.GONE
                            } else {
                                WidgetHolder.tricksSpinners[i][j].visibility = View.VISIBLE
                                WidgetHolder.labelGrid[i][j].visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }

            // Addition has no double round, so add_row_double is 0. Otherwise the toolbar and cell
            // locking follow Rummy, without the hand marker on doubled rows.
            5 -> { // Addition
                val header = getString(R.string.action_game_addition)
                val details = getString(R.string.round) + " " + WidgetHolder.rows.size

                // removing and ending are disabled in the first round
                if (WidgetHolder.rows.size == 0 || WidgetHolder.rows.size == 1) {
                    updateToolbar(header, details, 2, 0, 0, 0, 0, 0, 1, 2, 0, 0)
                } else {
                    updateToolbar(header, details, 2, 0, 0, 0, 0, 2, 2, 2, 0, 0)
                }

                // disable all cells except the actual row
                for (i in WidgetHolder.rows.indices) {
                    for (j in WidgetHolder.nameFields.indices) {
                        if (i < WidgetHolder.rows.size - 1) {
                            WidgetHolder.inputGrid[i][j].background = getDrawable(R.drawable.score_display)
                            WidgetHolder.inputGrid[i][j].isFocusable = false
                        } else {
                            WidgetHolder.inputGrid[i][j].background = getDrawable(R.drawable.score_input_normal)
                            WidgetHolder.inputGrid[i][j].isFocusable = true
                            WidgetHolder.inputGrid[i][j].isFocusableInTouchMode = true
                            WidgetHolder.inputGrid[i][0].requestFocus()
                        }
                    }
                }
            }

            // Identical to Addition apart from the header string.
            6 -> { // Addition 2 (Minus)
                val header = getString(R.string.action_game_addition2)
                val details = getString(R.string.round) + " " + WidgetHolder.rows.size

                // removing and ending are disabled in the first round
                if (WidgetHolder.rows.size == 0 || WidgetHolder.rows.size == 1) {
                    updateToolbar(header, details, 2, 0, 0, 0, 0, 0, 1, 2, 0, 0)
                } else {
                    updateToolbar(header, details, 2, 0, 0, 0, 0, 2, 2, 2, 0, 0)
                }

                // disable all cells except the actual row
                for (i in WidgetHolder.rows.indices) {
                    for (j in WidgetHolder.nameFields.indices) {
                        if (i < WidgetHolder.rows.size - 1) {
                            WidgetHolder.inputGrid[i][j].background = getDrawable(R.drawable.score_display)
                            WidgetHolder.inputGrid[i][j].isFocusable = false
                        } else {
                            WidgetHolder.inputGrid[i][j].background = getDrawable(R.drawable.score_input_normal)
                            WidgetHolder.inputGrid[i][j].isFocusable = true
                            WidgetHolder.inputGrid[i][j].isFocusableInTouchMode = true
                            WidgetHolder.inputGrid[i][0].requestFocus()
                        }
                    }
                }
            }

        }

        // hide keyboard
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden after every sheet update, even though focus was just moved into
        // the new row's first cell.
        inputManager.hideSoftInputFromWindow(findViewById<LinearLayout>(R.id.player_names).windowToken, 0)

        // apply the correct size of the input fields
        resizeTexts()

        // scroll to the bottom of the layout
        findViewById<ScrollView>(R.id.scroll_view).post(ScrollToBottomTask(this, 0))

    }

    /**
     * Resets the game-over state and the round grids, then builds the screen for
     * WidgetHolder.currentIndex. Players are kept for the card games.
     */
    fun setupGameLayout() {

        // set the layout to keep the screen on
        findViewById<LinearLayout>(R.id.content_main).keepScreenOn =
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_keep_screen_on", true)

        // reset game-over state
        WidgetHolder.gameOver = false

        // remove the game sheet
        if (findViewById<LinearLayout>(R.id.game_sheet).childCount > 0) {
            findViewById<LinearLayout>(R.id.game_sheet).removeAllViews()
        }

        // restore layout
        when (WidgetHolder.currentIndex) {

            // All card and addition games share this pre-start setup: rotation follows the sensor,
            // every round grid is emptied, and each existing player gets an editable name field
            // with empty place and total texts.
            1,2,3,4,5,6 -> {
                // set orientation
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR

                // empty the lists
                WidgetHolder.setInputGrid(emptyArray())
                WidgetHolder.setRows(emptyArray())
                WidgetHolder.setBidSpinners(emptyArray())
                WidgetHolder.setTricksSpinners(emptyArray())
                WidgetHolder.setLabelGrid(emptyArray())
                WidgetHolder.setBonusSpinners(emptyArray())

                // restore editText and spinners
                for (i in WidgetHolder.nameFields.indices) {
                    WidgetHolder.nameFields[i].isFocusable = true
                    WidgetHolder.nameFields[i].isFocusableInTouchMode = true
                    WidgetHolder.nameFields[i].background = getDrawable(R.drawable.player_input)
                    WidgetHolder.favoriteSpinners[i].setSelection(0)
                    // placeLabels also serves as Sixty Six's game list, so clearing it here
                    // discards any recorded games as well.
                    WidgetHolder.placeLabels[i].text = ""
                    WidgetHolder.totalViews[i].text = ""
                }

                if(WidgetHolder.nameFields.size == 0) { // first call

                    // set default inputs and spinners
                    addPlayer()
                    // Two calls give the two-player minimum. addPlayer rebuilds the rows itself,
                    // so this path needs no separate rebuildPlayerRows call.
                    addPlayer()
                    // addPlayer focuses only fields after the first, so the second call left focus
                    // on field 1; focus is moved back to the first name here.
                    WidgetHolder.nameFields[0].requestFocus()
                } else {

                    // rebuild player names
                    rebuildPlayerRows()
                }

                // Pre-start layout: favourite spinners and footer are shown, places and totals
                // hidden. The start game action reverses this when it adds the first round.
                findViewById<LinearLayout>(R.id.player_names_spinner).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.player_places).visibility = View.GONE
                findViewById<LinearLayout>(R.id.totals).visibility = View.GONE
                findViewById<TextView>(R.id.footer).visibility = View.VISIBLE
            }

            // The dice sheet fixes portrait orientation and leaves WidgetHolder's player arrays
            // untouched, so the players are still there when a card game is chosen later. Its six
            // player columns come from the content_yahtzee layout.
            7 -> { // YAHTZEE

                // set orientation
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                //remove player views
                if (findViewById<LinearLayout>(R.id.player_names).childCount > 0) {
                    findViewById<LinearLayout>(R.id.player_names).removeAllViews()
                }
                if (findViewById<LinearLayout>(R.id.player_names_spinner).childCount > 0) {
                    findViewById<LinearLayout>(R.id.player_names_spinner).removeAllViews()
                }
                if (findViewById<LinearLayout>(R.id.player_places).childCount > 0) {
                    findViewById<LinearLayout>(R.id.player_places).removeAllViews()
                }
                if (findViewById<LinearLayout>(R.id.totals).childCount > 0) {
                    findViewById<LinearLayout>(R.id.totals).removeAllViews()
                }

                // remove game sheet
                findViewById<LinearLayout>(R.id.game_sheet).removeAllViews()

                // update toolbar
                val header = getString(R.string.action_game_yahtzee)
                // Only new game is shown, and it is enabled. calculateYahtzee later puts the
                // running total into the subtitle.
                updateToolbar(header, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 2)

                // build the table
                val mLayout = layoutInflater.inflate(R.layout.content_yahtzee, null)
                findViewById<LinearLayout>(R.id.game_sheet).addView(mLayout)

                // resize layout
                val mYahtzeeLayout = findViewById<LinearLayout>(R.id.content_yahtzee)
                // The table takes the scroll view's height as measured at this moment. The height
                // is set only here and is not recomputed when the screen size changes later.
                val mParams = mYahtzeeLayout.layoutParams as LinearLayout.LayoutParams
                mParams.height = findViewById<ScrollView>(R.id.scroll_view).height
                mYahtzeeLayout.layoutParams = mParams

                // Every field is found by composing its id name (yahtzee_<row>_<player>,
                // yahtzee_3k_<player> and so on). The layout must therefore define all of these
                // ids for rows 1 to 6 and players 1 to 6.
                for (i in 1..6) { // Number of players

                    for (j in 1..6) { // Number of top rows

                        // add text change listener
                        val field = findViewById<EditText>(
                            resources.getIdentifier(
                                "yahtzee_" + j + "_" + i,
                                "id",
                                packageName
                            )
                        )
                        field.addTextChangedListener(YahtzeeLimitWatcher(field, j, this))
                    }

                    // add additional fields for 3/4 of a kind
                    val field3k = findViewById<EditText>(
                        resources.getIdentifier(
                            "yahtzee_3k_$i",
                            "id",
                            packageName
                        )
                    )
                    field3k.addTextChangedListener(YahtzeeLimitWatcher(field3k, 6, this))

                    val field4k = findViewById<EditText>(
                        resources.getIdentifier(
                            "yahtzee_4k_$i",
                            "id",
                            packageName
                        )
                    )
                    field4k.addTextChangedListener(YahtzeeLimitWatcher(field4k, 6, this))

                    // add additional field for chance
                    val fieldChance = findViewById<EditText>(
                        resources.getIdentifier(
                            "yahtzee_chance_$i",
                            "id",
                            packageName
                        )
                    )
                    fieldChance.addTextChangedListener(YahtzeeLimitWatcher(fieldChance, 6, this))
                }
            }

            else -> {

                // set orientation
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                //remove player views
                if (findViewById<LinearLayout>(R.id.player_names).childCount > 0) {
                    findViewById<LinearLayout>(R.id.player_names).removeAllViews()
                }
                if (findViewById<LinearLayout>(R.id.player_places).childCount > 0) {
                    findViewById<LinearLayout>(R.id.player_places).removeAllViews()
                }
                if (findViewById<LinearLayout>(R.id.totals).childCount > 0) {
                    findViewById<LinearLayout>(R.id.totals).removeAllViews()
                }

                // update toolbar
                val header = getString(R.string.app_name)
                // Start screen, used for index 0 and any unmatched value. Every toolbar item is
                // hidden, and the welcome layout is placed into the sheet, which the top of this
                // method already emptied.
                updateToolbar(header, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)

                // restore start screen and footer
                val mLayout = layoutInflater.inflate(R.layout.content_welcome, null)
                findViewById<LinearLayout>(R.id.game_sheet).addView(mLayout)
                // The favourite-name row is only hidden here, not emptied; rebuildPlayerRows
                // empties it once a game is chosen.
                findViewById<LinearLayout>(R.id.player_names_spinner).visibility = View.GONE
                findViewById<TextView>(R.id.footer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footer).text = getString(R.string.footer, "2.7", 45)
            }
        }
    }

    /**
     * Builds a bid spinner for the round that addRow has just appended. The list holds a hint
     * followed by 0 up to rows.size, so in round 3 it reads hint, 0, 1, 2, 3, and position p means
     * bid p - 1. The hint cannot be picked from the list but is the starting selection, which
     * sumBids and validateInputs treat as a missing bid.
     */
    fun createBidSpinner(mLayout: View) : Spinner {

        val mSpinner = Spinner(mLayout.context)
        val mSpinnerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
        mSpinnerParams.topMargin = dpToPx(1f)
        mSpinnerParams.bottomMargin = dpToPx(1f)
        mSpinner.layoutParams = mSpinnerParams
        mSpinner.background = getDrawable(R.drawable.score_input_bids)

        // create own adapter for the bid spinners
        val bidAdapter = object : ArrayAdapter<CharSequence>(this@MainActivity, R.layout.spinner_bids_item, ArrayList<CharSequence>()) {
            // disable first row from selection
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }

            // set the colors for the fist row (hint)
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val mTextView = super.getDropDownView(position, convertView, parent) as TextView
                if (position == 0) {
                    // Set the hint text color gray
                    mTextView.setTextColor(ContextCompat.getColor(context, R.color.colorHints))
                    mTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBidHintBackground))
                } else {
                    mTextView.setTextColor(ContextCompat.getColor(context, R.color.colorBidText))
                    mTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBidBackground))
                }
                return mTextView
            }
        }

        // add "Bid" as a hint
        bidAdapter.add(resources.getString(R.string.bid))
        // The range is inclusive: it holds rows.size + 1 numbers, from 0 to the round number. This
        // works because addRow appends the row before it creates the spinners.
        for (j: Int in 0..WidgetHolder.rows.size) bidAdapter.add("$j")

        // set area on dropdown
        bidAdapter.setDropDownViewResource(R.layout.spinner_bids)

        // apply the adapter to the spinner
        mSpinner.adapter = bidAdapter

        // add click listener
        mSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            // Runs on every bid change, and also for the initial hint selection. Once every bid in
            // the last row is set, it either rejects an even total in game 4 (when the preference
            // is off) or reveals that row's tricks spinners and score labels. The scores are
            // recomputed in every case.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                var isEven = false
                // sumBids returns -1 while any bid in the last row is still on the hint.
                val sumBids = sumBids()

                if (sumBids != -1) { // bids were chosen
                    if (WidgetHolder.currentIndex == 4 && sumBids == WidgetHolder.rows.size &&
                        !PreferenceManager.getDefaultSharedPreferences(this@MainActivity).getBoolean("pref_wizard_even_bids", true)) {
                        isEven = true
                    }

                    if (isEven) {
                        showSnackbar(R.string.snackbar_even_bids_not_allowed, Snackbar.LENGTH_LONG, "")
                    } else {
                        for (i in WidgetHolder.nameFields.indices) {
                            // show tricks and score
                            WidgetHolder.tricksSpinners[WidgetHolder.rows.size - 1][i].visibility =
                                View.VISIBLE
                            WidgetHolder.labelGrid[WidgetHolder.rows.size - 1][i].visibility = View.VISIBLE
                            // scroll to bottom of screen
                            findViewById<ScrollView>(R.id.scroll_view).post(ScrollToBottomTask(this@MainActivity, 1))
                        }
                    }
                }

                // update the scores
                updateBidScores()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // do nothing
            }
        }


        return mSpinner
    }

    /**
     * Builds one score cell for player idx in a Rummy or Addition round. The hint shows the
     * player's name in parentheses, and IME Next is set on every column except the last. A minus
     * sign is allowed only in games 5 and 6, and tag 1 turns on ScoreInputWatcher's range check.
     * When the next round is added, addRow retags this row to 1 or 2.
     */
    fun createScoreInput(mLayout: View, idx: Int) : EditText {

        val mEditText = EditText(mLayout.context)
        val padding = dpToPx(5f)
        mEditText.setPadding(padding, padding, padding, padding)
        mEditText.background = resources.getDrawable(R.drawable.score_input_normal, theme)
        mEditText.textAlignment = View.TEXT_ALIGNMENT_CENTER
        mEditText.setSelectAllOnFocus(true)

        // show player name as hint
        mEditText.hint = "(" + WidgetHolder.nameFields[idx].text + ")"

        // set the next input
        if (idx < WidgetHolder.nameFields.size - 1) mEditText.imeOptions =
            EditorInfo.IME_ACTION_NEXT

        // set the input mode
        mEditText.inputType =
            if (WidgetHolder.currentIndex == 5 || WidgetHolder.currentIndex == 6) {
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
            } else {
                InputType.TYPE_CLASS_NUMBER
            }
        mEditText.textSize = 16f
        mEditText.tag = 1
        mEditText.addTextChangedListener(ScoreInputWatcher(mEditText, this))

        return mEditText
    }

    /**
     * Builds a tricks spinner whose list has the same shape as the bid spinner's: a hint, then 0
     * up to the round number. It starts hidden; updateGameSheet and the bid listener show it once
     * every bid is set, and each selection recomputes the row's scores.
     */
    fun createTricksSpinner(mLayout: View) : Spinner {

        val mSpinner = Spinner(mLayout.context)
        val mSpinnerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
        mSpinnerParams.topMargin = dpToPx(1f)
        mSpinnerParams.bottomMargin = dpToPx(1f)
        mSpinner.layoutParams = mSpinnerParams
        mSpinner.background = getDrawable(R.drawable.score_input_tricks)

        // create own adapter for the tricks spinners
        val tricksAdapter = object : ArrayAdapter<CharSequence>(this@MainActivity, R.layout.spinner_tricks_item, ArrayList<CharSequence>()) {
            // disable first row from selection
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }

            // set the colors for the fist row (hint)
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val mTextView = super.getDropDownView(position, convertView, parent) as TextView
                if (position == 0) {
                    // Set the hint text color gray
                    mTextView.setTextColor(ContextCompat.getColor(context, R.color.colorHints))
                    mTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTricksHintBackground))
                } else {
                    mTextView.setTextColor(ContextCompat.getColor(context, R.color.colorTricksText))
                    mTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTricksBackground))
                }
                return mTextView
            }
        }

        // add "Tricks" as a hint
        tricksAdapter.add(resources.getString(R.string.tricks))
        for (j in 0..WidgetHolder.rows.size) tricksAdapter.add("$j")

        // set area on dropdown
        tricksAdapter.setDropDownViewResource(R.layout.spinner_tricks)

        // apply the adapter to the spinner
        mSpinner.adapter = tricksAdapter
        mSpinner.visibility = View.GONE

        // add click listener
        mSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                updateBidScores()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // do nothing
            }
        }


        return mSpinner
    }

    /**
     * Scales text sizes to the screen width in dp and to the player count: each size is width /
     * divisor / sqrt(players), then limited. Example with 400 dp and 4 players: name fields 400 /
     * 15 / 2 = 13.3, totals 400 / 10 / 2 = 20, grid cells 400 / 12 / 2 = 16.7. Runs after
     * rebuilds, sheet updates, the end of a game and configuration changes.
     */
    fun resizeTexts() {

        // get screen size
        val screenWidth = resources.configuration.screenWidthDp.toFloat()
        val screenHeight = resources.configuration.screenHeightDp
        val orientation = resources.configuration.orientation

        // get the number of players
        val columnCount = WidgetHolder.nameFields.size
        // The square root softens the shrink: four players get a quarter of the width per column
        // but only half the text size.
        val sqrtColumnCount = sqrt(columnCount.toDouble()).toFloat()

        // calculate text sizes
        var inputSize = ((screenWidth / 15) / sqrtColumnCount)
        if (inputSize > 20f) inputSize = 20f

        var mainSize = ((screenWidth / 18) / sqrtColumnCount)
        if (mainSize > 20f) mainSize = 18f

        var totalSize = ((screenWidth / 10) / sqrtColumnCount)
        if (totalSize > 20f) totalSize = 20f

        var gridSize = ((screenWidth / 12) / sqrtColumnCount)
        if (gridSize > 20f) gridSize = 20f

        var skullSize = ((screenWidth / 18) / sqrtColumnCount)
        if (skullSize > 18f) skullSize = 18f

        for (i in WidgetHolder.nameFields.indices) {

            // set the input size
            WidgetHolder.nameFields[i].textSize = inputSize

            // set the total size
            WidgetHolder.totalViews[i].textSize = totalSize

            // set the places size
            when (WidgetHolder.currentIndex) {
                1,3,4,5,6 -> WidgetHolder.placeLabels[i].textSize = mainSize

                // During Sixty Six the place labels hold the game list, so they use a fixed small
                // size. After the end they show places and use mainSize like the other games.
                2 -> if (WidgetHolder.gameOver) {
                    WidgetHolder.placeLabels[i].textSize = mainSize
                } else {
                    WidgetHolder.placeLabels[i].textSize = 14f
                }
            }

            // set text sizes for the rounds
            for (j in WidgetHolder.inputGrid.indices) WidgetHolder.inputGrid[j][i].textSize = gridSize
            // labelGrid cells use fixed sizes per game: 50 for the Sixty Six tally row and 17 for
            // the bid-game scores.
            for (j in WidgetHolder.labelGrid.indices) {
                when (WidgetHolder.currentIndex) {
                    1,5,6 -> WidgetHolder.labelGrid[j][i].textSize = skullSize
                    2 -> WidgetHolder.labelGrid[j][i].textSize = 50f
                    3,4 -> WidgetHolder.labelGrid[j][i].textSize = 17f
                }
            }
        }
    }

    /**
     * Ranks the players at the end of a game. updateTotals refreshes totalViews first. Sixty Six
     * compares the tallies kept in the placeLabels tags; every other game sorts the totals and
     * writes each player's place and total into their place label. The lowest total ranks first in
     * games 1 and 6, the highest in games 3, 4 and 5.
     */
    fun computePlaces() {

        // calculate total
        updateTotals()

        // calculate places
        if(WidgetHolder.currentIndex == 2) { // Sixty six

            // End game becomes enabled only after at least one game is recorded, and by then
            // updateGameSheet has stored the sums in these tags.
            val score1 = WidgetHolder.placeLabels[0].tag.toString().toInt()
            val score2 = WidgetHolder.placeLabels[1].tag.toString().toInt()

            if (score1 > score2) {
                WidgetHolder.placeLabels[0].text = getString(R.string.place, 1, score1)
                WidgetHolder.placeLabels[1].text = getString(R.string.place, 2, score2)
            } else if (score1 < score2) {
                WidgetHolder.placeLabels[0].text = getString(R.string.place, 2, score1)
                WidgetHolder.placeLabels[1].text = getString(R.string.place, 1, score2)
            } else {
                // Equal points give both players place 1.
                WidgetHolder.placeLabels[0].text = getString(R.string.place, 1, score1)
                WidgetHolder.placeLabels[1].text = getString(R.string.place, 1, score2)
            }

            // hide total
            findViewById<LinearLayout>(R.id.totals).removeAllViews()
        } else {

            // get totals
            var totals = arrayOf<Int>()
            for(i in WidgetHolder.nameFields.indices) {
                // totalViews now hold the integers that updateTotals has just written, so the
                // parse cannot meet an empty cell here.
                totals += WidgetHolder.totalViews[i].text.toString().toInt()
            }

            // sort totals, best result first
            when(WidgetHolder.currentIndex) {

                1, 6 -> { // Rummy | Addition2
                    totals.sort()
                }

                3, 4, 5 -> { // Skull king | Wizard | Addition
                    totals.sortDescending()
                }
            }

            // assign a place to each sorted total
            var sortedTotals = arrayOf<Int>()
            var places = arrayOf<Int>()
            when(WidgetHolder.currentIndex) {

                1, 3, 4, 5, 6 -> {
                    var place = 0
                    // places is simply 1 to n in sorted order. Example: descending totals 50, 30,
                    // 30, 10 give places 1, 2, 2, 4, because indexOf finds 30 at index 1 for both
                    // tied players.
                    for(i in totals.indices) {
                        sortedTotals += totals[i]
                        place++
                        places += place
                    }
                }
            }

            //apply places, equal totals share the first matching place
            for(i in WidgetHolder.nameFields.indices) {

                // get result
                val result = WidgetHolder.totalViews[i].text.toString().toInt()

                // apply result
                WidgetHolder.placeLabels[i].text = getString(
                    R.string.place,
                    places[sortedTotals.indexOf(result)],
                    result
                )
                // The turn highlight is cleared, since no player is due any more.
                WidgetHolder.nameFields[i].background = getDrawable(R.drawable.player_input)
            }

            // show scoreboard
            findViewById<LinearLayout>(R.id.player_places).visibility = View.VISIBLE
        }
    }

    /**
     * Shows a message anchored to the toolbar, with an OK action and the app's snackbar colours.
     * The message resource is passed through String.format, so a %s in it is filled with
     * formatArg.
     */
    fun showSnackbar(messageId: Int, length: Int, formatArg: String) {
        val view = findViewById<View>(R.id.toolbar)
        val text = String.format(resources.getString(messageId), formatArg)
        val snackbar = Snackbar.make(view, text, length)
        snackbar.setAction("OK", EmptyClickListener.INSTANCE)

        // apply the colors
        snackbar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSnackbarBackground))
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorSnackbarText))
        val snackbarView = snackbar.view
        val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(ContextCompat.getColor(this, R.color.colorSnackbarText))
        textView.textSize = 16f
        snackbarView.setBackgroundResource(R.color.colorSnackbarBackground)
        snackbar.show()
    }

    /**
     * On the start screen, Back calls AppExit.exit(). Inside any game it returns to the start
     * screen through changeGame(0, false), which asks first when a game is running and keeps the
     * players.
     */
    override fun onBackPressed() {

        if(WidgetHolder.currentIndex == 0) AppExit.exit()
        else changeGame(0,false)
    }

    /**
     * WidgetHolder is reached through its type name, so its state outlives this activity instance.
     * Each creation therefore starts again from index 0 with empty arrays. The screen itself is
     * built later, in onCreateOptionsMenu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        WidgetHolder.currentIndex = 0
        WidgetHolder.setNameFields(emptyArray())
        WidgetHolder.setPlaceLabels(emptyArray())
        WidgetHolder.setFavoriteSpinners(emptyArray())
        WidgetHolder.setTotalViews(emptyArray())
        WidgetHolder.setRows(emptyArray())
        WidgetHolder.setBidSpinners(emptyArray())
        WidgetHolder.setTricksSpinners(emptyArray())
        WidgetHolder.setBonusSpinners(emptyArray())
        WidgetHolder.setInputGrid(emptyArray())
        WidgetHolder.setLabelGrid(emptyArray())
    }

    /**
     * Besides inflating the menu, this builds the first screen. setupGameLayout calls
     * updateToolbar, which looks up menu items, so it can only run once the menu exists.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        // enable the dividers between the menu groups
        when (menu) {
            is SupportMenu -> menu.setGroupDividerEnabled(true)
            else -> {
                // Framework menus support group dividers only from API 28 (P); SupportMenu offers
                // them on every API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    menu.setGroupDividerEnabled(true)
                }
            }
        }

        // set the layout to keep the screen on
        findViewById<LinearLayout>(R.id.content_main).keepScreenOn =
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_keep_screen_on", true)

        // fix toolbar
        setupGameLayout()

        // apply to layout
        resizeTexts()

        return true
    }

    /**
     * Handles every toolbar action. The keyboard is hidden first. The game actions do their work
     * and then return super.onOptionsItemSelected, while the four screen actions return true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // hide keyboard
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(findViewById<LinearLayout>(R.id.game_sheet).windowToken, 0)

        // Handle item selection
        return when (item.itemId) {

            // No limit is checked here: rebuildPlayerRows disables the add item once the game's
            // maximum is reached.
            R.id.action_add_player -> {
                addPlayer()
                super.onOptionsItemSelected(item)
            }

            // A round is appended only when the current one passes validateInputs; otherwise the
            // validation snackbar is the only effect.
            R.id.action_add_row_normal -> {
                when(WidgetHolder.currentIndex) {

                    1,3,4,5,6 -> { // Rummy | Skull King | Wizard | Addition | Addition 2
                        if(validateInputs()) addRow(0)
                    }
                }
                super.onOptionsItemSelected(item)
            }

            // Double rounds exist only in Rummy: addRow(1) doubles the finished row's scores and
            // tags that row 2 before appending the next one.
            R.id.action_add_row_double -> {
                when(WidgetHolder.currentIndex) {

                    1 -> {
                        if(validateInputs()) addRow(1)
                    }
                }
                super.onOptionsItemSelected(item)
            }

            // Always removes the last player. rebuildPlayerRows disables this item at two players,
            // so the list never drops below two and the imeOptions line below always has a field.
            R.id.action_remove_player -> {
                WidgetHolder.setNameFields(WidgetHolder.nameFields.dropLast(1).toTypedArray())
                WidgetHolder.setPlaceLabels(WidgetHolder.placeLabels.dropLast(1).toTypedArray())
                WidgetHolder.setTotalViews(WidgetHolder.totalViews.dropLast(1).toTypedArray())

                // update imeOptions of last input field to remove the "Next" label
                WidgetHolder.nameFields[WidgetHolder.nameFields.size - 1].imeOptions = EditorInfo.IME_ACTION_DONE

                // rebuild the player rows and toolbar
                rebuildPlayerRows()
                super.onOptionsItemSelected(item)
            }

            R.id.action_remove_round -> {
                when (WidgetHolder.currentIndex) {

                    1 -> { // Rummy

                        // Remove round is hidden until round 2, so a previous row exists after the
                        // drop. If that row was doubled (tag 2), it is halved and retagged 1,
                        // which undoes addRow(1): 24 becomes 12. Doubled values are always even,
                        // so the division is exact.
                        WidgetHolder.setInputGrid(WidgetHolder.inputGrid.dropLast(1).toTypedArray())
                        WidgetHolder.setRows(WidgetHolder.rows.dropLast(1).toTypedArray())

                        //check if last row was a double
                        for (i in WidgetHolder.nameFields.indices) {
                            if (WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][i].tag == 2) {
                                WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][i].tag = 1
                                WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][i].setText(
                                    (WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][i].text.toString()
                                        .toInt() / 2).toString())
                            }
                        }
                    }

                    // Each game appended ", d" (three characters) to both lists, so dropLast(3)
                    // removes one game from each: "2, 0" becomes "2", and "2" becomes empty. This
                    // depends on every entry being a single digit, and the point buttons only add
                    // 0 to 3.
                    2 -> { // Sixty Six

                        // remove the last game of both players
                        WidgetHolder.placeLabels[0].text =
                            WidgetHolder.placeLabels[0].text.toString().dropLast(3)
                        WidgetHolder.placeLabels[1].text =
                            WidgetHolder.placeLabels[1].text.toString().dropLast(3)
                    }

                    // All four grids of game 3 drop their last row together, which keeps their
                    // [row][player] indices aligned with rows.
                    3 -> { // Skull King
                        WidgetHolder.setBidSpinners(
                            WidgetHolder.bidSpinners.dropLast(1).toTypedArray()
                        )
                        WidgetHolder.setTricksSpinners(
                            WidgetHolder.tricksSpinners.dropLast(1).toTypedArray()
                        )
                        WidgetHolder.setLabelGrid(
                            WidgetHolder.labelGrid.dropLast(1).toTypedArray()
                        )
                        WidgetHolder.setBonusSpinners(
                            WidgetHolder.bonusSpinners.dropLast(1).toTypedArray()
                        )
                        WidgetHolder.setRows(WidgetHolder.rows.dropLast(1).toTypedArray())
                    }

                    4 -> { // Wizard
                        WidgetHolder.setBidSpinners(
                            WidgetHolder.bidSpinners.dropLast(1).toTypedArray()
                        )
                        WidgetHolder.setTricksSpinners(
                            WidgetHolder.tricksSpinners.dropLast(1).toTypedArray()
                        )
                        WidgetHolder.setLabelGrid(
                            WidgetHolder.labelGrid.dropLast(1).toTypedArray()
                        )
                        WidgetHolder.setRows(WidgetHolder.rows.dropLast(1).toTypedArray())
                    }

                    5,6 -> { // Addition | Addition 2 (Minus)

                        WidgetHolder.setInputGrid(WidgetHolder.inputGrid.dropLast(1).toTypedArray())
                        WidgetHolder.setRows(WidgetHolder.rows.dropLast(1).toTypedArray())
                    }

                    else -> {
                        // Games without rounds return here and skip the sheet update.
                        return super.onOptionsItemSelected(item)
                    }
                }
                // updateGameSheet re-adds the remaining rows, unlocks the new last row and adjusts
                // the toolbar to the lower round count.
                updateGameSheet()
                super.onOptionsItemSelected(item)
            }

            R.id.action_start_game -> {

                // Check for player name doublettes
                for(a in 0 until WidgetHolder.nameFields.size - 1) {
                    // Each pair of names is compared once, with b after a, and a pair is flagged
                    // only when its first name is not empty. "Ann", "Bob", "Ann" is rejected, but
                    // two empty fields are not, because addRow later gives them their distinct
                    // hints.
                    for(b in (a + 1) until WidgetHolder.nameFields.size) {
                        if(WidgetHolder.nameFields[a].text.isNotEmpty()
                            && WidgetHolder.nameFields[a].text.toString() == WidgetHolder.nameFields[b].text.toString()) {
                            showSnackbar(R.string.snackbar_same_names, Snackbar.LENGTH_SHORT, "")
                            // Returning false leaves the pre-start screen exactly as it was.
                            return false
                        }
                    }
                }

                // hide keyboard
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(findViewById<LinearLayout>(R.id.player_names).windowToken, 0)

                // remove spinner and footer
                findViewById<LinearLayout>(R.id.player_names_spinner).visibility = View.GONE
                findViewById<TextView>(R.id.footer).visibility = View.GONE

                // add results bar
                findViewById<LinearLayout>(R.id.totals).visibility = View.VISIBLE

                // build layout
                when(WidgetHolder.currentIndex) {

                    // Starting appends round 1, and addRow then locks the name fields. Sixty Six
                    // gets its single tally row and point buttons the same way.
                    1,2,3,4,5,6 -> {
                        // Rummy | Sixty Six | Skull King | Wizard | Addition | Addition 2 (Minus)
                        addRow(0)
                    }
                }
                super.onOptionsItemSelected(item)
            }

            R.id.action_end_the_game -> {
                when (WidgetHolder.currentIndex) {

                    1 -> { // Rummy

                        // check if there were some inputs
                        var isEmpty = true
                        // Rummy, Addition and Addition 2 first drop an untouched last row (every
                        // cell empty), so a round that was added but not played does not count.
                        // The row that is then last is validated and, if it passes, locked.
                        for (i in WidgetHolder.nameFields.indices) {
                            if (WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][i]
                                    .text.length > 0) isEmpty = false
                        }

                        // remove last row if empty
                        if (isEmpty) {
                            WidgetHolder.setInputGrid(WidgetHolder.inputGrid.dropLast(1).toTypedArray())
                            WidgetHolder.setRows(WidgetHolder.rows.dropLast(1).toTypedArray())
                            updateGameSheet()
                        }

                        // check the inputs
                        if (validateInputs()) {

                            // lock inputs on last row
                            for (j in WidgetHolder.nameFields.indices) {

                                // check if it was a double
                                WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][j].background =
                                    if (WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][j].tag == 2) getDrawable(
                                        R.drawable.hand_rummy) else getDrawable(R.drawable.score_display)

                                WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][j].isFocusable =
                                    false
                            }

                            // switch to calculation mode
                            WidgetHolder.gameOver = true
                            // gameOver is set before computePlaces. resizeTexts uses it for Sixty Six
                            // and changeGame uses it to skip the confirmation.
                            computePlaces()

                            // show winner
                            val info = getString(R.string.action_game_rummy)
                            val details = getString(R.string.game_over)
                            updateToolbar(info, details, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2)
                        }
                    }

                    // Sixty Six needs no validation; the result is ranked directly from the
                    // recorded games.
                    2 -> { // Sixty Six

                        // switch to calculation mode
                        WidgetHolder.gameOver = true
                        computePlaces()

                        // show winner
                        val info = getString(R.string.action_game_66)
                        val details = getString(R.string.game_over)
                        updateToolbar(info, details, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2)
                    }

                    // Games 3 and 4 validate the last row the same way as for a new round. On
                    // success its spinners are hidden, so only the scores remain.
                    3 -> { // Skull king

                        // check the inputs
                        if (validateInputs()) {

                            // lock inputs on last row
                            for (j in WidgetHolder.nameFields.indices) {
                                WidgetHolder.bidSpinners[WidgetHolder.rows.size - 1][j].visibility = View.GONE
                                WidgetHolder.tricksSpinners[WidgetHolder.rows.size - 1][j].visibility = View.GONE
                                WidgetHolder.labelGrid[WidgetHolder.rows.size - 1][j]
                                    .background = getDrawable(R.drawable.score_display)
                                WidgetHolder.bonusSpinners[WidgetHolder.rows.size - 1][j].visibility = View.GONE
                            }

                            // switch to calculation mode
                            WidgetHolder.gameOver = true
                            computePlaces()

                            // show winner
                            val info = getString(R.string.action_game_skull)
                            val details = getString(R.string.game_over)
                            updateToolbar(info, details, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2)
                        }
                    }

                    4 -> { // Wizard

                        // check the inputs
                        if (validateInputs()) {

                            // lock inputs on last row
                            for (j in WidgetHolder.nameFields.indices) {
                                WidgetHolder.bidSpinners[WidgetHolder.rows.size - 1][j].visibility = View.GONE
                                WidgetHolder.tricksSpinners[WidgetHolder.rows.size - 1][j].visibility = View.GONE
                                WidgetHolder.labelGrid[WidgetHolder.rows.size - 1][j]
                                    .background = getDrawable(R.drawable.score_display)
                            }

                            // switch to calculation mode
                            WidgetHolder.gameOver = true
                            computePlaces()

                            // show winner
                            val info = getString(R.string.action_game_wizard)
                            val details = getString(R.string.game_over)
                            updateToolbar(info, details, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2)
                        }
                    }

                    5 -> { // Addition

                        // check if there were some inputs
                        var isEmpty = true
                        for (i in WidgetHolder.nameFields.indices) {
                            if (WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][i]
                                    .text.length > 0) isEmpty = false
                        }

                        // remove last row if empty
                        if (isEmpty) {
                            WidgetHolder.setInputGrid(WidgetHolder.inputGrid.dropLast(1).toTypedArray())
                            WidgetHolder.setRows(WidgetHolder.rows.dropLast(1).toTypedArray())
                            updateGameSheet()
                        }

                        // check the inputs
                        if (validateInputs()) {

                            // lock inputs on last row
                            for (j in WidgetHolder.nameFields.indices) {
                                WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][j]
                                    .background = getDrawable(R.drawable.score_display)
                                WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][j].isFocusable = false
                            }

                            // switch to calculation mode
                            WidgetHolder.gameOver = true
                            computePlaces()

                            // show winner
                            val info = getString(R.string.action_game_addition)
                            val details = getString(R.string.game_over)
                            updateToolbar(info, details, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2)
                        }
                    }

                    6 -> { // Addition 2

                        // check if there were some inputs
                        var isEmpty = true
                        for (i in WidgetHolder.nameFields.indices) {
                            if (WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][i]
                                    .text.length > 0) isEmpty = false
                        }

                        // remove last row if empty
                        if (isEmpty) {
                            WidgetHolder.setInputGrid(WidgetHolder.inputGrid.dropLast(1).toTypedArray())
                            WidgetHolder.setRows(WidgetHolder.rows.dropLast(1).toTypedArray())
                            updateGameSheet()
                        }

                        // check the inputs
                        if (validateInputs()) {

                            // lock inputs on last row
                            for (j in WidgetHolder.nameFields.indices) {
                                WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][j]
                                    .background = getDrawable(R.drawable.score_display)
                                WidgetHolder.inputGrid[WidgetHolder.rows.size - 1][j].isFocusable = false
                            }

                            // switch to calculation mode
                            WidgetHolder.gameOver = true
                            computePlaces()

                            // show winner
                            val info = getString(R.string.action_game_addition2)
                            val details = getString(R.string.game_over)
                            updateToolbar(info, details, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2)
                        }
                    }

                    else -> {
                    }
                }

                // gameOver is only true when the end step succeeded. A rejected round keeps the
                // totals bar and hides no footer.
                if(WidgetHolder.gameOver) {

                    // hide results bar
                    findViewById<LinearLayout>(R.id.totals).visibility = View.GONE

                    // restore footer
                    findViewById<TextView>(R.id.footer).visibility = View.VISIBLE

                    // adjust layout size
                    resizeTexts()
                }

                // hide keyboard
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(findViewById<LinearLayout>(R.id.player_names).windowToken, 0)

                super.onOptionsItemSelected(item)
            }

            // Restart including players: with reset set, changeGame clears the player list, so
            // setupGameLayout creates two new players.
            R.id.action_reset_game -> {
                changeGame(WidgetHolder.currentIndex, true)
                super.onOptionsItemSelected(item)
            }

            // For the card games, new game is only offered after a game has ended. changeGame then
            // finds nothing in progress and rebuilds at once, and this branch switches straight to
            // play and adds round 1. The same players are kept, and the duplicate-name check of
            // start game is bypassed.
            R.id.action_new_game -> {
                changeGame(WidgetHolder.currentIndex, false)

                when(WidgetHolder.currentIndex) {

                    1,2,3,4,5,6 -> { // Rummy | Sixty Six | Skull King | Wizard | Addition | Addition 2
                        findViewById<LinearLayout>(R.id.player_names_spinner).visibility = View.GONE
                        findViewById<TextView>(R.id.footer).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.totals).visibility = View.VISIBLE
                        addRow(0)
                    }
                }
                super.onOptionsItemSelected(item)
            }

            // The sound item is shown only in game 3. With pref_skull_yohoho_only set, one fixed
            // clip plays; otherwise a clip is chosen at random.
            R.id.action_play_sound -> {

                val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                val skullOnly = prefs.getBoolean("pref_skull_yohoho_only", false)
                val mPlayer: MediaPlayer

                if (skullOnly) {
                    mPlayer = MediaPlayer.create(this, R.raw.yohoho)
                } else {
                    // (Math.random() * 100).toInt() is 0 to 99, and % 11 turns that into 0 to 10.
                    // Residue 0 occurs 10 times and every other residue 9 times. The else clip
                    // covers 8, 9 and 10, so it plays in 27 of 100 cases.
                    val r = (Math.random() * 100).toInt() % 11
                    mPlayer = when (r) {
                        0 -> MediaPlayer.create(this, R.raw.einszweidrei)
                        1 -> MediaPlayer.create(this, R.raw.enemenemuh)
                        2 -> MediaPlayer.create(this, R.raw.hundkatzemaus)
                        3 -> MediaPlayer.create(this, R.raw.rasdwatri)
                        4 -> MediaPlayer.create(this, R.raw.ringelrangelrose)
                        5 -> MediaPlayer.create(this, R.raw.rirarutsch)
                        6 -> MediaPlayer.create(this, R.raw.schnickschnackschnuck)
                        7 -> MediaPlayer.create(this, R.raw.vatermutterkind)
                        else -> MediaPlayer.create(this, R.raw.yohoho)
                    }
                }

                // A new MediaPlayer is created and started for each tap; the local reference is
                // not kept after this branch.
                mPlayer.start()
                super.onOptionsItemSelected(item)
            }

            // Help, settings, about and license each open their own activity and report the item
            // as handled.
            R.id.action_help -> {
                val mIntent = Intent(this, HelpActivity::class.java)
                startActivity(mIntent)
                true
            }

            R.id.action_settings -> {
                val mIntent = Intent(this, SettingsActivity::class.java)
                startActivity(mIntent)
                true
            }

            R.id.action_about -> {
                val mIntent = Intent(this, AboutActivity::class.java)
                startActivity(mIntent)
                true
            }

            R.id.action_license -> {
                val mIntent = Intent(this, LicenseActivity::class.java)
                startActivity(mIntent)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        // set the layout to keep the screen on
        findViewById<LinearLayout>(R.id.content_main).keepScreenOn =
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_keep_screen_on", true)
        // A game that has players but no round yet is rebuilt, so the favourite-name spinners
        // reflect names edited in the settings. Games with rounds are left untouched, and
        // keepScreenOn above is reapplied in case the preference changed.
        if (WidgetHolder.currentIndex > 0 && WidgetHolder.currentIndex < 7 && WidgetHolder.rows.size == 0 && WidgetHolder.nameFields.size != 0) {

            // rebuild rows
            rebuildPlayerRows()
        }
    }

    /**
     * Point buttons of Sixty Six, inflated by addRow. Each records one game, 1, 2 or 3 points for
     * one player and 0 for the other, by appending to both comma lists so they stay the same
     * length. updateGameSheet then redraws the tallies. The first game is written without a
     * leading comma, and the View parameter is not used.
     */
    fun sixtysixP1Add1(view: View) {

        // show the result
        if (WidgetHolder.placeLabels[0].text.isEmpty()) {
            WidgetHolder.placeLabels[0].text = "1"
            WidgetHolder.placeLabels[1].text = "0"
        } else {
            WidgetHolder.placeLabels[0].text = WidgetHolder.placeLabels[0].text.toString() + ", 1"
            WidgetHolder.placeLabels[1].text = WidgetHolder.placeLabels[1].text.toString() + ", 0"
        }
        updateGameSheet()
    }

    fun sixtysixP1Add2(view: View) {

        // show the result
        if (WidgetHolder.placeLabels[0].text.isEmpty()) {
            WidgetHolder.placeLabels[0].text = "2"
            WidgetHolder.placeLabels[1].text = "0"
        } else {
            WidgetHolder.placeLabels[0].text = WidgetHolder.placeLabels[0].text.toString() + ", 2"
            WidgetHolder.placeLabels[1].text = WidgetHolder.placeLabels[1].text.toString() + ", 0"
        }
        updateGameSheet()
    }

    fun sixtysixP1Add3(view: View) {

        // show the result
        if (WidgetHolder.placeLabels[0].text.isEmpty()) {
            WidgetHolder.placeLabels[0].text = "3"
            WidgetHolder.placeLabels[1].text = "0"
        } else {
            WidgetHolder.placeLabels[0].text = WidgetHolder.placeLabels[0].text.toString() + ", 3"
            WidgetHolder.placeLabels[1].text = WidgetHolder.placeLabels[1].text.toString() + ", 0"
        }
        updateGameSheet()
    }

    /**
     * The player 2 versions check player 2's list for emptiness. That list is empty exactly when
     * player 1's is, because every game extends both.
     */
    fun sixtysixP2Add1(view: View) {

        // show the result
        if (WidgetHolder.placeLabels[1].text.isEmpty()) {
            WidgetHolder.placeLabels[0].text = "0"
            WidgetHolder.placeLabels[1].text = "1"
        } else {
            WidgetHolder.placeLabels[0].text = WidgetHolder.placeLabels[0].text.toString() + ", 0"
            WidgetHolder.placeLabels[1].text = WidgetHolder.placeLabels[1].text.toString() + ", 1"
        }
        updateGameSheet()
    }

    fun sixtysixP2Add2(view: View) {

        // show the result
        if (WidgetHolder.placeLabels[1].text.isEmpty()) {
            WidgetHolder.placeLabels[0].text = "0"
            WidgetHolder.placeLabels[1].text = "2"
        } else {
            WidgetHolder.placeLabels[0].text = WidgetHolder.placeLabels[0].text.toString() + ", 0"
            WidgetHolder.placeLabels[1].text = WidgetHolder.placeLabels[1].text.toString() + ", 2"
        }
        updateGameSheet()
    }

    fun sixtysixP2Add3(view: View) {

        // show the result
        if (WidgetHolder.placeLabels[1].text.isEmpty()) {
            WidgetHolder.placeLabels[0].text = "0"
            WidgetHolder.placeLabels[1].text = "3"
        } else {
            WidgetHolder.placeLabels[0].text = WidgetHolder.placeLabels[0].text.toString() + ", 0"
            WidgetHolder.placeLabels[1].text = WidgetHolder.placeLabels[1].text.toString() + ", 3"
        }
        updateGameSheet()
    }

    /**
     * Start-screen entry points: each stores the game index and builds that game's pre-start
     * screen through setupGameLayout. Players from a previous game stay, and a first game gets two
     * new ones.
     */
    fun startAddition(view: View) {
        WidgetHolder.currentIndex = 5
        setupGameLayout()
    }

    fun startAddition2(view: View) {
        WidgetHolder.currentIndex = 6
        setupGameLayout()
    }

    fun startRummy(view: View) {
        WidgetHolder.currentIndex = 1
        setupGameLayout()
    }

    fun startSixtySix(view: View) {
        WidgetHolder.currentIndex = 2
        setupGameLayout()
    }

    fun startSkull(view: View) {
        WidgetHolder.currentIndex = 3
        setupGameLayout()
    }

    fun startWizard(view: View) {
        WidgetHolder.currentIndex = 4
        setupGameLayout()
    }

    /**
     * Index 7 builds the dice sheet instead of player rows.
     */
    fun startYahtzee(view: View) {
        WidgetHolder.currentIndex = 7
        setupGameLayout()
    }

    /**
     * Appends one player: a new EditText, Spinner and two TextViews go to the same index of the
     * four per-player arrays, then rebuildPlayerRows puts them on screen and updates the add and
     * remove items. Round grids are not touched. That is consistent with the toolbar, which hides
     * this item once the first round exists.
     */
    fun addPlayer() {

        // prepare parameters
        val arrayIndex = WidgetHolder.nameFields.size
        val margin2dp = dpToPx(2f)
        val margin8dp = dpToPx(8f)
        val paddingHorizontal = dpToPx(5f)
        val paddingVertical = dpToPx(7f)
        // Zero width with weight 1 gives every player an equal share of the row, lined up with the
        // round cells from createRoundLayout.
        val mParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        mParams.setMargins(margin2dp, margin8dp, margin2dp, margin8dp)
        val mParams2 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        mParams2.setMargins(margin2dp, 0, margin2dp, margin8dp)
        val mParams3 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        mParams3.setMargins(margin2dp + 2, 0, margin2dp + 2, margin8dp)
        val mParams4 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        mParams4.setMargins(margin2dp, 0, margin2dp, 0)

        // The new index equals the old size, so arrayIndex addresses the element just appended.
        WidgetHolder.setNameFields(WidgetHolder.nameFields + EditText(findViewById<LinearLayout>(R.id.player_names).context))
        WidgetHolder.nameFields[arrayIndex].layoutParams = mParams

        // set input field
        WidgetHolder.nameFields[arrayIndex].background = ContextCompat.getDrawable(this, R.drawable.player_input)
        WidgetHolder.nameFields[arrayIndex].textSize = 12f
        WidgetHolder.nameFields[arrayIndex].textAlignment = View.TEXT_ALIGNMENT_CENTER
        WidgetHolder.nameFields[arrayIndex].typeface = Typeface.DEFAULT_BOLD
        WidgetHolder.nameFields[arrayIndex].setPadding(
            paddingHorizontal,
            paddingVertical,
            paddingHorizontal,
            paddingVertical
        )
        // The hint numbers players from 1; addRow later copies it into a name left empty.
        WidgetHolder.nameFields[arrayIndex].hint = resources.getString(R.string.name) + " " + (arrayIndex + 1)
        WidgetHolder.nameFields[arrayIndex].setSelectAllOnFocus(true)


        // set the imeOptions of the previous EditText to next
        if (arrayIndex > 0) WidgetHolder.nameFields[arrayIndex - 1].imeOptions = EditorInfo.IME_ACTION_NEXT

        // set the username input
        WidgetHolder.nameFields[arrayIndex].inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS
        WidgetHolder.nameFields[arrayIndex].setSingleLine()
        // Leaving a name field with a new name offers to save it as a favourite.
        WidgetHolder.nameFields[arrayIndex].onFocusChangeListener = PlayerNameFocusListener(this)

        // create spinner
        WidgetHolder.setFavoriteSpinners(WidgetHolder.favoriteSpinners + Spinner(findViewById<LinearLayout>(R.id.player_names).context))
        WidgetHolder.favoriteSpinners[arrayIndex].layoutParams = mParams2
        WidgetHolder.favoriteSpinners[arrayIndex].background = getDrawable(R.drawable.input_favorite_names)
        // The listener captures arrayIndex, so each favourite spinner writes into its own player's
        // name field.
        WidgetHolder.favoriteSpinners[arrayIndex].onItemSelectedListener = SpinnerItemSelectListener(arrayIndex)

        // fill the score views
        WidgetHolder.setPlaceLabels(WidgetHolder.placeLabels + TextView(findViewById<LinearLayout>(R.id.player_places).context))
        WidgetHolder.placeLabels[arrayIndex].layoutParams = mParams3
        WidgetHolder.placeLabels[arrayIndex].textSize = 15f
        WidgetHolder.placeLabels[arrayIndex].setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        WidgetHolder.placeLabels[arrayIndex].textAlignment = View.TEXT_ALIGNMENT_CENTER
        WidgetHolder.placeLabels[arrayIndex].typeface = Typeface.DEFAULT_BOLD
        WidgetHolder.placeLabels[arrayIndex].setPadding(
            paddingHorizontal,
            paddingVertical,
            paddingHorizontal,
            paddingVertical
        )
        WidgetHolder.placeLabels[arrayIndex].background = getDrawable(R.drawable.places)

        // fill the total views
        WidgetHolder.setTotalViews(WidgetHolder.totalViews + TextView(findViewById<LinearLayout>(R.id.totals).context))
        WidgetHolder.totalViews[arrayIndex].layoutParams = mParams4
        WidgetHolder.totalViews[arrayIndex].background = ContextCompat.getDrawable(
            this,
            R.drawable.totals
        )
        WidgetHolder.totalViews[arrayIndex].setTextColor(ContextCompat.getColor(this, R.color.colorTotalsText))
        WidgetHolder.totalViews[arrayIndex].textSize = 16f
        WidgetHolder.totalViews[arrayIndex].textAlignment = View.TEXT_ALIGNMENT_CENTER
        WidgetHolder.totalViews[arrayIndex].typeface = Typeface.DEFAULT_BOLD
        WidgetHolder.totalViews[arrayIndex].setPadding(
            paddingHorizontal,
            paddingVertical / 2,
            paddingHorizontal,
            paddingVertical / 2
        )

        // rebuild players
        rebuildPlayerRows()

        // set focus on the added field
        if (arrayIndex > 0) WidgetHolder.nameFields[arrayIndex].requestFocus()
    }

    // variant 1 marks the previous round as a double round
    fun addRow(variant: Int) {

        // prepare variables
        val rowID = WidgetHolder.rows.size
        // rowID is the new row's index and also the number of rounds before it. The row is
        // appended to rows immediately, so createBidSpinner and createTricksSpinner below already
        // see the new round count.
        val paddingSize = dpToPx(3f)
        val margin = dpToPx(2f)

        // prepare parameters
        val mRowParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        WidgetHolder.setRows(WidgetHolder.rows + LinearLayout(findViewById<LinearLayout>(R.id.game_sheet).context))
        WidgetHolder.rows[rowID].layoutParams = mRowParams
        WidgetHolder.rows[rowID].orientation = LinearLayout.HORIZONTAL
        WidgetHolder.rows[rowID].setPadding(paddingSize, margin, paddingSize, margin)

        // disable focus on player inputs
        if(rowID == 0) {
            // On the first round the name fields are locked for the rest of the game. A name left
            // empty takes its hint, which createScoreInput then shows in the score cells.
            for (i in WidgetHolder.nameFields.indices) {
                WidgetHolder.nameFields[i].isFocusable = false
                if (WidgetHolder.nameFields[i].text.isEmpty()) {
                    WidgetHolder.nameFields[i].setText(WidgetHolder.nameFields[i].hint)
                }
            }
        }

        when (WidgetHolder.currentIndex) {

            // Rummy retags the finished row before building the new one: tag 2 with every score
            // doubled for variant 1, otherwise tag 1. The tag is set before setText, and
            // ScoreInputWatcher range-checks only tag 1, so a doubled 600 stays 1200. toInt works
            // here because validateInputs has already filled every cell with a number.
            1 -> { // Rummy

                var rowInputs = emptyArray<EditText>()

                // go through the inputfields and build each according layout
                for (i in WidgetHolder.nameFields.indices) {

                    // if its not the first round
                    if (rowID > 0) {

                        // check if it was a double and set the tag new
                        if (variant == 1) {

                            // add double marker tag
                            WidgetHolder.inputGrid[WidgetHolder.inputGrid.size - 1][i].tag = 2

                            // double the input
                            WidgetHolder.inputGrid[WidgetHolder.inputGrid.size - 1][i].setText(
                                (WidgetHolder.inputGrid[WidgetHolder.inputGrid.size - 1][i].text.toString()
                                    .toInt() * 2).toString())
                        } else {
                            WidgetHolder.inputGrid[WidgetHolder.inputGrid.size - 1][i].tag = 1
                        }
                    }

                    // create score grids
                    val mLayout = createRoundLayout(WidgetHolder.rows[rowID])
                    // One vertical cell per player, added in player order, so column i of the row
                    // belongs to player i.
                    WidgetHolder.rows[rowID].addView(mLayout)

                    // build the new input and add to layout and array
                    rowInputs += createScoreInput(mLayout, i)
                    mLayout.addView(rowInputs[i])
                }
                // The row's inputs are appended as one array, which gives inputGrid[row][player].
                WidgetHolder.setInputGrid(WidgetHolder.inputGrid + rowInputs)
            }

            // Sixty Six: one tally label per player in its only row, plus six point buttons
            // inflated into the totals container that start game has made visible.
            2 -> { // Sixty Six

                var rowLabels = emptyArray<TextView>()

                // create score grids
                for (i in WidgetHolder.nameFields.indices) {
                    val mLayout = createRoundLayout(WidgetHolder.rows[rowID])
                    WidgetHolder.rows[rowID].addView(mLayout)

                    // build the textview and add to layout and array
                    val padding = dpToPx(5f)
                    val mTextView = TextView(mLayout.context)
                    val mTextViewParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    mTextViewParams.topMargin = dpToPx(1f)
                    mTextViewParams.bottomMargin = dpToPx(1f)
                    mTextView.layoutParams = mTextViewParams
                    mTextView.setPadding(padding, padding, padding, padding)

                    mTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    mTextView.setTextColor(ContextCompat.getColor(this, R.color.colorResultsText))
                    // The tally font asset is loaded again for each label and each button.
                    mTextView.typeface = Typeface.createFromAsset(this.applicationContext.assets, "tally.ttf")
                    mTextView.textSize = 16f
                    rowLabels += mTextView
                    mLayout.addView(rowLabels[i])
                }
                WidgetHolder.setLabelGrid(WidgetHolder.labelGrid + rowLabels)

                // add overtrick buttons
                val mButtons = layoutInflater.inflate(R.layout.sixtysix_button, null)
                findViewById<LinearLayout>(R.id.totals).addView(mButtons)

                // set font on buttons
                findViewById<Button>(R.id.sixtysix_p1_1).typeface =
                    Typeface.createFromAsset(this.applicationContext.assets, "tally.ttf")
                findViewById<Button>(R.id.sixtysix_p1_2).typeface =
                    Typeface.createFromAsset(this.applicationContext.assets, "tally.ttf")
                findViewById<Button>(R.id.sixtysix_p1_3).typeface =
                    Typeface.createFromAsset(this.applicationContext.assets, "tally.ttf")
                findViewById<Button>(R.id.sixtysix_p2_1).typeface =
                    Typeface.createFromAsset(this.applicationContext.assets, "tally.ttf")
                findViewById<Button>(R.id.sixtysix_p2_2).typeface =
                    Typeface.createFromAsset(this.applicationContext.assets, "tally.ttf")
                findViewById<Button>(R.id.sixtysix_p2_3).typeface =
                    Typeface.createFromAsset(this.applicationContext.assets, "tally.ttf")
            }

            // Each cell stacks a bid spinner, a tricks spinner, a score label and a bonus spinner.
            // All except the bid spinner start hidden until the bids are complete.
            3 -> { // Skull King

                var rowBids = emptyArray<Spinner>()
                var rowTricks = emptyArray<Spinner>()
                var rowScores = emptyArray<TextView>()
                var rowBonuses = emptyArray<Spinner>()

                // create score grids
                for (i in WidgetHolder.nameFields.indices) {
                    val mLayout = createRoundLayout(WidgetHolder.rows[rowID])
                    WidgetHolder.rows[rowID].addView(mLayout)

                    // build the 1.spinner and add to layout and array
                    rowBids += createBidSpinner(mLayout)

                    // build the 2.spinner and add to layout and array
                    rowTricks += createTricksSpinner(mLayout)

                    // build the wizard score view
                    rowScores += createWizardScoreView(mLayout)

                    // build the 3.spinner (bonus)
                    val mSpinner = Spinner(mLayout.context)
                    val mSpinnerParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    mSpinnerParams.topMargin = dpToPx(1f)
                    mSpinnerParams.bottomMargin = dpToPx(1f)
                    mSpinner.layoutParams = mSpinnerParams
                    mSpinner.background = getDrawable(R.drawable.score_input_bonus)

                    // create own adapter for the bonus spinners
                    val bonusAdapter: ArrayAdapter<CharSequence> = BonusSpinnerAdapter(this, ArrayList<String>())

                    // add "Bonus" as a hint
                    bonusAdapter.add(resources.getString(R.string.bonus))
                    val bonusItems = resources.getStringArray(R.array.skull_bonus)
                    // The bonus list takes one skull_bonus entry per player, so the array needs at
                    // least as many items as there are players. updateBidScores treats position 1
                    // differently from every higher position.
                    for (j in WidgetHolder.nameFields.indices) bonusAdapter.add(bonusItems[j])

                    // set area on dropdown
                    bonusAdapter.setDropDownViewResource(R.layout.spinner_bonus)

                    // apply the adapter to the spinner
                    mSpinner.adapter = bonusAdapter
                    mSpinner.visibility = View.GONE

                    // add click listener
                    mSpinner.onItemSelectedListener = SpinnerSelectionListener(this)

                    // add spinner to array
                    rowBonuses += mSpinner

                    // add the views to the layout
                    mLayout.addView(rowBids[i])
                    mLayout.addView(rowTricks[i])
                    mLayout.addView(rowScores[i])
                    mLayout.addView(rowBonuses[i])
                }

                // All four grids grow by one row together, keeping [row][player] aligned with
                // rows.
                WidgetHolder.setBidSpinners(WidgetHolder.bidSpinners + rowBids)
                WidgetHolder.setTricksSpinners(WidgetHolder.tricksSpinners + rowTricks)
                WidgetHolder.setLabelGrid(WidgetHolder.labelGrid + rowScores)
                WidgetHolder.setBonusSpinners(WidgetHolder.bonusSpinners + rowBonuses)
            }

            4 -> { // Wizard

                var rowBids = emptyArray<Spinner>()
                var rowTricks = emptyArray<Spinner>()
                var rowScores = emptyArray<TextView>()

                // create score grids
                for (i in WidgetHolder.nameFields.indices) {
                    val mLayout = createRoundLayout(WidgetHolder.rows[rowID])
                    WidgetHolder.rows[rowID].addView(mLayout)

                    // build the 1.spinner and add to layout and array
                    rowBids += createBidSpinner(mLayout)

                    // build the 2.spinner and add to layout and array
                    rowTricks += createTricksSpinner(mLayout)

                    // build the wizard score view
                    rowScores += createWizardScoreView(mLayout)

                    mLayout.addView(rowBids[i])
                    mLayout.addView(rowTricks[i])
                    mLayout.addView(rowScores[i])
                }

                WidgetHolder.setBidSpinners(WidgetHolder.bidSpinners + rowBids)
                WidgetHolder.setTricksSpinners(WidgetHolder.tricksSpinners + rowTricks)
                WidgetHolder.setLabelGrid(WidgetHolder.labelGrid + rowScores)
            }

            // Addition has no double rounds, so the previous row always gets tag 1.
            5, 6 -> { // Addition | Addition 2 (Minus)

                var rowInputs = emptyArray<EditText>()

                // go through the inputfields and build each according layout
                for (i in WidgetHolder.nameFields.indices) {

                    // if its not the first round
                    if (rowID > 0) {
                        WidgetHolder.inputGrid[WidgetHolder.inputGrid.size - 1][i].tag = 1
                    }

                    // create score grids
                    val mLayout = createRoundLayout(WidgetHolder.rows[rowID])
                    WidgetHolder.rows[rowID].addView(mLayout)

                    // build the new input and add to layout and array
                    rowInputs += createScoreInput(mLayout, i)
                    mLayout.addView(rowInputs[i])
                }
                WidgetHolder.setInputGrid(WidgetHolder.inputGrid + rowInputs)
            }
        }

        // update the game sheet
        updateGameSheet()

        // update results
        updateTotals()

        // add the request focus to the new row
        WidgetHolder.rows[rowID].requestFocus()
    }

    /**
     * Switches to game, or restarts the current one, and asks first when a game is running. A game
     * counts as running when it is not over and rounds exist while the places are hidden, or a
     * Sixty Six row exists, or the dice sheet has entries. With a dialog the clearing waits for
     * ConfirmResetListener; otherwise it happens here. calculateYahtzee(0) also repaints the
     * sheet: no field has id 0, so every filled field is locked.
     */
    fun changeGame(game: Int, reset: Boolean) {

        // check if game is already started and needs confirmation
        val gameInProgress = when {

            // game already finished
            WidgetHolder.gameOver -> false

            // rounds were played while the places are still hidden
            WidgetHolder.rows.isNotEmpty() &&
                    findViewById<LinearLayout>(R.id.player_places).visibility == View.GONE -> true

            // check if this is a started 66 game
            (WidgetHolder.currentIndex == 2) && (WidgetHolder.rows.size > 0) -> true

            // check if this is a yahtzee game with entries
            (WidgetHolder.currentIndex == 7) && !calculateYahtzee(0) -> true

            // default - no game in progress
            else -> false
        }

        if (gameInProgress) {
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.cancel_game_question))
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, ConfirmResetListener(reset, game, this))
                .create().show()
        } else {
            // reset the list if wished
            if (reset) {
                // The player widgets are dropped, so setupGameLayout creates two new players.
                WidgetHolder.setNameFields(emptyArray())
                WidgetHolder.setFavoriteSpinners(emptyArray())
                WidgetHolder.setPlaceLabels(emptyArray())
                WidgetHolder.setTotalViews(emptyArray())
            }
            // empty other lists
            WidgetHolder.setRows(emptyArray())
            // inputGrid is not cleared here; setupGameLayout empties it for every card and
            // addition game.
            WidgetHolder.setBidSpinners(emptyArray())
            WidgetHolder.setTricksSpinners(emptyArray())
            WidgetHolder.setLabelGrid(emptyArray())
            WidgetHolder.setBonusSpinners(emptyArray())

            // update the game index
            WidgetHolder.currentIndex = game

            // change the layout
            setupGameLayout()
        }
    }

    /**
     * Recomputes the score labels of the last row from the bid and tricks positions, where
     * position p means the number p - 1. A player whose bid or tricks is still on the hint gets an
     * empty label, which updateTotals skips. Runs on each bid or tricks change and from
     * validateInputs.
     */
    fun updateBidScores() {

        // calculate score for previous bids/catches
        when (WidgetHolder.currentIndex) {

            // Game 3 scoring in round n = rows.size. A made bid 0 gives 10 × n (round 5: 50) and a
            // missed bid 0 gives -10 × n (-50). A made bid of 1 or more gives 20 per trick plus
            // any bonus. Any other miss costs 10 per trick of difference. Whenever the bid is not
            // a made nonzero one, the bonus spinner is hidden and reset.
            3 -> { // Skull King

                // for each player
                for (i in WidgetHolder.nameFields.indices) {

                    // set current row
                    val currentRow = WidgetHolder.rows.size - 1

                    // check if both spinners are selected
                    if (WidgetHolder.bidSpinners[currentRow][i].selectedItemPosition > 0 &&
                        WidgetHolder.tricksSpinners[currentRow][i].selectedItemPosition > 0) {

                        // check if bid 0 succeeded
                        if (WidgetHolder.bidSpinners[currentRow][i].selectedItemPosition == 1 &&
                            WidgetHolder.tricksSpinners[currentRow][i].selectedItemPosition == 1) {

                            // set result
                            WidgetHolder.labelGrid[WidgetHolder.rows.size - 1][i].text =
                                    ((WidgetHolder.rows.size) * 10).toString()

                            // disable skulls / pirates
                            WidgetHolder.bonusSpinners[WidgetHolder.rows.size - 1][i].visibility = View.GONE
                            WidgetHolder.bonusSpinners[WidgetHolder.rows.size - 1][i].setSelection(0)
                        } else if (WidgetHolder.bidSpinners[currentRow][i].selectedItemPosition == 1 &&
                            WidgetHolder.tricksSpinners[currentRow][i].selectedItemPosition > 1) {

                            // bid 0 failed
                            WidgetHolder.labelGrid[WidgetHolder.rows.size - 1][i].text =
                                    ((WidgetHolder.rows.size) * -10).toString()

                            // disable skulls / pirates
                            WidgetHolder.bonusSpinners[WidgetHolder.rows.size - 1][i].visibility = View.GONE
                            WidgetHolder.bonusSpinners[WidgetHolder.rows.size - 1][i].setSelection(0)
                        } else if (WidgetHolder.bidSpinners[currentRow][i].selectedItemPosition ==
                            WidgetHolder.tricksSpinners[currentRow][i].selectedItemPosition) {

                            // set base result
                            var bonusSum = 0

                            // add bonus for skulls / pirates
                            if (WidgetHolder.bonusSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition == 1) {
                                // A made bid with bonus position 1 scores 20 per trick plus a flat
                                // 50, so a made bid of 2 gives 40 + 50 = 90.
                                bonusSum += (WidgetHolder.tricksSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition - 1) * 20
                                bonusSum += 50
                            } else if (WidgetHolder.bonusSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition > 1) {
                                // Higher bonus positions add 30 for each step above position 1: a
                                // made bid of 3 with bonus position 3 gives 60 + 60 = 120.
                                bonusSum += (WidgetHolder.tricksSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition - 1) * 20
                                bonusSum += (WidgetHolder.bonusSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition - 1) * 30
                            } else {
                                bonusSum += (WidgetHolder.tricksSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition - 1) * 20
                            }

                            // set result
                            WidgetHolder.labelGrid[WidgetHolder.rows.size - 1][i].text = bonusSum.toString()

                            // enable skulls / pirates
                            WidgetHolder.bonusSpinners[WidgetHolder.rows.size - 1][i].visibility = View.VISIBLE
                        } else {
                            // Both lists carry the same hint offset, so the position difference
                            // equals the difference in tricks: bid 2 with 4 tricks gives -20.
                            WidgetHolder.labelGrid[WidgetHolder.rows.size - 1][i].text =
                                    (-10 * abs(
                                        WidgetHolder.bidSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition
                                                - WidgetHolder.tricksSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition)).toString()

                            // disable skulls / pirates
                            WidgetHolder.bonusSpinners[WidgetHolder.rows.size - 1][i].visibility = View.GONE
                            WidgetHolder.bonusSpinners[WidgetHolder.rows.size - 1][i].setSelection(0)
                        }
                    } else { // set labels to empty
                        WidgetHolder.labelGrid[WidgetHolder.rows.size - 1][i].text = ""
                    }
                }
            }

            // Game 4 scoring: a made bid gives 20 plus 10 per trick, so a made 0 is 20 and a made
            // 3 is 50. A miss costs 10 per trick of difference, so bid 1 with 3 tricks gives -20.
            4 -> { // Wizard

                // for each player
                for (i in WidgetHolder.nameFields.indices) {

                    // set current row
                    val currentRow = WidgetHolder.rows.size - 1

                    // check if both spinners are selected
                    if (WidgetHolder.bidSpinners[currentRow][i].selectedItemPosition > 0 &&
                        WidgetHolder.tricksSpinners[currentRow][i].selectedItemPosition > 0
                    ) {

                        // check if bids of the same kind hit
                        if (WidgetHolder.bidSpinners[currentRow][i].selectedItemPosition ==
                            WidgetHolder.tricksSpinners[currentRow][i].selectedItemPosition
                        ) {

                            // calculate score
                            var bonusSum = (WidgetHolder.tricksSpinners[currentRow][i].selectedItemPosition - 1) * 10
                            bonusSum += 20

                            // set result
                            WidgetHolder.labelGrid[WidgetHolder.rows.size - 1][i].text = bonusSum.toString()
                        } else {

                            // calculate score
                            var bonusSum = -10 * abs(
                                WidgetHolder.bidSpinners[currentRow][i].selectedItemPosition
                                        - WidgetHolder.tricksSpinners[currentRow][i].selectedItemPosition
                            )

                            // set result
                            WidgetHolder.labelGrid[WidgetHolder.rows.size - 1][i].text = bonusSum.toString()
                        }
                    } else { // set labels to empty
                        WidgetHolder.labelGrid[WidgetHolder.rows.size - 1][i].text = ""
                    }
                }
            }
        }
    }

    /**
     * Writes every player's total into totalViews. Games 3 and 4 add up the score labels, Rummy
     * and Addition add up the input cells, and empty cells are skipped. Other indexes leave the
     * sum at 0, so Sixty Six's total views always read "0".
     */
    fun updateTotals() {

        // set score totals
        for (i in WidgetHolder.nameFields.indices) {
            var innerTotal = 0

            when (WidgetHolder.currentIndex) {

                3, 4 -> { // Skull King | Wizard
                    for (j in WidgetHolder.labelGrid.indices) {
                        if (WidgetHolder.labelGrid[j][i].text.isNotEmpty())
                            innerTotal += WidgetHolder.labelGrid[j][i].text.toString().toInt()
                    }
                }

                // Non-empty cells must hold integers; validateInputs turns empty cells and a lone
                // minus into 0 before rounds are added or ended.
                1,5,6 -> { // Rummy | Addition | Addition 2
                    for (j in WidgetHolder.inputGrid.indices) {
                        if (WidgetHolder.inputGrid[j][i].text.isNotEmpty())
                            innerTotal += WidgetHolder.inputGrid[j][i].text.toString().toInt()
                    }
                }
            }
            WidgetHolder.totalViews[i].text = innerTotal.toString()
        }
    }

    /**
     * Recomputes the whole dice sheet for player columns 1 to 6. Returns true only when no field
     * holds an entry, which changeGame uses to decide whether to ask. In each column the upper and
     * lower sections are summed separately, and an invalid value turns a total into "???"; "X"
     * counts as an entry worth no points. Every filled field except the one with id callerId is
     * locked, and the subtitle is updated after the last column.
     */
    fun calculateYahtzee(callerId: Int): Boolean {

        // stays true while no field has an entry
        var noEntries = true

        // false as soon as a player total cannot be calculated
        var allValid = true

        // for collecting totals
        val sumTop = IntArray(6)
        val sumBottom = IntArray(6)
        val sum = IntArray(6)

        // iterate through all players
        for (i in 1..6) {

            // booleans for calculating each players total
            var isValidTop = true
            var isValidBottom = true

            // iterate through the top rows
            for (j in 1..6) {
                val currentField = findViewById<EditText>(
                    resources.getIdentifier("yahtzee_" + j + "_" + i, "id", packageName))
                val currentValue = currentField.text.toString()

                // if there are points in the field
                if (currentValue.isNotEmpty() && currentValue != "X") {

                    // add all fields on top rows
                    sumTop[i - 1] += currentValue.toInt()

                    // indicate if all results are of the selected type
                    if ((currentValue.toInt() % j) > 0) {

                        // An upper value must be a multiple of its row number: 12 in row 4 is
                        // fine, while 7 in row 3 marks the field and makes the column's upper
                        // total invalid.
                        isValidTop = false
                        currentField.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYahtzeeInvalid))
                    } else {

                        // update background
                        updateYahtzeeCell(currentField, callerId)
                    }

                    noEntries = false
                } else if (currentValue == "X") {
                    updateYahtzeeCell(currentField, callerId)
                    noEntries = false
                } else {
                    currentField.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYahtzeeInput))
                }

                // build bottom section on row 6
                if (j > 5) {
                    // The lower section and the totals are handled once per column, in the last
                    // pass (j == 6) of the upper-row loop, after all six upper values have been
                    // added.
                    val currentTopTotal = findViewById<TextView>(
                        resources.getIdentifier("total_1_$i", "id", packageName))

                    // check if bonus can be applied
                    if (isValidTop) {
                        // Upper sums above 62 get 35 extra, so 3 + 6 + 9 + 12 + 15 + 18 = 63 is
                        // shown as 98 while 62 stays 62. An upper sum of 0 leaves the total blank.
                        if (sumTop[i - 1] > 62) sumTop[i - 1] += 35
                        if (sumTop[i - 1] > 0) {
                            currentTopTotal.text = sumTop[i - 1].toString()
                        } else currentTopTotal.text = ""
                    } else {
                        currentTopTotal.text = "???"
                    }

                    // check if 3 of a kind
                    val field3k = findViewById<EditText>(
                        resources.getIdentifier("yahtzee_3k_$i", "id", packageName))
                    val current3k = field3k.text.toString()

                    if (current3k.isNotEmpty() && current3k != "X") {

                        sumBottom[i - 1] += current3k.toInt()

                        // indicate if all results are of the selected type
                        if (current3k.toInt() < 5) {

                            // Three of a kind, four of a kind and chance must be at least 5; a
                            // smaller entry makes the lower total invalid.
                            isValidBottom = false
                            field3k.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYahtzeeInvalid))
                        } else {

                            // update background
                            updateYahtzeeCell(field3k, callerId) // indicate marked field
                        }
                        noEntries = false
                    } else if (current3k != "X") {
                        field3k.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYahtzeeInput))
                    } else {

                        // update background
                        updateYahtzeeCell(field3k, callerId) // indicate marked field
                        noEntries = false
                    }

                    // check if 4 of a kind
                    val field4k = findViewById<EditText>(
                        resources.getIdentifier("yahtzee_4k_$i", "id", packageName))
                    val current4k = field4k.text.toString()

                    if (current4k.isNotEmpty() && current4k != "X") {

                        sumBottom[i - 1] += current4k.toInt()

                        // indicate if all results are of the selected type
                        if (current4k.toInt() < 5) {

                            isValidBottom = false
                            field4k.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYahtzeeInvalid))
                        } else {

                            // update background
                            updateYahtzeeCell(field4k, callerId)
                        }
                        noEntries = false
                    } else if (current4k != "X") {
                        field4k.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYahtzeeInput))
                    } else {

                        // update background
                        updateYahtzeeCell(field4k, callerId)
                        noEntries = false
                    }

                    // check if full house
                    val currentFH = findViewById<TextView>(
                        resources.getIdentifier("yahtzee_full_house_$i", "id", packageName))
                    // Full house, both straights and the yahtzee_yahtzee field only ever hold the
                    // fixed value or X set by their click handlers, so they are summed without any
                    // check.
                    val strCurrentFH = currentFH.text.toString()
                    if (strCurrentFH.isNotEmpty() && strCurrentFH != "X") {

                        // set the result
                        sumBottom[i - 1] += strCurrentFH.toInt()

                        // update background
                        updateYahtzeeCell(currentFH, callerId)
                        noEntries = false
                    } else if (strCurrentFH == "X") {

                        // update background
                        updateYahtzeeCell(currentFH, callerId)
                        noEntries = false
                    }

                    // check if small straight
                    val currentSS = findViewById<TextView>(
                        resources.getIdentifier("yahtzee_small_straight_$i", "id", packageName))
                    val strCurrentSS = currentSS.text.toString()
                    if (strCurrentSS.isNotEmpty() && strCurrentSS != "X") {

                        // set the result
                        sumBottom[i - 1] += strCurrentSS.toInt()

                        // update background
                        updateYahtzeeCell(currentSS, callerId)
                        noEntries = false
                    } else if (strCurrentSS == "X") {

                        // update background
                        updateYahtzeeCell(currentSS, callerId)
                        noEntries = false
                    }

                    // check if large straight
                    val currentLS = findViewById<TextView>(
                        resources.getIdentifier("yahtzee_large_straight_$i", "id", packageName))
                    val strCurrentLS = currentLS.text.toString()
                    if (strCurrentLS.isNotEmpty() && strCurrentLS != "X") {

                        // set the result
                        sumBottom[i - 1] += strCurrentLS.toInt()

                        // update background
                        updateYahtzeeCell(currentLS, callerId)
                        noEntries = false
                    } else if (strCurrentLS == "X") {

                        // update background
                        updateYahtzeeCell(currentLS, callerId)
                        noEntries = false
                    }

                    // check if yahtzee
                    val currentYahtzee = findViewById<TextView>(
                        resources.getIdentifier("yahtzee_yahtzee_$i", "id", packageName))
                    val strCurrentYahtzee = currentYahtzee.text.toString()
                    if (strCurrentYahtzee.isNotEmpty() && strCurrentYahtzee != "X") {

                        // set the result
                        sumBottom[i - 1] += strCurrentYahtzee.toInt()

                        // update background
                        updateYahtzeeCell(currentYahtzee, callerId)
                        noEntries = false
                    } else if (strCurrentYahtzee == "X") {

                        // update background
                        updateYahtzeeCell(currentYahtzee, callerId)
                        noEntries = false
                    }

                    // check if chance
                    val currentChance = findViewById<EditText>(
                        resources.getIdentifier("yahtzee_chance_$i", "id", packageName))
                    val strCurrentChance = currentChance.text.toString()
                    if (strCurrentChance.isNotEmpty() && strCurrentChance != "X") {
                        sumBottom[i - 1] += strCurrentChance.toInt()

                        // indicate if all results are of the selected type
                        if (strCurrentChance.toInt() < 5) {

                            isValidBottom = false
                            currentChance.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYahtzeeInvalid))
                        } else {

                            // update background
                            updateYahtzeeCell(currentChance, callerId)
                        }
                        noEntries = false
                    } else if (strCurrentChance != "X") {
                        currentChance.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYahtzeeInput))
                    } else {

                        // update background
                        updateYahtzeeCell(currentChance, callerId)
                        noEntries = false
                    }

                    // update bottom total
                    val currentBottomTotal = findViewById<TextView>(
                        resources.getIdentifier("total_2_$i", "id", packageName))
                    if (isValidBottom) {
                        if (sumBottom[i - 1] > 0) {
                            currentBottomTotal.text = sumBottom[i - 1].toString()
                        } else currentBottomTotal.text = ""
                    } else {
                        currentBottomTotal.text = "???"
                    }

                    // update player total
                    val currentTotal = findViewById<TextView>(
                        resources.getIdentifier("total_$i", "id", packageName))
                    // The player total needs both halves to be valid; one invalid column also
                    // blocks the grand total in the subtitle.
                    if (isValidTop && isValidBottom) {

                        if (sumTop[i - 1] > 0 || sumBottom[i - 1] > 0) {
                            sum[i - 1] = sumTop[i - 1] + sumBottom[i - 1]
                            currentTotal.text = sum[i - 1].toString()
                        } else currentTotal.text = ""
                    } else {
                        currentTotal.text = "???"
                        allValid = false
                    }

                    // update toolbar after the last player
                    if (i > 5) {

                        // The grand total of all six columns is shown only when every column is
                        // valid and the sum is above 0; otherwise the subtitle shows just the
                        // label.
                        val info: String
                        val total: String
                        if (allValid && sum.sum() > 0) {
                            info = getString(R.string.action_game_yahtzee)
                            total = getString(R.string.yahtzee_total_total) + " " + sum.sum()
                        } else {
                            info = getString(R.string.action_game_yahtzee)
                            total = getString(R.string.yahtzee_total_total)
                        }
                        updateToolbar(info, total, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2)
                    }
                }
            }
        }
        return noEntries
    }

    /**
     * Keeps only the field being edited open. Every other filled field is recoloured as locked and
     * made non-focusable and non-clickable, so an entry can be changed only until another field is
     * edited. The caller's field gets the input colour.
     */
    fun updateYahtzeeCell(currentField: View, callerId: Int) {

        // lock all cells except the one that was just changed
        if (currentField.id != callerId) {
            currentField.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYahtzeeLocked))
            currentField.isFocusable = false
            currentField.isClickable = false
        } else {
            currentField.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYahtzeeInput))
        }
    }

    // 0 = hidden, 1 = visible but disabled, 2 = visible and enabled
    fun updateToolbar(header: String, details: String, add_row_normal: Int,
                      add_row_double: Int, add_player: Int, remove_player: Int,
                      start_game: Int, remove_round: Int, end_the_game: Int,
                      reset_game: Int, play_sound: Int, new_game: Int) {
        // The menu must already be inflated, because findItem is used on each id; that is why the
        // first call comes from onCreateOptionsMenu. All ten flags are plain Ints in a fixed
        // order: add row, add double row, add player, remove player, start, remove round, end,
        // reset, sound, new game.
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)

        mToolbar.title = header
        mToolbar.subtitle = details
        mToolbar.menu.findItem(R.id.action_add_row_normal).isVisible = add_row_normal > 0
        mToolbar.menu.findItem(R.id.action_add_row_double).isVisible = add_row_double > 0
        mToolbar.menu.findItem(R.id.action_add_player).isVisible = add_player > 0
        mToolbar.menu.findItem(R.id.action_remove_player).isVisible = remove_player > 0
        mToolbar.menu.findItem(R.id.action_start_game).isVisible = start_game > 0
        mToolbar.menu.findItem(R.id.action_remove_round).isVisible = remove_round > 0
        mToolbar.menu.findItem(R.id.action_end_the_game).isVisible = end_the_game > 0
        mToolbar.menu.findItem(R.id.action_reset_game).isVisible = reset_game > 0
        mToolbar.menu.findItem(R.id.action_play_sound).isVisible = play_sound > 0
        mToolbar.menu.findItem(R.id.action_new_game).isVisible = new_game > 0
        mToolbar.menu.findItem(R.id.action_add_row_normal).isEnabled = add_row_normal == 2
        mToolbar.menu.findItem(R.id.action_add_row_double).isEnabled = add_row_double == 2
        mToolbar.menu.findItem(R.id.action_add_player).isEnabled = add_player == 2
        mToolbar.menu.findItem(R.id.action_remove_player).isEnabled = remove_player == 2
        mToolbar.menu.findItem(R.id.action_start_game).isEnabled = start_game == 2
        mToolbar.menu.findItem(R.id.action_remove_round).isEnabled = remove_round == 2
        mToolbar.menu.findItem(R.id.action_end_the_game).isEnabled = end_the_game == 2
        mToolbar.menu.findItem(R.id.action_reset_game).isEnabled = reset_game == 2
        mToolbar.menu.findItem(R.id.action_play_sound).isEnabled = play_sound == 2
        mToolbar.menu.findItem(R.id.action_new_game).isEnabled = new_game == 2
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Rotation changes screenWidthDp, so the text sizes are recomputed for the new width.
        super.onConfigurationChanged(newConfig)

        // redraw the table
        resizeTexts()
    }

    // sum of the bids in the current row, -1 if a bid is missing
    fun sumBids(): Int {
        // Returns at the first bid still on the hint, so -1 is never mixed with a partial sum.
        // Positions 2, 3, 1 mean bids 1 + 2 + 0 = 3.
        var bidCounter = 0
        for (i in WidgetHolder.nameFields.indices) {
            if (WidgetHolder.bidSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition == 0) {
                return -1
            }
            bidCounter += WidgetHolder.bidSpinners[WidgetHolder.rows.size - 1][i].selectedItemPosition - 1
        }
        return bidCounter
    }

    /**
     * applyDimension multiplies by the display density and toInt truncates the result: 5 dp at
     * density 2.75 is 13.75 px, used as 13.
     */
    fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
    }

    /**
     * A player's cell inside a round row. Zero width with weight 1 gives every player an equal
     * share, lined up with the name fields above.
     */
    fun createRoundLayout(parentView: View) : LinearLayout {

        // build the layout parameters
        val margin = dpToPx(2f)
        val params = LinearLayout.LayoutParams(
            0, 
            LinearLayout.LayoutParams.MATCH_PARENT, 
            1f).apply { 
            setMargins(margin, 0, margin, 0)
        }
        
        // build the layout
        return LinearLayout(parentView.context).apply { 
            layoutParams = params
            orientation = LinearLayout.VERTICAL
        }
    }

    /**
     * Score label of a bid-game cell. It starts hidden and is shown once every bid is set.
     * updateBidScores writes it and updateTotals parses it, so its text is either empty or an
     * integer.
     */
    fun createWizardScoreView(parentView: View) : TextView {
        val padding = dpToPx(5f)
        return TextView(parentView.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dpToPx(1f)
                bottomMargin = dpToPx(1f)
            }
            setPadding(padding, padding, padding, padding)
            background = this@MainActivity.resources.getDrawable(R.drawable.score_input_normal_wizard, theme)
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            textSize = 16f
            setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorResultsText))
            typeface = Typeface.DEFAULT_BOLD
            hint = this@MainActivity.resources.getString(R.string.hint_wizard_score)
            visibility = View.GONE
        }
    }

    /**
     * Click handler of a full-house field. It cycles through 25, X and empty in that order, then
     * recalculates with this field as caller, so this field stays open while the other filled
     * fields lock.
     */
    fun yahtzeeFullHouse(view: View) {

        val mTarget = findViewById<TextView>(view.id)

        // hide keyboard
        findViewById<LinearLayout>(R.id.content_yahtzee).clearFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)

        //set field value
        if (mTarget.text.toString() == "25") {
            mTarget.text = "X"
        } else if (mTarget.text.toString() == "X") {
            mTarget.text = ""
        } else {
            mTarget.text = "25"
        }

        // update results
        calculateYahtzee(view.id)
    }

    /**
     * Explains the tapped row icon or total label in a dialog chosen by comparing view ids; an
     * unknown view gets a placeholder title and text.
     */
    fun yahtzeeHelp(view: View) {

        val mDialogBuilder = AlertDialog.Builder(this)
        val mDescriptionId: Int

        when (view.id) {
            findViewById<ImageView>(R.id.yahtzeeImage1).id -> {
                mDialogBuilder.setTitle(R.string.yahtzee_1)
                mDescriptionId = R.string.yahtzeeHelp_1
            }
            findViewById<ImageView>(R.id.yahtzeeImage2).id -> {
                mDialogBuilder.setTitle(R.string.yahtzee_2)
                mDescriptionId = R.string.yahtzeeHelp_2
            }
            findViewById<ImageView>(R.id.yahtzeeImage3).id -> {
                mDialogBuilder.setTitle(R.string.yahtzee_3)
                mDescriptionId = R.string.yahtzeeHelp_3
            }
            findViewById<ImageView>(R.id.yahtzeeImage4).id -> {
                mDialogBuilder.setTitle(R.string.yahtzee_4)
                mDescriptionId = R.string.yahtzeeHelp_4
            }
            findViewById<ImageView>(R.id.yahtzeeImage5).id -> {
                mDialogBuilder.setTitle(R.string.yahtzee_5)
                mDescriptionId = R.string.yahtzeeHelp_5
            }
            findViewById<ImageView>(R.id.yahtzeeImage6).id -> {
                mDialogBuilder.setTitle(R.string.yahtzee_6)
                mDescriptionId = R.string.yahtzeeHelp_6
            }
            findViewById<TextView>(R.id.yahtzeeTotal1).id -> {
                mDialogBuilder.setTitle(R.string.yahtzeeHelp_Total1)
                mDescriptionId = R.string.yahtzeeHelp_total1
            }
            findViewById<ImageView>(R.id.yahtzeeImage3k).id -> {
                mDialogBuilder.setTitle(R.string.yahtzee_3_of_a_kind)
                mDescriptionId = R.string.yahtzeeHelp_3k
            }
            findViewById<ImageView>(R.id.yahtzeeImage4k).id -> {
                mDialogBuilder.setTitle(R.string.yahtzee_4_of_a_kind)
                mDescriptionId = R.string.yahtzeeHelp_4k
            }
            findViewById<ImageView>(R.id.yahtzeeImageFH).id -> {
                mDialogBuilder.setTitle(R.string.yahtzee_full_house)
                mDescriptionId = R.string.yahtzeeHelp_FH
            }
            findViewById<ImageView>(R.id.yahtzeeImageSS).id -> {
                mDialogBuilder.setTitle(R.string.yahtzee_small_straight)
                mDescriptionId = R.string.yahtzeeHelp_SS
            }
            findViewById<ImageView>(R.id.yahtzeeImageLS).id -> {
                mDialogBuilder.setTitle(R.string.yahtzee_large_straight)
                mDescriptionId = R.string.yahtzeeHelp_LS
            }
            findViewById<ImageView>(R.id.yahtzeeImageY).id -> {
                mDialogBuilder.setTitle(R.string.yahtzee_yahtzee)
                mDescriptionId = R.string.yahtzeeHelp_Y
            }
            findViewById<ImageView>(R.id.yahtzeeImageC).id -> {
                mDialogBuilder.setTitle(R.string.yahtzee_chance)
                mDescriptionId = R.string.yahtzeeHelp_C
            }
            findViewById<TextView>(R.id.yahtzeeTotal2).id -> {
                mDialogBuilder.setTitle(R.string.yahtzeeHelp_Total2)
                mDescriptionId = R.string.yahtzeeHelp_total2
            }
            findViewById<TextView>(R.id.yahtzeeTotal).id -> {
                mDialogBuilder.setTitle(R.string.yahtzeeHelp_Total)
                mDescriptionId = R.string.yahtzeeHelp_total
            }
            else -> {
                mDialogBuilder.setTitle("Title")
                mDialogBuilder.setMessage("Description")
                mDialogBuilder.setPositiveButton("OK", null)
                mDialogBuilder.show()
                return
            }
        }
        mDialogBuilder.setMessage(mDescriptionId)
        mDialogBuilder.setPositiveButton("OK", null)
        mDialogBuilder.show()

    }

    /**
     * Same cycle as yahtzeeFullHouse, with the value 40.
     */
    fun yahtzeeLargeStraight(view: View) {

        val mTarget = findViewById<TextView>(view.id)

        // hide keyboard
        findViewById<LinearLayout>(R.id.content_yahtzee).clearFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)

        //set field value
        if (mTarget.text.toString() == "40") {
            mTarget.text = "X"
        } else if (mTarget.text.toString() == "X") {
            mTarget.text = ""
        } else {
            mTarget.text = "40"
        }

        // update results
        calculateYahtzee(view.id)
    }

    /**
     * Same cycle as yahtzeeFullHouse, with the value 30.
     */
    fun yahtzeeSmallStraight(view: View) {

        val mTarget = findViewById<TextView>(view.id)

        // hide keyboard
        findViewById<LinearLayout>(R.id.content_yahtzee).clearFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)

        //set field value
        if (mTarget.text.toString() == "30") {
            mTarget.text = "X"
        } else if (mTarget.text.toString() == "X") {
            mTarget.text = ""
        } else {
            mTarget.text = "30"
        }

        // update results
        calculateYahtzee(view.id)
    }

    /**
     * Same cycle as yahtzeeFullHouse, with the value 50.
     */
    fun yahtzeeYahtzee(view: View) {

        val mTarget = findViewById<TextView>(view.id)

        // hide keyboard
        findViewById<LinearLayout>(R.id.content_yahtzee).clearFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)

        //set field value
        if (mTarget.text.toString() == "50") {
            mTarget.text = "X"
        } else if (mTarget.text.toString() == "X") {
            mTarget.text = ""
        } else {
            mTarget.text = "50"
        }

        // update results
        calculateYahtzee(view.id)
    }

}
