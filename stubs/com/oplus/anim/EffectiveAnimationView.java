// Stand-in for the maker's animation view (com.oplus.anim.EffectiveAnimationView): a plain
// placeholder image that keeps the asset name and the playing state; the animation asset itself
// is not drawn.
package com.oplus.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EffectiveAnimationView extends ImageView {
    public final EffectiveAnimationDrawable animationDrawable = new EffectiveAnimationDrawable();
    public String animationName;

    public EffectiveAnimationView(Context context) {
        super(context);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimation(String assetName) {
        animationName = assetName;
    }

    public void playAnimation() {
        animationDrawable.animator.running = true;
    }

    public void cancelAnimation() {
        animationDrawable.animator.running = false;
    }
}
