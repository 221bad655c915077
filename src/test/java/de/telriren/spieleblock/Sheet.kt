/*
 * Shared helpers that drive MainActivity the way a user would: start it, tap a welcome button,
 * pick toolbar menu items, type into the shared WidgetHolder grids and answer dialogs. Almost
 * every step ends with idle(), so posted work and layout passes finish before the caller asserts.
 * startApp must come first in each test, because it also clears snackbar state left in a singleton
 * by earlier tests. The reading helpers return plain strings so tests compare against lists.
 */
package de.telriren.spieleblock

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.listeners.WidgetHolder
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Test helpers: drive MainActivity through its own screens and menu as a user would. */
fun startApp(): MainActivity {
    // This must run before the activity is built, so no snackbar of this test is queued behind an
    // old one.
    forgetEarlierSnackbars()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity
}

/**
 * The snackbar manager is a singleton that outlives a test, so a snackbar an earlier test left
 * showing would make this test's first one wait behind it, held only weakly, and a garbage
 * collection in that wait loses it.
 */
private fun forgetEarlierSnackbars() {
    // Reflection is used because the manager and its fields are not public. Both the current and
    // the next record are cleared.
    val manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
    val instance = manager.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
    for (record in listOf("currentSnackbar", "nextSnackbar")) {
        manager.getDeclaredField(record).apply { isAccessible = true }.set(instance, null)
    }
}

/** Runs what the main looper has due, layout passes included. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** Opens a game from the welcome screen by its button, as the user taps it. */
fun MainActivity.open(button: Int): MainActivity {
    // The welcome screen is the first child of game_sheet, and its buttons are children in
    // welcome-button order.
    val welcome = findViewById<LinearLayout>(R.id.game_sheet).getChildAt(0) as ViewGroup
    welcome.getChildAt(button).performClick()
    idle()
    return this
}

fun MainActivity.item(id: Int) = findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)

/** Picks a menu item; only a visible and enabled item can be picked. */
fun MainActivity.menu(id: Int) {
    val item = item(id)
    // A hidden or disabled item fails here with its title, rather than being selected as a user
    // never could.
    assertTrue("${item.title} shown", item.isVisible && item.isEnabled)
    onOptionsItemSelected(item)
    idle()
}

fun MainActivity.subtitle() = findViewById<Toolbar>(R.id.toolbar).subtitle.toString()

/** The text of the snackbar shown last, or null. */
fun MainActivity.snackbar(): String? {
    // Idling first lets a snackbar that was just requested be added to the window. The whole view
    // tree is then searched, and the last snackbar text found wins.
    idle()
    val found = ArrayList<TextView>()
    fun walk(view: View) {
        if (view.id == R.id.snackbar_text && view is TextView) found += view
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(window.decorView)
    return found.lastOrNull()?.text?.toString()
}

/**
 * The names go into the name fields in order, and fields beyond the given names are left as they
 * are.
 */
fun names(vararg names: String) = names.forEachIndexed { i, n -> WidgetHolder.nameFields[i].setText(n) }

/** Types one round into the current row of an input grid game. */
fun MainActivity.typeRound(vararg values: String) {
    // Only the last input row is typed into. Fewer values than players leave the remaining cells
    // unchanged.
    val row = WidgetHolder.inputGrid[WidgetHolder.inputGrid.size - 1]
    values.forEachIndexed { i, v -> row[i].setText(v) }
}

fun cell(row: Int, player: Int): EditText = WidgetHolder.inputGrid[row][player]

fun totals() = WidgetHolder.totalViews.map { it.text.toString() }

/**
 * Place labels hold a line break before the points, which is turned into a space.
 */
fun places() = WidgetHolder.placeLabels.map { it.text.toString().replace("\n", " ") }

/** Presses a button of the dialog shown last. */
fun answer(button: Int) {
    // The cast fails when no dialog has been shown yet.
    val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    dialog.getButton(button).performClick()
    idle()
}

/**
 * This gives null when no dialog was shown or the dialog has no message.
 */
fun dialogMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let {
    shadowOf(it as AlertDialog).message?.toString()
}
