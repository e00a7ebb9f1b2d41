// Stand-in for the maker's animation-view animator (animator.EffectiveValueAnimator): keeps the
// playing state and the repeat count; a repeat count of 0 ends a running loop.
package animator;

public class EffectiveValueAnimator {
    public boolean running;
    public int repeatCount;

    public void setRepeatCount(int count) {
        repeatCount = count;
        if (count == 0) {
            running = false;
        }
    }
}
