package org.midatra.ui.sat.easing;

/**
 * At the same speed from start to end.
 */
public class LinearInOut implements IEasing {

	public double ease(double time) {
		return time;
	}
}
