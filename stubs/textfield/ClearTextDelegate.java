// Stand-in for material's clear-text end-icon delegate (package-private in the library): the text field
// it clears and the redraw of its icon state.
package textfield;

import android.widget.EditText;

public class ClearTextDelegate {
    public EditText editText;

    public void refreshIconState() {
        editText.refreshDrawableState();
    }
}
