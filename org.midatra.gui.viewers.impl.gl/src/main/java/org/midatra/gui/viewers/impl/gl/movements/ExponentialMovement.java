/*
 * Ease-out curve: the value rises quickly at first, then slows, and reaches max at the final step.
 */
package org.midatra.gui.viewers.impl.gl.movements;

import org.midatra.gui.viewers.impl.gl.IMovement;

public class ExponentialMovement implements IMovement {
	float min;
	float max;
	float increment;
	int steps;

//f(x) = 1-e^-10x 
	public float getValue(int step) {
		float factor = 1 - (float) Math.exp( step * increment );
		// With steps 3500 and step 350, the factor is 1 - e^-1, about 0.632. The last step returns
		// max exactly, because 1 - e^-10 falls just short of it.
		if ( step != steps ){
			return min + max * factor;
		}else{
			return max;
		}
	}

	public void init(float min, float max, int steps) {
		this.min = min;
		this.max = max;
		this.steps = steps;
		
		this.increment = -10f / steps;
	}
	
}
