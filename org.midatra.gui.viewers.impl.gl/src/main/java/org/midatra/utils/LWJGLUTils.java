package org.midatra.utils;

import java.nio.ByteBuffer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.lwjgl.BufferUtils;

/**
 * Helpers between SWT and LWJGL.
 */
public class LWJGLUTils {

	/**
	 * The pixels of the image as GL_RGB bytes, row by row from the top, in a direct buffer.
	 */
	public static ByteBuffer glGetData(Image image) {
		ImageData data = image.getImageData();
		ByteBuffer buffer = BufferUtils.createByteBuffer(data.width * data.height * 3);
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				buffer.put((byte) rgb.red).put((byte) rgb.green).put((byte) rgb.blue);
			}
		}
		buffer.flip();
		return buffer;
	}
}
