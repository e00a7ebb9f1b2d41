// Stand-in for material's password-toggle end-icon delegate (package-private in the library): the text
// field whose masking it toggles and the redraw of its icon state.
package textfield;

import android.widget.EditText;

public class PasswordToggleDelegate {
    public EditText textField;

    public void refreshIconState() {
        textField.refreshDrawableState();
    }
}
