package app.privacy;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.oplus.audiomonitor.R;
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment;

import common.LazyValue;

import graphics.InsetValues;

import r8.Checks;

import util.TaskLogger;

import view.tags.InsetsListener;
import view.tags.InsetsSnapshot;

/**
 * Pads the root view by the system-bar insets, tints the bottom inset area with the card
 * background colour, and consumes the insets.
 */
public final class PrivacyInsetsListener implements InsetsListener {
    public final View rootView;
    public final FragmentActivity activity;

    public PrivacyInsetsListener(View rootView, FragmentActivity activity) {
        this.rootView = rootView;
        this.activity = activity;
    }

    @Override
    public final InsetsSnapshot onApplyWindowInsets(View view, InsetsSnapshot windowInsets) {


        LazyValue lazyValue = PrivacyPolicyInfoFragment.lazyValue;
        Checks.checkParameterNotNull(this.rootView, "$it");
        FragmentActivity host = this.activity;
        Checks.checkParameterNotNull(host, "$activity");
        Checks.checkParameterNotNull(view, "<anonymous parameter 0>");
        // Reading insets while ignoring visibility keeps the padding the same while the bars are
        // hidden.
        InsetValues systemBars = windowInsets.impl.getInsetsIgnoringVisibility(7);
        Checks.checkExpressionNotNull(systemBars, "insets.getInsetsIgnoring…Compat.Type.systemBars())");
        this.rootView.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        final int bottom = systemBars.bottom;
        TaskLogger.applyBottomInsetColor(bottom, host, R.color.coui_color_background_with_card);
        // Returning CONSUMED stops these insets from reaching child views, so they are not padded
        // twice.
        return InsetsSnapshot.CONSUMED;
    }
}
