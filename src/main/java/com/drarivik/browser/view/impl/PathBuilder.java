/*
 * Collects PathPoints in call order, each one a straight or cubic segment from the previous point.
 * getPoints returns the live list itself, so later calls to lineTo or cubicTo also change the
 * collection a caller already holds.
 */
package com.drarivik.browser.view.impl;

import java.util.ArrayList;
import java.util.Collection;

public class PathBuilder {

    private ArrayList<PathPoint> points = new ArrayList<PathPoint>();

    public void lineTo(float x, float y) {
        points.add(PathPoint.point(x, y));
    }

    public void cubicTo(float controlX1, float controlY1, float controlX2, float controlY2,
            float x, float y) {
        points.add(PathPoint.cubic(controlX1, controlY1, controlX2, controlY2, x, y));
    }

    public Collection<PathPoint> getPoints() {
        return points;
    }
}
