/*
 * Puts the preference screen from root_preferences into the settings container and enables the up
 * arrow in the action bar. The fragment intercepts edits of the player_names list and rebuilds the
 * text line by line. If the result differs from the typed value, it stores the cleaned text itself
 * and recreates the activity instead of letting the typed change through.
 */
package de.telriren.spieleblock

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

class SettingsActivity : AppCompatActivity() {

    class PlayerNamesFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            findPreference<EditTextPreference>("player_names")?.setOnPreferenceChangeListener(
                object : Preference.OnPreferenceChangeListener {
                    override fun onPreferenceChange(pref: Preference, newValue: Any?): Boolean {
                        // Trim every name and drop blank lines
                        var cleanText = ""
                        for (line in newValue.toString().lines()) {
                            val name = line.trim()
                            if (name.isNotEmpty() && cleanText.isEmpty()) {
                                cleanText = name
                            } else if (name.isNotEmpty() && cleanText.isNotEmpty()) {
                                cleanText += "\n$name"
                            }
                        }
                        // Example: "Ann ", an empty line and " Bob" become "Ann\nBob". Returning
                        // false stops the preference from saving the raw value; the cleaned string
                        // is written directly, and recreate() rebuilds the screen from the stored
                        // text. Input that needed no cleaning returns true and is saved as typed.
                        if (cleanText != newValue.toString()) {
                            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                            val edit = prefs.edit()
                            edit.putString("player_names", cleanText)
                            edit.apply()
                            activity?.recreate()
                            return false
                        }
                        return true
                    }
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val fragment = PlayerNamesFragment()
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.settings, fragment)
        ft.commit()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
