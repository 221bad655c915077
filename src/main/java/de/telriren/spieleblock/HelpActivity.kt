/*
 * Turns the help string into styled HTML and shows it in a text view that uses an icon font asset.
 * Before parsing, bracketed placeholders in the help string are replaced by HTML character
 * references. The toolbar gets a FinishClickListener.
 */
package de.telriren.spieleblock

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.listeners.FinishClickListener

class HelpActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        var helpText: Spanned

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        val helpTextView = findViewById<TextView>(R.id.help_text)
        // The asset typeface is set on the whole view, and this is what makes the character
        // references inserted below render as icons. Text and font must therefore share this one
        // view.
        helpTextView.typeface = Typeface.createFromAsset(applicationContext.assets, "icons.ttf")
        // Placeholders in the help text become glyphs of the icon font
        val helpHtml = getString(R.string.help)
            .replace("[score]", "&#x00a1;")
            .replace("[double_score]", "&nbsp;&#x00a2;&nbsp;")
            .replace("[start_game]", "&nbsp;&#x00a3;&nbsp;")
            .replace("[finish_game]", "&nbsp;&#x00a4;&nbsp;")
            .replace("[add_player]", "&nbsp;&#x00a5;&nbsp;")
            .replace("[remove_player]", "&nbsp;&#x00a6;&nbsp;")
            .replace("[restart_game]", "&nbsp;&#x00a7;&nbsp;")
            .replace("[yo_ho_ho]", "&nbsp;&#x00a8;&nbsp;")

        // The two-argument fromHtml exists only from API 24 (N). Older devices fall back to the
        // one-argument overload.
        helpText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(helpHtml, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(helpHtml)
        }

        helpTextView.text = helpText

        findViewById<Toolbar>(R.id.toolbar_help).setOnClickListener( FinishClickListener(this) )
    }
}
