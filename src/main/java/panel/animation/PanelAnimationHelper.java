package panel.animation;

/**
 * Class for helping panel animation.
 *
 */
public final class PanelAnimationHelper {

    /**
     * Kept here so the running animator and the fade flag persist between insets passes.
     */
    public final BottomPanelInsetsAnimator insetsAnimator = new BottomPanelInsetsAnimator();
}
