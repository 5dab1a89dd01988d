package org.midatra.tests;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.midatra.core.ShareMedia;

/**
 * Test support: Share Media started on the class path in a new home folder, with the plug-ins'
 * plugin.xml in the registry and a display for the images.
 */
public class Home {

	private static File home;

	public static synchronized File start() throws Exception {
		if (home == null) {
			home = Files.createTempDirectory("sharemedia").toFile();
			System.setProperty("sharemedia.home", home.getPath());
			Registry.install();
			Display.getDefault();
			ShareMedia.getInstance().startup();
		}
		return home;
	}
}
