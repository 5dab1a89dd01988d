/*
 * Straight-line progression: each step adds the same increment to min, so step equal to steps
 * yields max.
 */
package org.midatra.gui.viewers.impl.gl.movements;

import org.midatra.gui.viewers.impl.gl.IMovement;

public class LinearMovement implements IMovement {
	float min;
	float max;
	float increment;
	int steps;

	public float getValue(int step) {
		return min + increment * step;
	}

	public void init(float min, float max, int steps) {
		this.min = min;
		this.max = max;
		this.steps = steps;
		
		// Float division, so zero steps gives an infinite or NaN increment rather than an
		// exception.
		this.increment = (max - min) / steps;
	}

	
	
}
