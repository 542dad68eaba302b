package com.ixletra.virtualblackboardteacher.customclass;

import android.graphics.Point;

/**
 * One segment of a stroke: start and end points, the time it was drawn and its shape.
 */
public class PointCordinate {
	public Point ptStart, ptEnd;
	public int time, shape;

	public Point getPtStart() {
		return ptStart;
	}

	public Point getPtEnd() {
		return ptEnd;
	}

	public int getTime() {
		return time;
	}

	public int getShape() {
		return shape;
	}
}
