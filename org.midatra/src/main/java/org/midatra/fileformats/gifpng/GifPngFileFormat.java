package org.midatra.fileformats.gifpng;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.midatra.core.IConstants;
import org.midatra.fileformats.common.AbstractFileFormat;
import org.midatra.utils.ImageUtils;

public class GifPngFileFormat extends AbstractFileFormat {

   /** the large version */
   private Image	             fullImage									           = null;

   /** the thumbnail version */
   private Image	             thumbnailImage								      = null;

   static Logger	             logger																				= Logger.getLogger(GifPngFileFormat.class);


   public void setImage(ImageData imageData) {
      // not used ...
   }

   public void setThumbnail(ImageData imageData) {
      // not used ...
   }


   public synchronized Image getThumbnail() throws Exception {

   	// When acquire hands back a non-null image, the cached thumbnail is reused as is.
   	if ((thumbnailImage = imageService.acquire(thumbnailImage)) != null)
   		return thumbnailImage;
   	
      Image image = getImage();

      // find the best thumbnail size for the image

      Point requestSize = new Point(image.getBounds().width, image.getBounds().height);

      // The thumbnail is fitted into the first configured size, IMAGE_WIDTH[0] by IMAGE_HEIGHT[0].
      Point optimalSize = ImageUtils.getBestSize(requestSize, new Point(IConstants.IMAGE_WIDTH[0],
            IConstants.IMAGE_HEIGHT[0]));

      if (ImageUtils.isResizeRequired(image, optimalSize.x, optimalSize.y)) {
         thumbnailImage = ImageUtils.resize(image, optimalSize.x, optimalSize.y);

         // The full image was acquired by getImage and is released once the thumbnail has been
         // made from it.
         imageService.release(image);

         // touch the new image and put it in cache
         thumbnailImage = imageService.acquire(thumbnailImage);

      } else {
         // With no resize needed, the thumbnail and the full image are the same Image object.
         thumbnailImage = image;
      }

      return thumbnailImage;
   }

   public synchronized Image getImage() throws Exception {

      fullImage = imageService.acquire(fullImage);

      if (fullImage == null) {

         // Display.getCurrent is only non-null on the UI thread, so this must run there.
         Image image = new Image(Display.getCurrent(), fileName);

         if (image != null) {

            fullImage = imageService.acquire(image);

         } else
            throw new Exception("Cannot load image ");
      }

      return fullImage;
   }

   public boolean hasCompressedThumbnail() {

      if (getCompressedThumbnail() != null)
         return true;

      return false;
   }

   public byte[] getCompressedThumbnail() {
      return null;
   }

   public List<Integer> supportedMeta() {
      return null;
   }

   private int getHeight() throws Exception {

      int height = 0;
      
      // getImage acquires the image, and the release below pairs with that acquire.
      Image image = getImage();

      if (image != null) {
         height = image.getBounds().height;
         
         imageService.release(image);
      }

      return height;
   }

   private int getWidth() throws Exception {

      int width = 0;

      Image image = getImage();

      if (image != null) {
         width = image.getBounds().width;

         imageService.release(image);
      }

      return width;
   }

   @Override
   public int getMetaAsInt(int metaNumber) throws Exception {
      // Meta 4 is the width and meta 5 the height, both read from the loaded image, meta 51 the
      // file size. Meta 50 and every other number give 0.
      switch (metaNumber) {
         case 4:
            return getWidth();

         case 5:
            return getHeight();
            
         case 50:
            return 0;

         case 51:
            return (int) new java.io.File(fileName).length();
      }

      return 0;
   }

   /**
    * Sub class must overide this method in order to apply the corresponding transform.
    * 
    * @param transform
    *           the transform command id
    */
   public void transform(int transform) {
      // nothing to do. Each transform object must implement this
   }


	/**
	 * This format supports neither transform nor crop, so both methods below do nothing.
	 */
	public boolean canTransform() {
		return false;
	}
	
	public boolean canCrop() {
		return false;
	}

   /**
    * Sub class must overide this method in order to apply the corresponding crop.
    * 
    * @param rectangle
    *           the area to keep
    */
   public void crop(Rectangle rectangle) {
      // nothing to do. Each transform object must implement this
   }

}
