package org.midatra.ui.sat.easing;

/**
 * Fast at first, slowing exponentially to the end.
 */
public class ExpoOut implements IEasing {

	public double ease(double time) {
		return time >= 1 ? 1 : 1 - Math.pow(2, -10 * time);
	}
}
