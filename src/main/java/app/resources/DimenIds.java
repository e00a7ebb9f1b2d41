/*
 * Integer resource IDs for dimensions, one per field, for passing wherever a dimen resource ID is
 * expected, such as Resources.getDimensionPixelSize, which turns the ID into a pixel size for the
 * current screen. Most fields have constant initializers and can be copied into the classes that
 * use them. The three fastscroll fields are not copied this way.
 */
package app.resources;

/**
 * dimen
 */
public final class DimenIds
{
    /** fast scroll default thickness */
    public static final int fastscroll_default_thickness;
    /** fast scroll margin */
    public static final int fastscroll_margin;
    /** fast scroll minimum range */
    public static final int fastscroll_minimum_range;
    /** item touch helper max drag scroll per frame */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131166569;
    /** item touch helper swipe escape max velocity */
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131166570;
    /** item touch helper swipe escape velocity */
    public static final int item_touch_helper_swipe_escape_velocity = 2131166571;
    /** notification big circle margin */
    public static final int notification_big_circle_margin = 2131167210;
    public static final int notification_content_margin_start = 2131167211;

    /**
     * These compat and notification IDs have constant initializers like the ones above. Changing
     * one therefore only takes effect in a class that uses it once that class is built again.
     */
    public static final int compat_button_inset_horizontal_material = 2131165336;
    public static final int compat_button_inset_vertical_material = 2131165337;
    public static final int compat_button_padding_horizontal_material = 2131165338;
    public static final int compat_button_padding_vertical_material = 2131165339;
    public static final int compat_control_corner_material = 2131165340;
    public static final int compat_notification_large_icon_max_height = 2131165341;
    public static final int compat_notification_large_icon_max_width = 2131165342;
    public static final int notification_action_icon_size = 2131167208;
    public static final int notification_action_text_size = 2131167209;
    public static final int notification_large_icon_height = 2131167212;
    public static final int notification_large_icon_width = 2131167213;
    public static final int notification_main_column_padding_top = 2131167214;
    public static final int notification_media_narrow_margin = 2131167215;
    public static final int notification_right_icon_size = 2131167216;
    public static final int notification_right_side_padding_top = 2131167217;
    public static final int notification_small_icon_background_padding = 2131167218;
    public static final int notification_small_icon_size_as_large = 2131167219;
    public static final int notification_subtext_size = 2131167220;
    public static final int notification_top_pad = 2131167221;
    public static final int notification_top_pad_large_text = 2131167222;

    /**
     * Assigning these three fields here rather than in their declarations means they are not
     * constant variables. Every use reads the field when this class initializes, so a changed
     * value reaches callers without them being built again.
     */
    static
    {
        fastscroll_default_thickness = 2131166539;
        fastscroll_margin = 2131166540;
        fastscroll_minimum_range = 2131166541;
    }
}
