package org.midatra.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.midatra.core.IConstants;
import org.midatra.libraries.IMedia;

/**
 * Image sizes and resizing.
 */
public class ImageUtils {

	/**
	 * The size of the image fitted into the box, keeping its aspect ratio.
	 */
	public static Point getBestSize(Point size, Point box) {
		return getBestSize(size.x, size.y, box.x, box.y);
	}

	public static Point getBestSize(int width, int height, int boxWidth, int boxHeight) {
		double ratio = getBestRatio(width, height, boxWidth, boxHeight);
		return new Point(Math.max(1, (int) Math.round(width / ratio)), Math.max(1, (int) Math.round(height / ratio)));
	}

	/**
	 * Image pixels per box pixel when the image is fitted into the box; 1 for an empty box.
	 */
	public static double getBestRatio(int width, int height, int boxWidth, int boxHeight) {
		if (boxWidth <= 0 || boxHeight <= 0 || width <= 0 || height <= 0)
			return 1;
		return Math.max((double) width / boxWidth, (double) height / boxHeight);
	}

	public static boolean isResizeRequired(Image image, int width, int height) {
		Rectangle bounds = image.getBounds();
		return bounds.width != width || bounds.height != height;
	}

	/**
	 * Returns a new image, which the caller owns.
	 */
	public static Image resize(Image image, int width, int height) {
		Rectangle bounds = image.getBounds();
		Image result = new Image(image.getDevice(), width, height);
		GC gc = new GC(result);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);
		gc.drawImage(image, 0, 0, bounds.width, bounds.height, 0, 0, width, height);
		gc.dispose();
		return result;
	}

	/**
	 * Returns a new image fitted into the box, or null for no image.
	 */
	public static Image resizeBestSize(Image image, int maxWidth, int maxHeight) {
		if (image == null)
			return null;
		Rectangle bounds = image.getBounds();
		Point size = getBestSize(bounds.width, bounds.height, maxWidth, maxHeight);
		return resize(image, size.x, size.y);
	}

	/**
	 * The smallest definition (0, 1 or 4) whose box covers the given size, at most maxDefinition.
	 */
	public static int getBestDefinition(IMedia media, int width, int height, int maxDefinition) {
		for (int definition = 0; definition < maxDefinition; definition++) {
			if (definition != 2 && definition != 3 && IConstants.IMAGE_WIDTH[definition] >= width
					&& IConstants.IMAGE_HEIGHT[definition] >= height)
				return definition;
		}
		return maxDefinition;
	}
}
