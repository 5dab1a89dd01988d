/*
 * Keeps its own pose, copied from the wrapped object at construction, and pushes that pose into
 * the wrapped object on each render. Effects act on this wrapper, so the wrapped object follows
 * it, and transform is empty because render applies the pose itself.
 */
package org.midatra.gui.viewers.impl.gl.objects;

import org.lwjgl.opengl.GL11;
import org.midatra.gui.viewers.impl.gl.IGLObject;

public class GLReflection extends AbstractGLObject{
	IGLObject object;
	
	public GLReflection(IGLObject object) {
		super();
		this.object = object;
		x = object.getX();
		y = object.getY();
		z = object.getZ();
		
		xr = object.getXr();
		yr = object.getYr();
		zr = object.getZr();
		
		alpha = object.getAlpha();
	}
	
	public IGLObject getObject() {
		return object;
	}

	public void transform(){
	}
	
	public void render() {
		object.setPosition(x,y,z);
		object.setRotation(xr,yr,zr);
		object.setAlpha(alpha);
		object.transform();
		object.render();

		
		object.setPosition(x,y,z);
		// The mirrored pass negates the z rotation, since flipping y reverses the sense of any
		// rotation about z.
		object.setRotation(xr,yr,-zr);
		object.setAlpha(alpha);
		object.transform();

		GL11.glTranslatef(0f, 0f, 0f);
		GL11.glScalef(1f, -1f, 1f);

		object.render();
	}
	
}
