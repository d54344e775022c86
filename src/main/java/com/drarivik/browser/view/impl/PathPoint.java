/*
 * Holds one path target: its end coordinates and, for cubic segments, two control points. The kind
 * field tells BezierEvaluator which interpolation to use, and the fields are package-private so
 * the evaluator reads them directly.
 */
package com.drarivik.browser.view.impl;

public class PathPoint {

    public static final int LINE_TO = 1;
    public static final int BEZIER_CURVE = 2;

    float x;
    float y;

    /**
     * Set only by the cubic factory; on LINE_TO points they stay 0.
     */
    float controlX1, controlY1;
    float controlX2, controlY2;

    /**
     * Always LINE_TO or BEZIER_CURVE, fixed by which private constructor ran.
     */
    int kind;

    private PathPoint(int kind, float x, float y) {
        this.kind = kind;
        this.x = x;
        this.y = y;
    }

    public static PathPoint point(float x, float y) {
        // Reached in a straight line from the previous point.
        return new PathPoint(LINE_TO, x, y);
    }

    public static PathPoint cubic(float controlX1, float controlY1, float controlX2, float controlY2, float x,
            float y) {
        return new PathPoint(controlX1, controlY1, controlX2, controlY2, x, y);
    }

    private PathPoint(float controlX1, float controlY1, float controlX2, float controlY2, float x, float y) {
        this.controlX1 = controlX1;
        this.controlY1 = controlY1;
        this.controlX2 = controlX2;
        this.controlY2 = controlY2;
        this.x = x;
        this.y = y;
        this.kind = BEZIER_CURVE;
    }

}
