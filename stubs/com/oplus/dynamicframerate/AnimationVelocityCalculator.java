// Stand-in for the maker's frame-rate helper: follows an animated value and keeps its velocity
// (units per second), which the platform would use to pick a refresh rate.
package com.oplus.dynamicframerate;

public class AnimationVelocityCalculator {
    private float lastValue;
    private long lastTime = -1;
    public float velocity;

    public void update(float value, long playTime) {
        if (lastTime >= 0 && playTime > lastTime) {
            velocity = (value - lastValue) * 1000f / (playTime - lastTime);
        }
        lastValue = value;
        lastTime = playTime;
    }
}
