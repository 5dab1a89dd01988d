package org.eclipse.draw2d;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;

public class ImageUtilities {
    /**
     * Rotates an ImageData based on the passed in direction, which can be
     * one of SWT.LEFT, SWT.RIGHT or SWT.DOWN. For SWT.LEFT and SWT.RIGHT the
     * resulting ImageData has a width and height which has been swapped from
     * the original imageData.
     * 
     * @param srcData
     *            the ImageData to rotate
     * @param direction
     *            the direction to rotate
     * @return a rotated ImageData
     */
    public static ImageData rotate(ImageData srcData, int direction) {
        // A quarter turn swaps the width and the height. The new ImageData pads its rows as SWT
        // needs, and pixels are copied one by one, so any depth and row length works.
        ImageData destData =
            (direction == SWT.DOWN) ? new ImageData(srcData.width, srcData.height, srcData.depth, srcData.palette)
                    : new ImageData(srcData.height, srcData.width, srcData.depth, srcData.palette);
        for (int srcY = 0; srcY < srcData.height; srcY++) {
            for (int srcX = 0; srcX < srcData.width; srcX++) {
                int destX = 0, destY = 0;
                switch (direction) {
                
                case SWT.LEFT: // left 90 degrees
                    destX = srcY;
                    // Column srcX becomes row width-1-srcX; with width 10, column 0 lands in row
                    // 9.
                    destY = srcData.width - srcX - 1;
                    break;
                case SWT.RIGHT: // right 90 degrees
                    destX = srcData.height - srcY - 1;
                    destY = srcX;
                    break;
                case SWT.DOWN: // 180 degrees
                    destX = srcData.width - srcX - 1;
                    destY = srcData.height - srcY - 1;
                    break;
                
                }
                destData.setPixel(destX, destY, srcData.getPixel(srcX, srcY));
                if (srcData.alphaData != null)
                    destData.setAlpha(destX, destY, srcData.getAlpha(srcX, srcY));
            }
        }
        destData.transparentPixel = srcData.transparentPixel;
        return destData;
    }

    /**
     * Mirrors rows when vertical is true, otherwise columns; the output buffer matches the source
     * length and its rows are packed at width*bytesPerPixel.
     */
    static ImageData flip(ImageData srcData, boolean vertical) {
        int bytesPerPixel = srcData.bytesPerLine / srcData.width;
        int destBytesPerLine = srcData.width * bytesPerPixel;
        byte[] newData = new byte[srcData.data.length];
        for (int srcY = 0; srcY < srcData.height; srcY++) {
            for (int srcX = 0; srcX < srcData.width; srcX++) {
                int destX = 0, destY = 0, destIndex = 0, srcIndex = 0;
                if (vertical) {
                    destX = srcX;
                    destY = srcData.height - srcY - 1;
                } else {
                    destX = srcData.width - srcX - 1;
                    destY = srcY;
                }
                destIndex = (destY * destBytesPerLine) + (destX * bytesPerPixel);
                srcIndex = (srcY * srcData.bytesPerLine) + (srcX * bytesPerPixel);
                System.arraycopy(srcData.data, srcIndex, newData, destIndex,
                        bytesPerPixel);
            }
        }
        return new ImageData(srcData.width, srcData.height, srcData.depth, srcData.palette,
                srcData.scanlinePad, newData);
    }
}
