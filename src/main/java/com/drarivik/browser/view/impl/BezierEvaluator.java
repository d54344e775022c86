/*
 * Computes animation positions along a path made of PathPoint segments. Each step interpolates
 * from one PathPoint to the next, and the target point's kind picks the method: a cubic Bezier, a
 * straight line, or a jump to the target.
 */
package com.drarivik.browser.view.impl;

import android.animation.TypeEvaluator;

public class BezierEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (PathPoint) startValue, (PathPoint) endValue);
    }

    public PathPoint interpolate(float t, PathPoint from, PathPoint to) {

        float x;
        float y;

        // The start anchor comes from "from", while "to" carries both control points and the end.
        // At t = 0.5, x is 0.125*from.x + 0.375*controlX1 + 0.375*controlX2 + 0.125*to.x.
        if (to.kind == PathPoint.BEZIER_CURVE) {
            float oneMinusT = 1.0f - t;
            x = oneMinusT * oneMinusT * oneMinusT * from.x + 3 * oneMinusT * oneMinusT * t
                    * to.controlX1 + 3 * oneMinusT * t * t * to.controlX2 + t * t * t * to.x;
            y = oneMinusT * oneMinusT * oneMinusT * from.y + 3 * oneMinusT * oneMinusT * t
                    * to.controlY1 + 3 * oneMinusT * t * t * to.controlY2 + t * t * t * to.y;
        } else {
            if (to.kind == PathPoint.LINE_TO) {
                x = from.x + (to.x - from.x) * t;
                y = from.y + (to.y - from.y) * t;
            } else {
                x = to.x;
                y = to.y;
            }
        }

        // The result always has LINE_TO kind, whichever branch produced it.
        return PathPoint.point(x, y);
    }
}
