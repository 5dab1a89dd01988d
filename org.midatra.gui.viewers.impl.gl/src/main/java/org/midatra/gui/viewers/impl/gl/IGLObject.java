/*
 * Contract for a drawable scene object: x, y and z position, xr, yr and zr values set through
 * setRotation, alpha and visibility, with render and transform to draw it.
 */
package org.midatra.gui.viewers.impl.gl;

public interface IGLObject {

	public void render();

	public void transform();

	void setPosition(float x,float y,float z);

	void setRotation(float x,float y,float z);

	float getX();

	void setX(float x);

	float getY();

	public void setY(float y);

	float getZ();

	public void setZ(float z);

	float getXr();

	public void setXr(float xr);

	float getYr();

	public void setYr(float yr);

	float getZr();

	public void setZr(float zr);

	boolean isVisible();

	float getAlpha();

	void setAlpha(float alpha);

	void setVisible(boolean visible);

}
