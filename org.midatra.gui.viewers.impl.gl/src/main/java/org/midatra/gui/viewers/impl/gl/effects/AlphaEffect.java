/*
 * Fades an object from the alpha it has at construction toward a target alpha, taking eased
 * progress from the movement, which is set to run from 0 to 1 over the effect's length.
 */
package org.midatra.gui.viewers.impl.gl.effects;

import org.midatra.gui.viewers.impl.gl.IGLObject;
import org.midatra.gui.viewers.impl.gl.IMovement;

public class AlphaEffect extends AbstractGLEffect {
	boolean done = false;
	
	float stepAlpha;
	float srcAlpha;
	
	IGLObject object = null;
	IMovement movement = null;

	public AlphaEffect(IGLObject object, float tAlpha, int length, IMovement movement) {
		super(length);
		this.object = object;
		this.movement = movement;
		
		srcAlpha = object.getAlpha();
		
		this.movement.init(0, 1, length);
		
		stepAlpha = tAlpha - srcAlpha;
	}
	
	public void doEffect() {
		super.doEffect();
		
		float value = movement.getValue((int) currentTime);
		
		// Example: source 0.1, target 0.6 and progress 0.5 give 0.1 + 0.5 * 0.5 = 0.35.
		object.setAlpha(srcAlpha + stepAlpha * value );
	}
	
}
