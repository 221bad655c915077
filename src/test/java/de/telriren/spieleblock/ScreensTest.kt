/*
 * Opens the Help, About, License and Settings screens from the main menu and checks how each one
 * closes. Settings are written and must reach MainActivity when it resumes. A Rummy game must
 * survive a turn to landscape, and CompatResources must return the app's own colour and drawable.
 * openScreen takes the intent MainActivity fired and builds the asked-for activity from it,
 * because Robolectric does not start it on its own. Tests that drive the main lifecycle keep the
 * activity controller instead of only the activity.
 */
package de.telriren.spieleblock

import android.content.Intent
import android.content.res.Configuration
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import app.compat.CompatResources
import app.listeners.WidgetHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 11 to 15: Help, About, License and Settings, rotation and CompatResources. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /** Picks a menu item of the main screen and starts the screen it asks for. */
    private fun <T : AppCompatActivity> MainActivity.openScreen(item: Int, screen: Class<T>): T {
        // The intent is read from the shadow's queue of started activities, and its target class
        // must match before the screen is built.
        menu(item)
        val intent: Intent = shadowOf(this).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    @Test
    fun helpShowsTheIconGlyphsAndClosesOnItsToolbar() {
        val help = startApp().openScreen(R.id.action_help, HelpActivity::class.java)
        val text = help.findViewById<TextView>(R.id.help_text)
        // The help text must start with this glyph, contain no "[", and be set in the icons.ttf
        // font.
        assertTrue(text.text.startsWith("\u00a1 Enter the points"))
        assertFalse(text.text.contains("["))
        assertEquals("icons.ttf", shadowOf(text.typeface).fontDescription.familyName)
        help.findViewById<Toolbar>(R.id.toolbar_help).performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun aboutAndLicenseCloseOnTheirToolbars() {
        val app = startApp()
        val about = app.openScreen(R.id.action_about, AboutActivity::class.java)
        about.findViewById<Toolbar>(R.id.toolbar_about).performClick()
        assertTrue(about.isFinishing)
        val license = app.openScreen(R.id.action_license, LicenseActivity::class.java)
        license.findViewById<Toolbar>(R.id.toolbar_license).performClick()
        assertTrue(license.isFinishing)
    }

    @Test
    fun settingsCleanTheNamesAndTakeEffectOnReturn() {
        // The controller is kept so that the return from Settings can be played through the main
        // lifecycle later.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val app = main.get().open(0)
        assertTrue(app.findViewById<LinearLayout>(R.id.content_main).keepScreenOn)
        val settings = app.openScreen(R.id.action_settings, SettingsActivity::class.java)
        idle()
        // The Up arrow is shown and leads back to MainActivity, its parent in the manifest.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home))
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        val names = fragment.findPreference<EditTextPreference>("player_names")!!
        // This does what the preference dialog does: the change listener may refuse the value. The
        // stored "A\nB" shows it saved its own cleaned value.
        if (names.callChangeListener(" A \n\n B ")) names.text = " A \n\n B "
        fragment.findPreference<SwitchPreferenceCompat>("pref_keep_screen_on")!!.performClick()
        idle()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("A\nB", prefs.getString("player_names", null))
        assertFalse(prefs.getBoolean("pref_keep_screen_on", true))

        // Only when MainActivity comes back to the front does it take up the new favourites and
        // screen setting.
        main.pause().stop().restart().start().resume()
        idle()
        val spinner = WidgetHolder.favoriteSpinners[0]
        assertEquals(listOf("\u2605", "A", "B"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertFalse(app.findViewById<LinearLayout>(R.id.content_main).keepScreenOn)
    }

    @Test
    fun turningTheDeviceKeepsTheRummyGame() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val app = main.get().open(0)
        names("Anna", "Ben")
        app.menu(R.id.action_start_game)
        app.typeRound("0", "25")
        app.menu(R.id.action_add_row_normal)
        app.typeRound("7")

        // The same activity object is kept after the change, so it handles the rotation itself.
        // The "7" typed but not yet saved, the totals and the round all survive.
        RuntimeEnvironment.setQualifiers("+land")
        main.configurationChange(Configuration(app.resources.configuration))
        idle()
        assertSame(app, main.get())
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, app.resources.configuration.orientation)
        assertEquals(listOf("0", "25", "7"), listOf(cell(0, 0), cell(0, 1), cell(1, 0)).map { it.text.toString() })
        assertEquals(listOf("0", "25"), totals())
        assertEquals("Round 2", app.subtitle())
    }

    @Test
    fun compatResourcesGiveTheAppsColourAndDrawable() {
        val app = startApp()
        assertEquals(0xFF757575.toInt(), CompatResources.getColorStateList(app, R.color.colorHints).defaultColor)
        assertEquals(R.drawable.hand_rummy, shadowOf(CompatResources.getDrawable(app, R.drawable.hand_rummy)).createdFromResId)
    }
}
