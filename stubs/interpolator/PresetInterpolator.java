// Stand-in for the maker's UI-kit preset easing curves: 0 standard, 1 decelerate (show),
// 2 accelerate (hide).
package interpolator;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class PresetInterpolator implements Interpolator {
    private final Interpolator curve;

    public PresetInterpolator(int preset) {
        switch (preset) {
            case 1:
                curve = new PathInterpolator(0f, 0f, 0.2f, 1f);
                break;
            case 2:
                curve = new PathInterpolator(0.4f, 0f, 1f, 1f);
                break;
            default:
                curve = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
                break;
        }
    }

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
