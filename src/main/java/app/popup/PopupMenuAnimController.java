/*
 * Drives a popup menu's spring animations on a 0 to 10000 scale: one spring fades and scales the
 * main menu in, and a second slides, clips and fades a sub menu open or closed while shrinking and
 * dimming the main menu behind it. addTo records the main menu as anchorView and builds the enter
 * spring. removeFrom builds the exit spring, finishes any running one, computes offsetY and stores
 * the sub menu as contentView. dismiss then runs the enter spring, update opens the sub menu and
 * setDimmed closes it, with every frame of the second spring routed through applyProgress; both
 * springs report their ends through MenuAnimListener.
 */
package app.popup;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.coui.appcompat.poplist.RoundFrameLayout;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.oplus.audiomonitor.R;

import numeric.Lerp;

public final class PopupMenuAnimController extends PopupLayoutBase {
    /**
     * Animated property of the exit spring: it reads subMenuProgress and passes each new value to
     * applyProgress, so every frame redraws the clip, the offset, the alphas and the main menu
     * scale.
     */
    public static final FloatPropertyCompat subMenuTransition = new FloatPropertyCompat("subMenuTransition") {
        @Override
        public float getValue(Object obj) {
            return ((PopupMenuAnimController) obj).subMenuProgress;
        }

        @Override
        public void setValue(Object obj, float value) {
            ((PopupMenuAnimController) obj).applyProgress(value);
        }
    };
    /**
     * Animated property of the enter spring: the 0 to 10000 value becomes one fraction used for
     * both alpha and scale, so 5000 gives alpha 0.5 and scale 0.5 on the main menu.
     */
    public static final FloatPropertyCompat mainMenuTransition = new FloatPropertyCompat("mainMenuTransition") {
        @Override
        public float getValue(Object obj) {
            return ((PopupMenuAnimController) obj).mainMenuProgress;
        }

        @Override
        public void setValue(Object obj, float value) {
            PopupMenuAnimController animController = (PopupMenuAnimController) obj;
            animController.mainMenuProgress = value;
            float progress = animController.mainMenuProgress / 10000.0f;
            float alpha = 0.0f + (1.0f * progress);
            if (animController.anchorView != null) {
                // The view is shown before alpha and scale are applied.
                if (animController.anchorView.getVisibility() != View.VISIBLE) {
                    animController.anchorView.setVisibility(View.VISIBLE);
                }
                animController.anchorView.setAlpha(alpha);
                animController.anchorView.setScaleX(alpha);
                animController.anchorView.setScaleY(alpha);
                return;
            }
            Log.w("PopupMenuAnimCtrl-S", "No main menu root view! Skip animation update");
        }
    };
    public SpringAnimation enterAnimator;
    public SpringAnimation exitAnimator;
    /**
     * Type 0 moves accessibility focus when the enter spring ends; type 1 reports sub menu open or
     * closed when the exit spring ends.
     */
    public final MenuAnimListener enterListener = new MenuAnimListener(this, 0);
    public final MenuAnimListener exitListener = new MenuAnimListener(this, 1);

    // Exit animator info
    public int offsetY;
    /**
     * Both progress values run from 0 to 10000 and are divided by 10000 wherever they become a
     * fraction.
     */
    public float mainMenuProgress = 0.0f;
    public float subMenuProgress = 0.0f;
    public int verticalInset;  // Content clip inset at vertical direction
    public float subMenuAlphaStart;    // Main menu header alpha when sub menu is fully shown

    public float scaleX;
    public float scaleY;
    public int animHeight;     // Clip height used when sub menu is fully closed

    /**
     * Pixel sizes read once from dimension resources at construction.
     */
    public final int minGapToTop;
    public final int paddingVertical;

    public PopupMenuAnimController(Context context) {
        minGapToTop = context.getResources().getDimensionPixelOffset(R.dimen.coui_popup_list_window_min_gap_to_top);
        paddingVertical = context.getResources().getDimensionPixelOffset(R.dimen.coui_popup_list_padding_vertical);
    }

    public int subMenuHeight; // Full sub menu height

    @Override
    public final void prepare() {
        if (contentView instanceof RoundFrameLayout) {
            // Clear the clip inset and set timing to 1 for initial layout
            contentView.setTranslationY(0);
            RoundFrameLayout frame = (RoundFrameLayout) contentView;
            frame.b.setEmpty();
            frame.f = 1.0f;
            contentView.invalidateOutline();
        }
    }

    @Override
    public final void addTo(ViewGroup parent) {
        anchorView = parent;

        // The spring is built once and reused; later calls only replace anchorView.
        if (enterAnimator == null) {
            // Initialize damping and stiffness
            SpringForce spring = new SpringForce();
            spring.setDampingRatio(0.2f);
            spring.setStiffness(0.3f);
            enterAnimator = new SpringAnimation(this, mainMenuTransition);
            enterAnimator.setSpring(spring);
            enterAnimator.addEndListener(enterListener);
        }
    }

    @Override
    public final void removeFrom(ViewGroup parent) {
        // Created lazily here, so removeFrom must run before update or setDimmed, which use
        // exitAnimator without a null check.
        if (exitAnimator == null) {
            // Initialize damping and stiffness
            SpringForce spring = new SpringForce();
            spring.setDampingRatio(0.0f);
            spring.setStiffness(0.35f);
            exitAnimator = new SpringAnimation(this, subMenuTransition);
            exitAnimator.setSpring(spring);
            exitAnimator.addEndListener(exitListener);
        }

        // parent == contentView compares against the previous sub menu, because contentView is
        // replaced only at the end of this method. A cancel stops the spring where it stands, and
        // its end listener then reports canceled and clears the window's animating flag; skipToEnd
        // lets the spring finish at its target instead.
        if (exitAnimator.isRunning() && exitAnimator.canSkipToEnd()) {
            // Finish the running exit animation
            if (parent == contentView) {
                // Same sub menu: cancel in place.
                exitAnimator.cancel();
            } else {
                // Another sub menu: jump to the end.
                exitAnimator.skipToEnd();
            }
        }

        // Offset of the selected item from the top of the sub menu.
        int mainTop = layoutParams.selectedItemRect.top - layoutParams.subMenuRect.top;
        // Example: a selected item top of 400 and a sub menu top of 300 give 100, and subtracting
        // a vertical padding of 8 gives an offsetY of 92, the distance applyProgress shifts the
        // sub menu down at progress 0.
        offsetY = mainTop;
        if (!layoutParams.noPadding) {
            offsetY = mainTop - paddingVertical;
        }

        // Update content view to this parent
        contentView = parent;
    }

    @Override
    public final void dismiss() {
        // Starts the main menu enter animation, which needs the enterAnimator created by addTo.
        if (anchorView != null) {
            // Set the alpha to 0 at the beginning of enter animation
            mainMenuProgress = 0.0f;
            // Translation is cleared. The horizontal pivot is the anchor center measured from the
            // menu's left edge, clamped to the menu width, so an anchor center of 50 with a menu
            // left of 100 gives -50, which is clamped to 0.
            anchorView.setTranslationY(0.0f);

            // Set pivot point in horizontal direction related to the center of the touched x.
            anchorView.setPivotX(Math.min(Math.max(layoutParams.anchorRect.centerX() - layoutParams.mainMenuRect.left, 0),
                                          layoutParams.mainMenuRect.width()));

            // Set pivot point in vertical direction related to the anchor list item
            if (layoutParams.mainMenuRect.centerY() <= layoutParams.anchorRect.centerY()) {
                // When the menu's center is at or above the anchor's center, the pivot sits at the
                // bottom edge, so the menu grows from the edge nearest the anchor.
                anchorView.setPivotY(layoutParams.mainMenuRect.height());
            } else {
                anchorView.setPivotY(0);
            }

            if (listener != null) {
                PopupMenuPanel.Listener panelListener = ((PopupMenuPanel.AnimCallback) listener).panel.listener;
            }

            // mainMenuProgress was reset to 0 just above, so this spring starts from alpha and
            // scale 0 and heads to 10000.
            enterAnimator.setStartValue(mainMenuProgress);
            enterAnimator.animateToFinalPosition(10000);
        } else {
            Log.w("PopupMenuAnimCtrl-S", "No main menu root view! Set a main menu view before starting animation!");
        }
    }

    @Override
    public final void update() {
        if (anchorView == null) {
            Log.e("PopupMenuAnimCtrl-S", "No main menu view! Add a main menu view before showing sub menu!");
            return;
        }

        // Opening the sub menu needs both the main menu in anchorView and the sub menu in
        // contentView.
        if (contentView != null) {
            subMenuAlphaStart = 0.3f;

            // Update scale parameter
            scaleX = (float) layoutParams.scaledMenuRect.width() / layoutParams.mainMenuRect.width();
            // Uniform scale comes from the width ratio: a scaled rect 240 wide over a main menu
            // 300 wide gives 0.8 on both axes, reached at full progress in applyProgress.
            scaleY = scaleX;

            // Move pivot point horizontally
            if (layoutParams.mainMenuRect.left == layoutParams.scaledMenuRect.left) {
                // Move to left edge
                anchorView.setPivotX(0);
            } else if (layoutParams.mainMenuRect.right == layoutParams.scaledMenuRect.right) {
                // Move to right edge
                anchorView.setPivotX(anchorView.getWidth());
            } else {
                // Keep center
                anchorView.setPivotX(anchorView.getWidth() / 2.0f);
            }
            // A vertical pivot at the top makes the main menu shrink toward its top edge.
            anchorView.setPivotY(0);

            if (listener != null) {
                ((PopupMenuPanel.AnimCallback) listener).onEnterStart();
            }

            // Update exit animation data
            verticalInset = paddingVertical * 2;

            // Example: an item 56 high with a padding of 8 gives a verticalInset of 16 and an
            // animHeight of 40, values that applyProgress later reads to size the clip.
            animHeight = layoutParams.selectedItemRect.height() - verticalInset;
            subMenuHeight = layoutParams.subMenuRect.height();

            // Update inset parameters and the outline
            if ( contentView instanceof RoundFrameLayout) {
                RoundFrameLayout frame = (RoundFrameLayout) contentView;
                frame.f = 1.0f;
                Rect clip = frame.b;
                // The starting rect has its top at verticalInset, its bottom at animHeight and the
                // full sub menu width, and the background gets the same bounds.
                clip.set(0, verticalInset, layoutParams.subMenuRect.width(), animHeight);
                if (frame.getBackground() != null) {
                    frame.getBackground().setBounds(clip);
                }
                frame.invalidateOutline();
            }

            // The spring continues from the current progress, so reopening during a close picks up
            // part way toward 10000, and the end listener then reports onEnterEnd.
            exitAnimator.setStartValue(subMenuProgress);
            exitAnimator.animateToFinalPosition(10000);
        } else {
            Log.w("PopupMenuAnimCtrl-S", "No sub menu root view! Set a sub menu view before starting animation!");
        }
    }

    @Override
    public final void setDimmed(boolean enabled) {
        // A running close is only logged; the call below retargets the same spring rather than
        // stopping it.
        if (exitAnimator.isRunning()) {
            // Exit animation is still running.
            Log.w("PopupMenuAnimCtrl-S", "Sub menu is exiting!");
        }

        if (contentView != null) {
            if (listener != null) {
                ((PopupMenuPanel.AnimCallback) listener).onExitStart();
            }

            exitAnimator.setStartValue(subMenuProgress);
            exitAnimator.animateToFinalPosition(0);
            // With enabled false the close jumps straight to 0 instead of animating, and the end
            // listener then reports onExitEnd.
            if (!enabled && exitAnimator.canSkipToEnd()) {
                exitAnimator.skipToEnd();
            }
        } else {
            Log.w("PopupMenuAnimCtrl-S", "No sub menu root view! Set a sub menu view before starting animation!");
        }
    }

    @Override
    public final void reset() {
        // Both springs are cancelled before progress is forced to 0, so no pending frame
        // overwrites the reset layout.
        if (enterAnimator != null) {
            enterAnimator.cancel();
        }
        if (exitAnimator != null) {
            exitAnimator.cancel();
        }

        applyProgress(0.0f);
    }

    public final void applyProgress(float progress) {
        // timing is progress as a 0 to 1 fraction, and dy moves from offsetY at 0 to 0 at 1, so an
        // offsetY of 92 at progress 5000 gives 46.
        subMenuProgress = progress;

        float timing = progress / 10000;
        int dy = Math.round((0 - offsetY) * timing + offsetY);

        if (contentView instanceof RoundFrameLayout) {
            // The timing is used to calculate ratio to interpolate clip inset
            ((RoundFrameLayout) contentView).setTranslationY(dy);

            // The rect's bottom is the Lerp.lerp height result plus the top inset, so the rect's
            // height equals that result.
            int inset = (int) Lerp.lerp(0, verticalInset, timing, verticalInset);
            int clipHeight = (int) Lerp.lerp(subMenuHeight, animHeight, timing, animHeight);
            clipHeight += inset;

            RoundFrameLayout frame = (RoundFrameLayout) contentView;
            // Field f gets the fraction and the background bounds follow the rect before the
            // outline is rebuilt.
            frame.f = timing;
            Rect clip = frame.b;
            clip.set(0, inset, layoutParams.subMenuRect.width(), clipHeight);
            if (frame.getBackground() != null) {
                frame.getBackground().setBounds(clip);
            }
            frame.invalidateOutline();

            // Show the rest of items with alpha
            View menu = ((ViewGroup) contentView).getChildAt(0);
            // The loop starts at 1, so the first row keeps its alpha; at index childCount
            // getChildAt returns null and the check skips it.
            if (menu instanceof ListView) {
                for (int i = 1; i <= ((ListView) menu).getChildCount(); i++) {
                    View item =  ((ListView) menu).getChildAt(i);
                    if (item != null) {
                        item.setAlpha(timing);
                    }
                }
            }
        }

        // Update the first item in main menu
        if (anchorView instanceof ViewGroup) {
            // The main menu's first child fades from 1 toward subMenuAlphaStart, so with 0.3 a
            // timing of 0.5 gives 0.65.
            View anchorHeader = ((ViewGroup) anchorView).getChildAt(0);
            anchorHeader.setAlpha(1.0f + ((subMenuAlphaStart - 1.0f) * timing));
        }

        // Main menu scale runs from 1 to scaleX, so a scaleX of 0.8 at half progress gives 0.9.
        anchorView.setScaleX(1.0f + ((scaleX - 1.0f) * timing));
        anchorView.setScaleY(1.0f + ((scaleY - 1.0f) * timing));
        if (!layoutParams.subMenuRect.isEmpty()) {
            // When the sub menu top lies less than minGapToTop below the main menu top, the main
            // menu translation is computed by Lerp.lerp from that shortfall and timing.
            if (layoutParams.mainMenuRect.top + minGapToTop > layoutParams.subMenuRect.top) {
                float translationY =
                        Lerp.lerp(layoutParams.subMenuRect.top - minGapToTop - layoutParams.mainMenuRect.top, 0, timing, 0);
                anchorView.setTranslationY((int) translationY);
            } else {
                // Otherwise selectedTop is the sub menu top after this frame's dy shift, and a
                // negative translation moves the main menu up so its top plus minGapToTop lines up
                // with selectedTop.
                int selectedTop = layoutParams.subMenuRect.top + dy;
                if (layoutParams.mainMenuRect.top + minGapToTop > selectedTop) {
                    anchorView.setTranslationY(selectedTop - (layoutParams.mainMenuRect.top + minGapToTop));
                } else {
                    anchorView.setTranslationY(0.0f);
                }
            }
        } else {
            // With an empty sub menu rect the main menu gets no vertical shift.
            anchorView.setTranslationY(0.0f);
        }
    }
}
