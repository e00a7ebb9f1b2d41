/*
 * Integer style resource ids for the base card view style and its plain, dark and light variants.
 */
package cardview;

public final class CardViewStyles {
    public static final int Base_CardView = 2131886137;
    public static final int CardView = 2131886577;
    public static final int CardView_Dark = 2131886578;
    public static final int CardView_Light = 2131886579;
}
