/*
 * Integer resource identifiers for the card view's attributes: background color, corner radius,
 * elevations, overlap, compat padding, style and content padding. They are held as compile-time
 * constants.
 */
package cardview;

public final class CardViewAttrs {
    /**
     * These are plain int ids. Changing a value makes every lookup that uses it resolve a
     * different attribute.
     */
    public static final int cardBackgroundColor = 2130968790;
    public static final int cardCornerRadius = 2130968791;
    public static final int cardElevation = 2130968792;
    public static final int cardMaxElevation = 2130968794;
    public static final int cardPreventCornerOverlap = 2130968795;
    public static final int cardUseCompatPadding = 2130968796;
    public static final int cardViewStyle = 2130968797;
    public static final int contentPadding = 2130968977;
    public static final int contentPaddingBottom = 2130968978;
    public static final int contentPaddingLeft = 2130968980;
    public static final int contentPaddingRight = 2130968981;
    public static final int contentPaddingTop = 2130968983;
}
