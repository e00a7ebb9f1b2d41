/*
 * Integer resource IDs for attributes, one per field, for passing wherever Android expects an attr
 * resource ID. The code here does no computing; it only holds the values.
 */
package app.resources;

/**
 * attr
 */
public final class AttrIds
{
    public static final int alpha = 2130968628;
    public static final int fastScrollEnabled = 2130969820;
    public static final int fastScrollHorizontalThumbDrawable = 2130969821;
    public static final int fastScrollHorizontalTrackDrawable = 2130969822;
    public static final int fastScrollVerticalThumbDrawable = 2130969823;
    public static final int fastScrollVerticalTrackDrawable = 2130969824;
    public static final int font = 2130969864;
    public static final int fontProviderAuthority = 2130969866;
    public static final int fontProviderCerts = 2130969867;
    public static final int fontProviderFetchStrategy = 2130969868;
    public static final int fontProviderFetchTimeout = 2130969869;
    public static final int fontProviderPackage = 2130969870;
    public static final int fontProviderQuery = 2130969871;
    public static final int fontStyle = 2130969873;
    public static final int fontVariationSettings = 2130969874;
    public static final int fontWeight = 2130969875;
    public static final int layoutManager = 2130970044;
    /**
     * This field is assigned in the static block, so it is not a constant variable. Other classes
     * read it when this class initializes instead of having the value copied into them when they
     * are built.
     */
    public static final int recyclerViewStyle;
    public static final int reverseLayout = 2130970413;
    public static final int spanCount = 2130970491;
    public static final int stackFromEnd = 2130970508;
    public static final int ttcIndex = 2130970788;

    static
    {
        recyclerViewStyle = 2130970407;
    }
}
