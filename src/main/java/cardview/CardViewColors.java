/*
 * Integer color resource ids for card backgrounds in the dark and light variants and for the
 * shadow start and end colors.
 */
package cardview;

public final class CardViewColors {
    public static final int cardview_dark_background = 2131099820;
    public static final int cardview_light_background = 2131099821;
    public static final int cardview_shadow_end_color = 2131099822;
    public static final int cardview_shadow_start_color = 2131099823;
}
