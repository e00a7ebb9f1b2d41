/*
 * Holds named int constants for layout grid gutters and margins and for responsive UI gutters and
 * margins. The values form two runs of consecutive numbers: 2131166572 to 2131166581, and
 * 2131167269 to 2131167281. Some fields get their values in the static block instead of at
 * declaration. Those are not compile-time constants, so code that uses them reads the field when
 * it runs instead of having the number inlined.
 */
package app.res.ids;

public final class LayoutGridIds {
   /**
    * A blank final, assigned in the static block below.
    */
   public static final int layout_grid_gutter;
   public static final int layout_grid_gutter_expanded;
   public static final int layout_grid_margin_compat_large;
   public static final int layout_grid_margin_compat_small;
   public static final int layout_grid_margin_expanded_large;
   public static final int layout_grid_margin_expanded_small;
   /**
    * Set here with a literal, so it is a compile-time constant that javac copies into each class
    * that uses it.
    */
   public static final int layout_grid_margin_large = 2131166578;
   public static final int layout_grid_margin_medium_large;
   public static final int layout_grid_margin_medium_small;
   public static final int layout_grid_margin_small = 2131166581;
   public static final int responsive_ui_extend_hierarchy_parent_width = 2131167269;
   public static final int responsive_ui_gutter = 2131167270;
   public static final int responsive_ui_gutter_half = 2131167271;
   public static final int responsive_ui_gutter_half_negative = 2131167272;
   public static final int responsive_ui_gutter_negative = 2131167273;
   public static final int responsive_ui_margin_large = 2131167274;
   public static final int responsive_ui_margin_large_half = 2131167275;
   public static final int responsive_ui_margin_negative = 2131167276;
   public static final int responsive_ui_margin_negative_half = 2131167277;
   public static final int responsive_ui_margin_small = 2131167278;
   public static final int responsive_ui_margin_small_half = 2131167279;
   public static final int responsive_ui_margin_small_negative = 2131167280;
   public static final int responsive_ui_margin_small_negative_half = 2131167281;

   static {
      // These fill the gaps around the two constants declared with literals, 2131166578 and
      // 2131166581, so the run from 2131166572 to 2131166581 is unbroken.
      layout_grid_gutter = 2131166572;
      layout_grid_gutter_expanded = 2131166573;
      layout_grid_margin_compat_large = 2131166574;
      layout_grid_margin_compat_small = 2131166575;
      layout_grid_margin_expanded_large = 2131166576;
      layout_grid_margin_expanded_small = 2131166577;
      layout_grid_margin_medium_large = 2131166579;
      layout_grid_margin_medium_small = 2131166580;
   }
}
