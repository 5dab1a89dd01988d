package org.midatra.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.midatra.fileformats.FileFormatFactory;
import org.midatra.libraries.IMedia;
import org.midatra.libraries.impl.local.LocalFile;

/**
 * Files on disk as media.
 */
public class FileUtils {

	/**
	 * The media of a dropped file, or of every file of a dropped folder and its sub folders, that a
	 * file format reads.
	 */
	public static Collection<IMedia> getLocalFilesFromPath(String path) {
		List<IMedia> media = new ArrayList<IMedia>();
		addFiles(new File(path), media);
		return media;
	}

	private static void addFiles(File file, List<IMedia> media) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addFiles(child, media);
				}
			}
		} else if (!file.isHidden() && FileFormatFactory.getInstance().getMediaForFile(file.getPath()) != null) {
			media.add(getLocalFilesFromFile(file.getPath()));
		}
	}

	public static IMedia getLocalFilesFromFile(String path) {
		return new LocalFile(path);
	}

	/**
	 * A size in bytes as text, e.g. 1536 gives "1.5 KB".
	 */
	public static String formatSize(int size) {
		String[] units = { "B", "KB", "MB", "GB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#.#").format(value) + " " + units[unit];
	}
}
