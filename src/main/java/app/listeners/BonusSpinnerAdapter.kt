/*
 * Supplies the rows of a spinner's drop-down list. It is an ArrayAdapter over the given strings in
 * which every position stays selectable. Position 0 is painted in hint colours and every other
 * position in the regular bonus colours.
 */
package app.listeners

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat.getColor
import de.telriren.spieleblock.MainActivity
import de.telriren.spieleblock.R

class BonusSpinnerAdapter(activity: MainActivity, spinnerArray: ArrayList<String>)
    : ArrayAdapter<CharSequence>(activity, R.layout.spinner_bonus_item, spinnerArray) {
    /**
     * Position 0 stays enabled, so the hint row can be chosen from the list. MainActivity also
     * resets bonus spinners to position 0 with setSelection(0).
     */
    override fun isEnabled(position: Int): Boolean = true
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast requires the drop-down layout that the caller sets to be a single TextView.
        val view = super.getDropDownView(position, convertView, parent) as TextView
        // The first entry is a hint and is styled differently
        if (position == 0) {
            view.setTextColor(getColor(context, R.color.colorHints))
            view.setBackgroundColor(getColor(context, R.color.colorBonusHintBackground))
        } else {
            view.setTextColor(getColor(context, R.color.colorBonusText))
            view.setBackgroundColor(getColor(context, R.color.colorBonusBackground))
        }
        return view
    }
}
