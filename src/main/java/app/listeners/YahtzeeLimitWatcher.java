package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;

import de.telriren.spieleblock.MainActivity;
import de.telriren.spieleblock.R;

/**
 * limits the yahtzee editviews to their individual limit: [5,10,15,20,25,30], a 0 is shown as X
 */
public final class YahtzeeLimitWatcher implements TextWatcher {
    /**
     * the watched field
     */
    public final EditText field;
    /**
     * the index / row to get the value, max value
     */
    public final int rowIndex;
    /**
     * the currently responsible activity
     */
    public final MainActivity activity;
    /**
     * guards against re-entry while the text is rewritten
     */
    public boolean editing;
    /**
     * the methods responsible for the yahtzee limit watchers
     * @param field the field to watch
     * @param rowIndex the id/rowIndex to get the expected value
     * @param activity currently responsible activity
     */
    public YahtzeeLimitWatcher(final EditText field, final int rowIndex,
                               final MainActivity activity) {
        this.field = field;
        this.rowIndex = rowIndex;
        this.activity = activity;
    }
    /**
     * @param s the previous text
     * @param start start of the changes
     * @param count number of characters to be replaced
     * @param after length of the new text
     */
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                  final int after) {
        //noaction
    }
    /**
     * strips leading zeros from the entered text
     * @param s the changed text
     * @param start start of the changes
     * @param before number of replaced characters
     * @param count length of the new text
     */
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
                              final int count) {

        // The flag stops the setText below from re-entering this method; fields that are not
        // focusable are left as they are.
        if(!editing && field.isFocusable()) {
            editing = true;
            // Removes leading zeros but keeps a lone zero, e.g. "007" becomes "7" and "00" becomes
            // "0".
            field.setText(s.toString().replaceFirst("^0+(?!$)", ""));
            // setText moves the cursor, so it is put back at the end for further typing.
            field.setSelection(field.getText().length());
            editing = false;
        }

    }
    /**
     * @param s the editable text
     */
    @Override
    public void afterTextChanged(final Editable s) {
        // A lone 0 is shown as X; this setText re-runs the watcher, which then finds X and skips
        // the limit check.
        if(s.toString().equals("0")) {
            field.setText("X");
        } else {
            // When X and a digit share the field, only the digit is kept, e.g. "X3" and "3X" both
            // become "3"; only the first two characters are examined.
            if(s.length() > 1) {
                if(s.subSequence(0, 1).toString().equals("X")) {
                    field.setText(s.subSequence(1, 2).toString());
                }
                if(s.subSequence(1, 2).toString().equals("X")) {
                    field.setText(s.subSequence(0, 1).toString());
                }
            }
        }
        // The field is read again because the steps above may have replaced its text.
        final String snapshot = field.getText().toString();
        if(field.getText().length() > 0 && !snapshot.equals("X")) {
            final double num;
            // Read as a double, so a pasted number too long for an int is still capped below; text
            // that is no number makes parseDouble throw NumberFormatException here.
            num = Double.parseDouble(snapshot);
            // Rows 1 to 6 cap the value at five times the row, e.g. row 4 allows up to 20; any
            // other row has no cap.
            switch (rowIndex) {
                case 1:
                    if (num > 5) {
                        // Clamping re-runs the watcher on the capped value, which is in range and
                        // shows no second snackbar.
                        field.setText("5");
                        activity.showSnackbar(R.string.snackbar_yahtzee_limit, Snackbar.LENGTH_LONG, "5");
                    }
                    break;
                case 2:
                    if (num > 10) {
                        field.setText("10");
                        activity.showSnackbar(R.string.snackbar_yahtzee_limit, Snackbar.LENGTH_LONG, "10");
                    }
                    break;
                case 3:
                    if (num > 15) {
                        field.setText("15");
                        activity.showSnackbar(R.string.snackbar_yahtzee_limit, Snackbar.LENGTH_LONG, "15");
                    }
                    break;
                case 4:
                    if (num > 20) {
                        field.setText("20");
                        activity.showSnackbar(R.string.snackbar_yahtzee_limit, Snackbar.LENGTH_LONG, "20");
                    }
                    break;
                case 5:
                    if (num > 25) {
                        field.setText("25");
                        activity.showSnackbar(R.string.snackbar_yahtzee_limit, Snackbar.LENGTH_LONG, "25");
                    }
                    break;
                case 6:
                    if (num > 30) {
                        field.setText("30");
                        activity.showSnackbar(R.string.snackbar_yahtzee_limit, Snackbar.LENGTH_LONG, "30");
                    }
                    break;
                default:
                    break;
            }
        }

        // Recalculates after every change, including X and capped values; nested setText calls can
        // make this run more than once per edit.
        activity.calculateYahtzee(field.getId());
    }
}
