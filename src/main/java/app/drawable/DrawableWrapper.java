/*
 * A final subclass of BaseDrawableWrapper that adds no members of its own.
 */
package app.drawable;

public final class DrawableWrapper extends BaseDrawableWrapper {
}
