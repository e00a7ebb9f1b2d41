// Stand-in for material's custom end-icon delegate (package-private in the library): it hands the icon
// click to the listener it was given.
package textfield;

import android.view.View;

public class IconClickDelegate {
    public View.OnClickListener listener;
    public View icon;

    public void onIconClicked() {
        if (listener != null) {
            listener.onClick(icon);
        }
    }
}
