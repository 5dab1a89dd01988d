package org.midatra.fileformats;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Gives the file format of a file by its extension, from the formats contributed at
 * org.midatra.fileformats (attributes extensions, comma separated, and className).
 */
public class FileFormatFactory {

	public static final String EXTENSION_POINT = "org.midatra.fileformats";

	static Logger logger = Logger.getLogger(FileFormatFactory.class);

	private static FileFormatFactory instance = new FileFormatFactory();

	public static FileFormatFactory getInstance() {
		return instance;
	}

	/**
	 * A new format for the file, with its file name set, or null when no format reads it.
	 */
	public IFileFormat getMediaForFile(String path) {
		String extension = FilenameUtils.getExtension(path).toLowerCase();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			for (String supported : element.getAttribute("extensions").split(",")) {
				if (supported.trim().equalsIgnoreCase(extension)) {
					try {
						IFileFormat format = (IFileFormat) element.createExecutableExtension("className");
						format.setFileName(path);
						return format;
					} catch (CoreException e) {
						logger.error(e, e);
					}
				}
			}
		}
		return null;
	}
}
