/*
 * Applies window insets to a privacy screen. It pads the root view by the system bar insets,
 * colors the bottom inset area through NavigationBarHelper with a card background color, and
 * consumes the insets.
 */
package app.privacy;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.oplus.audiomonitor.R;

import kotlin.jvm.internal.Intrinsics;

import util.NavigationBarHelper;

public final class PrivacyInsetsListener implements OnApplyWindowInsetsListener {
    public final View rootView;
    public final FragmentActivity activity;

    public PrivacyInsetsListener(View rootView, FragmentActivity activity) {
        this.rootView = rootView;
        this.activity = activity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Intrinsics.checkNotNullParameter(this.rootView, "$it");
        Intrinsics.checkNotNullParameter(this.activity, "$activity");
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
        // Ignoring visibility keeps the padding the same when the bars are hidden or shown.
        Insets systemBars = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(systemBars, "insets.getInsetsIgnoring…Compat.Type.systemBars())");
        // For insets of left 0, top 80, right 0 and bottom 48, the root gets exactly that padding,
        // so no content sits under the bars.
        this.rootView.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        NavigationBarHelper.applyBottomInsetColor(systemBars.bottom, this.activity, R.color.coui_color_background_with_card);
        // Returning CONSUMED means child views receive no insets, so only the root view is padded.
        return WindowInsetsCompat.CONSUMED;
    }
}
