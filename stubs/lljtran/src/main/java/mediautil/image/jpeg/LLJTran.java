package mediautil.image.jpeg;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for mediautil's LLJTran (the library is served by no registry), with the members that
 * JpegFileFormat calls: it turns a JPEG a quarter clockwise (ROT_90) or anticlockwise (ROT_270)
 * through ImageIO. Unlike the real one it decodes and encodes the image again, so the turn is not
 * lossless and the EXIF block is not kept.
 */
public class LLJTran {

	public static final int ROT_90 = 5;
	public static final int ROT_270 = 7;

	private File file;
	private BufferedImage image;

	public LLJTran(File file) {
		this.file = file;
	}

	/**
	 * Reads the image; the arguments (how much to read, whether to keep the APP markers) are not
	 * needed here.
	 */
	public void read(int readUpto, boolean keepAppxs) throws LLJTranException {
		try {
			image = ImageIO.read(file);
		} catch (IOException e) {
			throw new LLJTranException(file.getPath(), e);
		}
		if (image == null)
			throw new LLJTranException(file.getPath(), null);
	}

	/**
	 * Turns the image read; other operations leave it as it is.
	 */
	public void transform(int op, int options) {
		if (op != ROT_90 && op != ROT_270)
			return;
		int width = image.getWidth();
		int height = image.getHeight();
		BufferedImage turned = new BufferedImage(height, width, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (op == ROT_90)
					turned.setRGB(height - 1 - y, x, image.getRGB(x, y));
				else
					turned.setRGB(y, width - 1 - x, image.getRGB(x, y));
			}
		}
		image = turned;
	}

	public void save(OutputStream out, int options) throws IOException {
		ImageIO.write(image, "jpg", out);
	}

	public void freeMemory() {
		image = null;
	}
}
