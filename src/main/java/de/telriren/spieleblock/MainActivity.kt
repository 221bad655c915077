package de.telriren.spieleblock

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.listeners.WidgetHolder
import java.util.regex.Pattern

class MainActivity : AppCompatActivity() {

    companion object {
        const val NONE = 0
    }

    /**
     * Position 0 is a placeholder entry. Picking any other entry copies its text into the input
     * field with the same index. The spinner then goes back to 0, so the same entry can be picked
     * again, and that reset call is ignored here.
     */
    class SpinnerItemSelectListener(private val index: Int) : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(adapter: AdapterView<*>?) { }
        override fun onItemSelected(adapter: AdapterView<*>, view: View?, position: Int, id: Long) {
            val selected = adapter.getItemAtPosition(position).toString()
            if (position > 0) {
                WidgetHolder.inputFields[index].setText(selected)
                WidgetHolder.spinners[index].setSelection(0)
            }
        }
    }

    /**
     * Only resetAll clears the per-player input, spinner, score and total widgets. The rows and
     * grids are always cleared before the layout is rebuilt for index.
     */
    class ConfirmResetListener(private val resetAll: Boolean, private val index: Int, private val activity: MainActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            if (resetAll) {
                WidgetHolder.setInputFields(arrayOf())
                WidgetHolder.setSpinners(arrayOf())
                WidgetHolder.setScoreLabels(arrayOf())
                WidgetHolder.setTotalViews(arrayOf())
            }
            WidgetHolder.setRows(arrayOf())
            WidgetHolder.setSpinnerGrid(arrayOf())
            WidgetHolder.setPlayerSpinners(arrayOf())
            WidgetHolder.setLabelGrid(arrayOf())
            WidgetHolder.setDropdownGrid(arrayOf())

            WidgetHolder.currentIndex = index
            activity.setupGameLayout()
        }
    }

    class ScoreInputWatcher(private val input: EditText, private val activity: MainActivity) : TextWatcher {
        // Guards against re-entry while the text is rewritten below
        private var updating = false
        override fun afterTextChanged(text: Editable?) {}
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
            // Fields that are not focusable are never rewritten. The cleanup below turns "007"
            // into "7" and "-05" into "-5", while a lone "0" stays.
            if (!updating && input.isFocusable) {
                updating = true
                // Strip leading zeros, also after a minus sign
                input.setText(
                    Pattern.compile("^0+(?!$)")
                        .matcher(text)
                        .replaceFirst("")
                        .let { Pattern.compile("^-0+(?!$)").matcher(it).replaceFirst("-") }
                )
                // Only fields tagged 1 are range checked, from three characters on. The last typed
                // character is dropped to stay within -999..999, so 1000 becomes 100.
                if (text.length > 2 && input.tag == 1) {
                    if (text.toString().toInt() > 999) {
                        input.setText(text.subSequence(0, text.length - 1))
                        activity.showSnackbar(R.string.snackbar_scorelimit, 0, "")
                    }
                    if (text.toString().toInt() < -999) {
                        input.setText(text.subSequence(0, text.length - 1))
                        activity.showSnackbar(R.string.snackbar_scorelimitmin, 0, "")
                    }
                }
                // Replacing the text moves the cursor, so it is put back at the end.
                input.setSelection(input.text.length)
                updating = false
            }
        }
    }
}
