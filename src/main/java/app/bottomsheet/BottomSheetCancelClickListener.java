package app.bottomsheet;

import android.content.res.TypedArray;
import android.view.View;

public final class BottomSheetCancelClickListener implements View.OnClickListener {
    public final com.google.android.material.bottomsheet.b_2 bottomSheetDialog;

    public BottomSheetCancelClickListener(com.google.android.material.bottomsheet.b_2 bottomSheetDialog) {
        this.bottomSheetDialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        com.google.android.material.bottomsheet.b_2 dialog = this.bottomSheetDialog;
        // Clicks are ignored while the dialog is hidden.
        if (dialog.j && dialog.isShowing()) {
            // The windowCloseOnTouchOutside theme attribute is read once and cached in k, with l
            // marking the cache as filled. It defaults to true.
            if (!dialog.l) {
                TypedArray obtainStyledAttributes = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                dialog.k = obtainStyledAttributes.getBoolean(0, true);
                obtainStyledAttributes.recycle();
                dialog.l = true;
            }
            if (dialog.k) {
                dialog.cancel();
            }
        }
    }
}
