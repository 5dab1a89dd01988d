/*
 * Animates an object's three rotation angles from the values read at construction toward target
 * angles. Each doEffect advances the inherited clock and asks the movement, which runs from 0 to 1
 * over the length, for progress. It then sets each angle to its source plus the difference times
 * that progress.
 */
package org.midatra.gui.viewers.impl.gl.effects;

import org.midatra.gui.viewers.impl.gl.IGLObject;
import org.midatra.gui.viewers.impl.gl.IMovement;

public class GLRotationEffect extends AbstractGLEffect {
	boolean done = false;
	
	float stepX;
	float stepY;
	float stepZ;
	
	float srcX;
	float srcY;
	float srcZ;
	
	IGLObject object = null;
	IMovement movement = null;

	public GLRotationEffect(IGLObject object, float tx, float ty, float tz, int length, IMovement movement) {
		super(length);
		
		this.object = object;
		this.movement = movement;
		
		srcX = object.getXr();
		srcY = object.getYr();
		srcZ = object.getZr();
		
		this.movement.init(0, 1, length);
		
		stepX = tx - srcX;
		stepY = ty - srcY;
		stepZ = tz - srcZ;
		
	}
	
	public void doEffect() {
		super.doEffect();
		
		float value = movement.getValue((int) currentTime);
		
		// Example: yr going from 80 to 0 at progress 0.25 gives 80 + (-80 * 0.25) = 60.
		object.setRotation(srcX + stepX * value , srcY + stepY * value , srcZ + stepZ * value);
		
	}

}
