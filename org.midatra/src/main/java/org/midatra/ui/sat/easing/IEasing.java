package org.midatra.ui.sat.easing;

/**
 * How an animation moves: the part done (0 to 1) at a part of its time (0 to 1).
 */
public interface IEasing {

	public double ease(double time);
}
