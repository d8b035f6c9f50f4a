/*
 * Linearly interpolates between two points for property animations. One PointF is reused and
 * returned on every call, so callers must copy it before the next evaluate.
 */
package com.ixtafen.order.poly360.utils;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class PointFEvaluator implements TypeEvaluator<PointF> {
    final PointF result = new PointF();

    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        // For example, fraction 0.25 from (0,0) to (8,4) gives (2,1).
        float x = startValue.x + (fraction * (endValue.x - startValue.x));
        float y = startValue.y + (fraction * (endValue.y - startValue.y));
        result.set(x, y);
        return result;
    }
}
