package org.midatra.core;

/**
 * Constants of Share Media.
 */
public interface IConstants {

	/** the width of the box of each image definition: 0 thumbnail, 1 low definition, 4 original */
	public static final int[] IMAGE_WIDTH = { 160, 1024, 1280, 1600, Integer.MAX_VALUE };

	public static final int[] IMAGE_HEIGHT = { 160, 1024, 1280, 1600, Integer.MAX_VALUE };
}
