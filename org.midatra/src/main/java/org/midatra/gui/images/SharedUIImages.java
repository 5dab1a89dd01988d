/*
 * Each public field is filled by load while the single instance is built, so all the icons are
 * read on the first getInstance call and shared from then on.
 */
package org.midatra.gui.images;

import java.io.InputStream;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The icons shared by the views, loaded once from the icons folder of the core plug-in.
 */
public class SharedUIImages {

	static Logger logger = Logger.getLogger(SharedUIImages.class);

	private static SharedUIImages instance = null;

	public Image shareMediaLogo16 = load("sharemedia_16.png");
	public Image smaller_img_32 = load("smaller_img_32.png");
	public Image larger_img_32 = load("larger_img_32.png");
	public Image playlist_16 = load("playlist_16.png");
	public Image playlist_dyn_16 = load("playlist_dyn_16.png");
	public Image jabber_16 = load("jabber_16.png");
	public Image group_16 = load("group_16.png");
	public Image star_on_16 = load("star_on_16.png");
	public Image star_off_16 = load("star_off_16.png");

	public static synchronized SharedUIImages getInstance() {
		if (instance == null)
			instance = new SharedUIImages();
		return instance;
	}

	private static Image load(String name) {
		// A missing icon gives a null stream and the Image constructor then throws; the error is
		// logged with the icon name and the field stays null, so code using a field must allow for
		// null.
		try (InputStream in = SharedUIImages.class.getResourceAsStream("/icons/" + name)) {
			return new Image(Display.getDefault(), in);
		} catch (Exception e) {
			logger.error(name, e);
			return null;
		}
	}
}
