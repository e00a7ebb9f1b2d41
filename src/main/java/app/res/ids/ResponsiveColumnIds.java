/*
 * Holds named int constants for responsive UI column counts, grid columns and layout weights.
 * Values run from 2131361829 to 2131361837 and from 2131361895 to 2131361897. Some are set in the
 * static block, so they are not compile-time constants and are read at run time.
 */
package app.res.ids;

public final class ResponsiveColumnIds {
   /**
    * Blank finals like this one get their value in the static block.
    */
   public static final int inner_responsive_ui_column_12;
   public static final int inner_responsive_ui_column_2 = 2131361830;
   public static final int inner_responsive_ui_column_4;
   public static final int inner_responsive_ui_column_8;
   public static final int inner_responsive_ui_extend_hierarchy_parent_width_300;
   public static final int inner_responsive_ui_extend_hierarchy_parent_width_360;
   public static final int layout_grid_column_12 = 2131361835;
   public static final int layout_grid_column_4 = 2131361836;
   public static final int layout_grid_column_8 = 2131361837;
   public static final int responsive_ui_column_count;
   public static final int responsive_ui_extend_hierarchy_child_weight = 2131361896;
   public static final int responsive_ui_extend_hierarchy_parent_weight = 2131361897;

   static {
      // These sit between the literal constants, keeping 2131361829 to 2131361837 unbroken.
      inner_responsive_ui_column_12 = 2131361829;
      inner_responsive_ui_column_4 = 2131361831;
      inner_responsive_ui_column_8 = 2131361832;
      inner_responsive_ui_extend_hierarchy_parent_width_300 = 2131361833;
      inner_responsive_ui_extend_hierarchy_parent_width_360 = 2131361834;
      responsive_ui_column_count = 2131361895;
   }
}
