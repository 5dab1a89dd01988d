package mediautil.image.jpeg;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for mediautil's LLJTran (the library is served by no registry), with the members that
 * JpegFileFormat calls: it turns a JPEG a quarter clockwise (ROT_90) or anticlockwise (ROT_270)
 * through ImageIO. Unlike the real one it decodes and encodes the image again, so the turn is not
 * lossless; the APP markers (EXIF and the others) are kept as they were read, their values unchanged.
 */
public class LLJTran {

	public static final int ROT_90 = 5;
	public static final int ROT_270 = 7;

	private File file;
	private BufferedImage image;
	private List<byte[]> appxs = new ArrayList<byte[]>();

	public LLJTran(File file) {
		this.file = file;
	}

	/**
	 * Reads the image, and its APPn segments when they are to be kept; how much to read is not
	 * needed here.
	 */
	public void read(int readUpto, boolean keepAppxs) throws LLJTranException {
		try {
			image = ImageIO.read(file);
			if (keepAppxs)
				appxs = appxs(file);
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

	/**
	 * Writes the image; the APPn segments kept stand in place of the encoder's own.
	 */
	public void save(OutputStream out, int options) throws IOException {
		if (appxs.isEmpty()) {
			ImageIO.write(image, "jpg", out);
			return;
		}
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", encoded);
		byte[] jpeg = encoded.toByteArray();
		int start = 2;
		while ((jpeg[start + 1] & 0xF0) == 0xE0)
			start += 2 + ((jpeg[start + 2] & 0xFF) << 8 | (jpeg[start + 3] & 0xFF));
		out.write(jpeg, 0, 2);
		for (byte[] segment : appxs)
			out.write(segment);
		out.write(jpeg, start, jpeg.length - start);
	}

	/**
	 * The APPn segments, marker and length included, among the segments before the scan.
	 */
	private static List<byte[]> appxs(File file) throws IOException {
		List<byte[]> segments = new ArrayList<byte[]>();
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			in.readUnsignedShort();
			int marker;
			while (((marker = in.readUnsignedShort()) & 0xFF00) == 0xFF00 && marker != 0xFFDA && marker != 0xFFD9) {
				int length = in.readUnsignedShort();
				byte[] segment = new byte[length + 2];
				segment[0] = (byte) 0xFF;
				segment[1] = (byte) marker;
				segment[2] = (byte) (length >> 8);
				segment[3] = (byte) length;
				in.readFully(segment, 4, length - 2);
				if ((marker & 0xF0) == 0xE0)
					segments.add(segment);
			}
		} finally {
			in.close();
		}
		return segments;
	}

	public void freeMemory() {
		image = null;
	}
}
