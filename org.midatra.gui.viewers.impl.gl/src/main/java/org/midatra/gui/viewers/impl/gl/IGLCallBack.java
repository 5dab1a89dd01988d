/*
 * Lets a viewer ask its host to fill a photo object's texture slot.
 */
package org.midatra.gui.viewers.impl.gl;

import java.nio.IntBuffer;

import org.midatra.gui.viewers.impl.gl.objects.PhotoObject;

public interface IGLCallBack {

	void createImage(PhotoObject photoObject, int position, IntBuffer textures, int texid);
}
