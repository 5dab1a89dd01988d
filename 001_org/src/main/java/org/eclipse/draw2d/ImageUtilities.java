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
        // Whole bytes per pixel from the row length, by integer division; e.g. width 10 with
        // bytesPerLine 30 gives 3.
        int bytesPerPixel = srcData.bytesPerLine / srcData.width;
        // A quarter turn makes each new row as long as the old column; e.g. a 10x4 image at 3
        // bytes gives 12-byte rows for LEFT and RIGHT and 30-byte rows for DOWN.
        int destBytesPerLine =
            (direction == SWT.DOWN) ? srcData.width * bytesPerPixel
                    : srcData.height * bytesPerPixel;
        byte[] newData =
            new byte[(direction == SWT.DOWN) ? srcData.height * destBytesPerLine
                    : srcData.width * destBytesPerLine];
        // Set inside the loop, so they keep 0 for a source with no pixels or a direction other
        // than the three handled.
        int width = 0, height = 0;
        for (int srcY = 0; srcY < srcData.height; srcY++) {
            for (int srcX = 0; srcX < srcData.width; srcX++) {
                int destX = 0, destY = 0, destIndex = 0, srcIndex = 0;
                switch (direction) {
                
                case SWT.LEFT: // left 90 degrees
                    destX = srcY;
                    // Column srcX becomes row width-1-srcX; with width 10, column 0 lands in row
                    // 9.
                    destY = srcData.width - srcX - 1;
                    width = srcData.height;
                    height = srcData.width;
                    break;
                case SWT.RIGHT: // right 90 degrees
                    destX = srcData.height - srcY - 1;
                    destY = srcX;
                    width = srcData.height;
                    height = srcData.width;
                    break;
                case SWT.DOWN: // 180 degrees
                    destX = srcData.width - srcX - 1;
                    destY = srcData.height - srcY - 1;
                    width = srcData.width;
                    height = srcData.height;
                    break;
                
                }
                // Destination rows are packed at destBytesPerLine with no padding, while source
                // rows step by srcData.bytesPerLine.
                destIndex = (destY * destBytesPerLine) + (destX * bytesPerPixel);
                srcIndex = (srcY * srcData.bytesPerLine) + (srcX * bytesPerPixel);
                System.arraycopy(srcData.data, srcIndex, newData, destIndex,
                        bytesPerPixel);
            }
        }
        return new ImageData(width, height, srcData.depth, srcData.palette,
                srcData.scanlinePad, newData);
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
