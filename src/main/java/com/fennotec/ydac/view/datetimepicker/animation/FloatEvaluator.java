package com.fennotec.ydac.view.datetimepicker.animation;

/**
 * This evaluator can be used to perform type interpolation between <code>float</code> values.
 */
public class FloatEvaluator implements TypeEvaluator<Number> {

    /**
     * This function returns the result of linearly interpolating the start and end values, with
     * <code>fraction</code> representing the proportion between them, computed as
     * fraction * (x1 - x0) + x0.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start float value.
     * @param endValue   The end float value.
     * @return A linear interpolation between the start and end values, given the
     * <code>fraction</code> parameter.
     */
    @Override
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        // Any Number subtype is accepted but narrowed to float, so large long or double values
        // lose precision.
        float startFloat = startValue.floatValue();
        // Fraction 0.25 from 10 to 20 gives 10 + 0.25 * 10 = 12.5. A fraction outside 0..1
        // extrapolates: 1.5 gives 25.
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }
}
