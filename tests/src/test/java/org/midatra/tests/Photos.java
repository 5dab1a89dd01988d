package org.midatra.tests;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Test data: small photos written as a camera and a photo editor would, a JPEG with the EXIF date
 * it was taken and an IPTC caption and headline, or a PNG.
 */
public class Photos {

	/**
	 * A JPEG of the given size; the date (EXIF DateTimeOriginal), caption (IPTC 2:120) and
	 * headline (IPTC 2:105) are left out when null.
	 */
	public static File jpeg(File file, int width, int height, Date taken, String caption, String headline)
			throws IOException {
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		ImageIO.write(picture(width, height), "jpg", image);
		byte[] jpeg = image.toByteArray();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg, 0, 2);
			if (taken != null)
				out.write(exif(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(taken)));
			if (caption != null || headline != null)
				out.write(iptc(caption, headline));
			out.write(jpeg, 2, jpeg.length - 2);
		}
		return file;
	}

	public static File png(File file, int width, int height) throws IOException {
		ImageIO.write(picture(width, height), "png", file);
		return file;
	}

	private static BufferedImage picture(int width, int height) {
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLUE);
		g.fillOval(0, 0, width / 2, height / 2);
		g.dispose();
		return picture;
	}

	/** an APP1 segment: a big-endian TIFF with IFD0 pointing to an EXIF IFD holding the date */
	private static byte[] exif(String date) {
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		write(tiff, 'M', 'M', 0, 42, 0, 0, 0, 8);
		// IFD0: one entry, the EXIF IFD at offset 26
		write(tiff, 0, 1, 0x87, 0x69, 0, 4, 0, 0, 0, 1, 0, 0, 0, 26, 0, 0, 0, 0);
		// EXIF IFD: DateTimeOriginal, 20 ASCII bytes at offset 44
		write(tiff, 0, 1, 0x90, 0x03, 0, 2, 0, 0, 0, 20, 0, 0, 0, 44, 0, 0, 0, 0);
		byte[] text = Arrays.copyOf(date.getBytes(StandardCharsets.US_ASCII), 20);
		tiff.write(text, 0, text.length);
		return segment(0xE1, concat("Exif\0\0".getBytes(StandardCharsets.US_ASCII), tiff.toByteArray()));
	}

	/** an APP13 segment: a Photoshop 8BIM resource 0x0404 holding IPTC records 2:120 and 2:105 */
	private static byte[] iptc(String caption, String headline) {
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		record(records, 120, caption);
		record(records, 105, headline);
		byte[] data = records.toByteArray();
		ByteArrayOutputStream resource = new ByteArrayOutputStream();
		resource.write("8BIM".getBytes(StandardCharsets.US_ASCII), 0, 4);
		write(resource, 0x04, 0x04, 0, 0, data.length >> 24, data.length >> 16, data.length >> 8, data.length);
		resource.write(data, 0, data.length);
		if (data.length % 2 == 1)
			resource.write(0);
		return segment(0xED, concat("Photoshop 3.0\0".getBytes(StandardCharsets.US_ASCII), resource.toByteArray()));
	}

	private static void record(ByteArrayOutputStream out, int dataset, String value) {
		if (value == null)
			return;
		byte[] text = value.getBytes(StandardCharsets.ISO_8859_1);
		write(out, 0x1C, 2, dataset, text.length >> 8, text.length);
		out.write(text, 0, text.length);
	}

	private static byte[] segment(int marker, byte[] body) {
		int length = body.length + 2;
		return concat(new byte[] { (byte) 0xFF, (byte) marker, (byte) (length >> 8), (byte) length }, body);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	private static void write(ByteArrayOutputStream out, int... bytes) {
		for (int b : bytes)
			out.write(b);
	}
}
