/*
 * Builds MainActivity with native graphics and checks the welcome screen's buttons in order, along
 * with the version footer. It then draws the whole window into a bitmap saved as a PNG, and taps
 * the first button to show that Rummy setup opens with two name fields.
 */
package de.telriren.spieleblock

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.listeners.WidgetHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app on its welcome screen and saves a picture of the window in target/welcome.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun welcomeScreenOpensRummySetup() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The looper is idled so that layout gives the decor view a real width and height before
        // it is drawn.
        shadowOf(Looper.getMainLooper()).idle()

        val welcome = activity.findViewById<LinearLayout>(R.id.game_sheet).getChildAt(0) as LinearLayout
        val buttons = (0 until welcome.childCount).map { (welcome.getChildAt(it) as Button).text.toString() }
        assertEquals(listOf("Rummy", "Sixty-Six", "Skull King", "Wizard", "Addition", "Addition 2", "Yahtzee"), buttons)
        assertEquals("Version 2.7, build 45", activity.findViewById<TextView>(R.id.footer).text.toString())

        val window = activity.window.decorView
        // The bitmap takes the size of the laid-out window, and native graphics mode makes the
        // drawing produce real pixels.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        File("target/welcome.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // No idle is needed here: the switch to the game screen has already happened when the
        // click returns.
        welcome.getChildAt(0).performClick()
        assertEquals(1, WidgetHolder.currentIndex)
        assertEquals("Rummy", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.player_names).childCount)
    }
}
