/*
 * Wraps another object and forwards its pose getters, setters and transform straight to it. render
 * draws the wrapped object, then flips the y axis on the current matrix and draws it again, which
 * gives a mirrored copy. The flip is still on the matrix when render returns.
 */
package org.midatra.gui.viewers.impl.gl.objects;

import org.lwjgl.opengl.GL11;
import org.midatra.gui.viewers.impl.gl.IGLObject;

public class CopyOfGLReflection extends AbstractGLObject{
	IGLObject object;
	
	public CopyOfGLReflection(IGLObject object) {
		super();
		this.object = object;
	}
	
	public IGLObject getObject() {
		return object;
	}

	public void transform(){
		object.transform();
	}
	
	public void render() {
		object.render();

		GL11.glTranslatef(0f, 0f, 0f);
		GL11.glScalef(1f, -1f, 1f);

		object.render();
	}
	
	public float getX() {
		return object.getX();
	}

	public float getY() {
		return object.getY();
	}

	public float getZ() {
		return object.getZ();
	}

	public void setPosition(float x, float y, float z) {
		object.setPosition(x, y, z);
	}

	public void setRotation(float xr, float yr, float zr) {
		object.setRotation(xr, yr, zr);
	}

	public float getXr() {
		return object.getXr();
	}

	public float getYr() {
		return object.getYr();
	}

	public float getZr() {
		return object.getZr();
	}
}
