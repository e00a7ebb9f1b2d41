// Stand-in for the maker's animation drawable (held by com.oplus.anim.EffectiveAnimationView as
// field i): only its animator (field b) is used.
package com.oplus.anim;

import animator.EffectiveValueAnimator;

public class EffectiveAnimationDrawable {
    public final EffectiveValueAnimator b = new EffectiveValueAnimator();
}
