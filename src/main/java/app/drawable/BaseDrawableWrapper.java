package app.drawable;

/**
 * The base of {@link DrawableWrapper}; it adds nothing.
 */
public class BaseDrawableWrapper {
}
