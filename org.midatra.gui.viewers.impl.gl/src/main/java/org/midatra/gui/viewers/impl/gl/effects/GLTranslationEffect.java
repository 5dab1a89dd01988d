/*
 * Moves an object from the position it has at construction toward a target position. Each doEffect
 * advances the inherited clock and reads eased progress from the movement, which runs from 0 to 1.
 * It then sets each coordinate to its source plus the difference times that progress.
 */
package org.midatra.gui.viewers.impl.gl.effects;

import org.midatra.gui.viewers.impl.gl.IGLObject;
import org.midatra.gui.viewers.impl.gl.IMovement;

public class GLTranslationEffect extends AbstractGLEffect {
	boolean done = false;
	
	float stepX;
	float stepY;
	float stepZ;
	
	float srcX;
	float srcY;
	float srcZ;
	
	IGLObject object = null;
	IMovement movement = null;

	public GLTranslationEffect(IGLObject object, float tx, float ty, float tz, int length, IMovement movement) {
		super(length);
		
		this.object = object;
		this.movement = movement;
		
		srcX = object.getX();
		srcY = object.getY();
		srcZ = object.getZ();
		
		this.movement.init(0, 1, length);
		
		stepX = tx - srcX;
		stepY = ty - srcY;
		stepZ = tz - srcZ;
		
	}
	
	public void doEffect() {
		super.doEffect();
		
		float value = movement.getValue((int) currentTime);
		
		// Example: x going from -2 to -3.5 at progress 0.5 gives -2 + (-1.5 * 0.5) = -2.75.
		object.setPosition(srcX + stepX * value , srcY + stepY * value , srcZ + stepZ * value);
		
	}
	
}
