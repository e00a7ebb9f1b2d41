// Stand-in for the UI kit's snack bar (COUISnackBar): a bottom bar with a message and an optional action,
// put into the nearest suitable parent of the anchor and dismissed after its duration.
package com.coui.appcompat.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.oplus.audiomonitor.R;

public class COUISnackBar extends RelativeLayout {

    /** Status listener: onShown() when the bar is shown, onDismissed() when it is dismissed. */
    public interface OnStatusChangeListener {
        void onShown();

        void onDismissed();
    }

    private final RelativeLayout bar;
    private final TextView message;
    private final TextView action;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::dismiss;
    private int duration;
    private OnStatusChangeListener listener;
    private boolean dismissed;

    private COUISnackBar(Context context) {
        super(context);
        bar = new RelativeLayout(context);
        bar.setId(R.id.snack_bar);
        bar.setClickable(true);
        int pad = dp(16);
        bar.setPadding(pad, dp(12), pad, dp(12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#FF333333"));
        background.setCornerRadius(dp(12));
        bar.setBackground(background);
        bar.setElevation(dp(6));

        action = new TextView(context);
        action.setId(R.id.snack_bar_action);
        action.setTextColor(Color.parseColor("#FF4DA3FF"));
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        action.setPadding(dp(12), 0, 0, 0);
        action.setVisibility(GONE);
        RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionParams.addRule(ALIGN_PARENT_END);
        actionParams.addRule(CENTER_VERTICAL);
        bar.addView(action, actionParams);

        message = new TextView(context);
        message.setId(R.id.snack_bar_text);
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageParams.addRule(START_OF, action.getId());
        messageParams.addRule(CENTER_VERTICAL);
        bar.addView(message, messageParams);

        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        barParams.leftMargin = pad;
        barParams.rightMargin = pad;
        addView(bar, barParams);
        setVisibility(GONE);
    }

    /**
     * Makes a bar with the text, put at the bottom of the anchor's nearest suitable parent (a
     * CoordinatorLayout, the window content, or else the outermost FrameLayout on the way up).
     * It stays hidden until show(); a duration of 0 or less keeps it until dismiss().
     */
    public static COUISnackBar make(Context context, View anchor, String text, int duration, int marginBottom) {
        ViewGroup parent = findSuitableParent(anchor);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        COUISnackBar snackBar = new COUISnackBar(context);
        snackBar.message.setText(text);
        snackBar.duration = duration;
        ((RelativeLayout.LayoutParams) snackBar.bar.getLayoutParams()).bottomMargin = marginBottom;
        ViewGroup.LayoutParams params;
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams coordinatorParams = new CoordinatorLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            coordinatorParams.gravity = Gravity.BOTTOM;
            params = coordinatorParams;
        } else {
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        }
        parent.addView(snackBar, params);
        return snackBar;
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    /** Sets the action; a click runs the listener and then dismisses the bar. */
    public void setAction(String text, View.OnClickListener onClickListener) {
        action.setText(text);
        action.setVisibility(VISIBLE);
        action.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
            dismiss();
        });
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the bar and starts its timeout. */
    public void show() {
        if (dismissed) {
            return;
        }
        setVisibility(VISIBLE);
        bringToFront();
        if (listener != null) {
            listener.onShown();
        }
        if (duration > 0) {
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, duration);
        }
    }

    /** Dismisses the bar: it leaves its parent and the listener hears b(). Later calls do nothing. */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacks(timeout);
        setVisibility(GONE);
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (listener != null) {
            listener.onDismissed();
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
