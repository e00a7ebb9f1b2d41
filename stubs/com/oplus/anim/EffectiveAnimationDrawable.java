// Stand-in for the maker's animation drawable (held by com.oplus.anim.EffectiveAnimationView as
// field animationDrawable): only its animator is used.
package com.oplus.anim;

import animator.EffectiveValueAnimator;

public class EffectiveAnimationDrawable {
    public final EffectiveValueAnimator animator = new EffectiveValueAnimator();
}
