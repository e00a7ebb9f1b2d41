// Stand-in for the maker's UI-kit panel metrics.
package panel.animation;

import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowInsets;

public final class PanelUtils {
    private PanelUtils() {
    }

    /** Height kept free above the panel: the coordinator's top margin. */
    public static int getReservedHeight(Context context, Configuration configuration) {
        return context.getResources().getDimensionPixelSize(com.oplus.audiomonitor.R.dimen.coui_bottom_sheet_margin_top_default);
    }

    /** A panel shown with an edge floats above the navigation bar; otherwise it sits on the bottom. */
    public static int getBottomMargin(Context context, Configuration configuration, WindowInsets insets, boolean isShowEdge) {
        if (!isShowEdge) {
            return 0;
        }
        int navigationBar = insets == null ? 0 : insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
        return navigationBar + context.getResources().getDimensionPixelSize(com.oplus.audiomonitor.R.dimen.color_margin_M11);
    }

    /** Large screens use the shorter timing. */
    public static boolean useAlternateTiming(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
