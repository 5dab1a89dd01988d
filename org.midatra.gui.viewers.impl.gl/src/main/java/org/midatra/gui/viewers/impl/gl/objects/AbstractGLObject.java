package org.midatra.gui.viewers.impl.gl.objects;

import org.lwjgl.opengl.GL11;
import org.midatra.gui.viewers.impl.gl.IGLObject;

/**
 * Base of the objects of the GL scene: a position, a rotation in degrees around each axis, an
 * alpha and a visibility, applied by transform before the object renders itself.
 */
public abstract class AbstractGLObject implements IGLObject {

	protected float x, y, z;

	protected float xr, yr, zr;

	protected float alpha = 1;

	protected boolean visible = true;

	/**
	 * Sets the model view to the object's position, then turns it around x, y and z.
	 */
	public void transform() {
		GL11.glLoadIdentity();
		GL11.glTranslatef(x, y, z);
		GL11.glRotatef(xr, 1, 0, 0);
		GL11.glRotatef(yr, 0, 1, 0);
		GL11.glRotatef(zr, 0, 0, 1);
	}

	public void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setRotation(float x, float y, float z) {
		xr = x;
		yr = y;
		zr = z;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public float getXr() {
		return xr;
	}

	public void setXr(float xr) {
		this.xr = xr;
	}

	public float getYr() {
		return yr;
	}

	public void setYr(float yr) {
		this.yr = yr;
	}

	public float getZr() {
		return zr;
	}

	public void setZr(float zr) {
		this.zr = zr;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
}
