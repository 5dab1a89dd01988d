package org.midatra.services.impl.imagemanager;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Counts the users of each image: acquire adds one, release takes one, and the image is disposed
 * when nobody uses it any longer.
 */
public class ImageService {

	private static ImageService instance = new ImageService();

	private Map<org.eclipse.swt.graphics.Image, Integer> counts = new IdentityHashMap<org.eclipse.swt.graphics.Image, Integer>();

	public static ImageService getInstance() {
		return instance;
	}

	/**
	 * Returns the image with one more user, or null for a null or disposed image, which the caller
	 * must then make again.
	 */
	public synchronized org.eclipse.swt.graphics.Image acquire(org.eclipse.swt.graphics.Image image) {
		if (image == null || image.isDisposed())
			return null;
		Integer count = counts.get(image);
		counts.put(image, count == null ? 1 : count + 1);
		return image;
	}

	/**
	 * One user less; the last one disposes the image.
	 */
	public synchronized void release(org.eclipse.swt.graphics.Image image) {
		if (image == null)
			return;
		Integer count = counts.get(image);
		if (count == null || count <= 1) {
			counts.remove(image);
			if (!image.isDisposed())
				image.dispose();
		} else {
			counts.put(image, count - 1);
		}
	}
}
