package app.anim;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class Interpolators {

    /**
     * Linearly interpolate between a and b with parameter t.
     */
    public static float lerp(float a, float b, float t) {
        // t is not clamped, so t outside 0..1 extrapolates past a or b.
        return a + t * (b - a);
    }

    /**
     * Map a value within a given range to another range.
     * @param min   the output range minimum
     * @param max   the output range maximum
     * @param start the input range start
     * @param end   the input range end
     * @param value the input range value to map to the output range
     * @return      the mapped value
     */
    public static float mapRange(float min, float max, float start, float end, float value) {
        // Values outside the input range are clamped to min or max instead of extrapolated.
        if (value < start) {
            return min;
        } else if (value > end) {
            return max;
        } else {
            // For example, mapping 5 from 0..10 onto 100..200 gives t = 0.5 and returns 150. If
            // start equals end, a value equal to both divides by zero.
            return lerp(min, max, (value - start) / (end - start));
        }
    }

    /**
     * Shared instances, so every animation that uses one of these gets the same object.
     */
    public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final TimeInterpolator FAST_OUT_SLOW_IN_INTERPOLATOR =
            new FastOutSlowInInterpolator();
    public static final TimeInterpolator FAST_OUT_LINEAR_IN_INTERPOLATOR =
            new FastOutLinearInInterpolator();
    public static final TimeInterpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR =
            new LinearOutSlowInInterpolator();
    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
}
