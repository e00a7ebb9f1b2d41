/*
 * Runs as a Runnable that builds a COUISnackBar anchored to the recorder FrameLayout, wires its
 * action button to the given callback and its status changes to a listener bound to the
 * controller, and then shows it. The shown bar is stored on the controller so code holding the
 * controller can reach it. The bar's inner snack_bar view then gets a top margin and an elevation
 * from dimension resources.
 */
package app.config;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.coui.appcompat.snackbar.COUISnackBar;
import com.oplus.audiomonitor.R;

import app.audio.util.AudioLog;
import app.popup.ActionClickListener;

public final class SnackBarShower implements Runnable {
    public final FrameLayout recorderView;
    public final RecorderSnackBarController snackBarHost;
    public final String content;
    public final String actionText;
    public final RecorderSnackBarController.SnackBarCallback callback;

    public SnackBarShower(FrameLayout recorderView, RecorderSnackBarController snackBarHost, String content, String actionText, FloatingViewDismissCallback callback) {
        this.recorderView = recorderView;
        this.snackBarHost = snackBarHost;
        this.content = content;
        this.actionText = actionText;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Both measured sizes read 0 if the recorder view has not been measured yet.
        AudioLog.debug("RecorderSnackBar", "show width:" + recorderView.getMeasuredWidth() + " height:" + recorderView.getMeasuredHeight());
        Context context = snackBarHost.context;
        // The last argument is the dp26 pixel offset, the same dimension later applied as the
        // view's top margin; the context comes from the controller.
        COUISnackBar bar = COUISnackBar.make(
                context,
                recorderView,
                content,
                3000,
                context.getResources().getDimensionPixelOffset(R.dimen.dp26));

        // Set the action button text and click listener
        bar.setAction(actionText, new ActionClickListener(7, callback));

        // Listen for status changes of the bar
        bar.setOnStatusChangeListener(new SnackBarDismissListener(snackBarHost));

        // Show the snackbar
        bar.show();

        // Assigned only after show(), so the controller's reference is set to a bar that has
        // already been shown.
        snackBarHost.snackBar = bar;

        // Adjust margin and elevation of the snack_bar view
        View view = bar.findViewById(R.id.snack_bar);
        // The margin is applied only when the snack_bar view exists and its layout params are
        // RelativeLayout params; any other case leaves the margin untouched.
        RelativeLayout.LayoutParams params = null;
        ViewGroup.LayoutParams layoutParams;
        if (view != null) {
            layoutParams = view.getLayoutParams();
        } else {
            layoutParams = null;
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            params = (RelativeLayout.LayoutParams) layoutParams;
        }
        if (params != null) {
            params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp26);
        }
        // Elevation uses the dp16 dimension, converted to whole pixels by getDimensionPixelOffset.
        if (view != null) {
            view.setElevation(context.getResources().getDimensionPixelOffset(R.dimen.dp16));
        }
    }
}
