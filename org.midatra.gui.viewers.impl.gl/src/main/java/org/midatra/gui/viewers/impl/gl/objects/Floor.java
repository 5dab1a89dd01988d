/*
 * Draws a translucent black trapezoid lying at y = -1, narrow near the viewer and widening into
 * the distance.
 */
package org.midatra.gui.viewers.impl.gl.objects;

import org.lwjgl.opengl.GL11;

public class Floor extends AbstractGLObject{

	public void render() {
		// Resetting the matrix keeps the floor's placement independent of transforms left behind
		// by earlier draws.
		GL11.glLoadIdentity();
		GL11.glEnable(GL11.GL_BLEND);
		
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4f(0, 0, 0, 0.85f);
		
		GL11.glBegin(GL11.GL_QUADS);
			GL11.glVertex3f(-2f, -1, -1);
			GL11.glVertex3f(-100, -1, -100);
			GL11.glVertex3f(100, -1, -100);
			GL11.glVertex3f(2f, -1, -1);
		GL11.glEnd();
		
		GL11.glDisable(GL11.GL_BLEND);
	}

}
