package org.midatra.utils;

import java.io.File;

import org.apache.commons.codec.binary.Base64;

/**
 * Where Share Media keeps its data, and how passwords are kept.
 */
public class SettingsUtils {

	/** the system property moving the home folder */
	public static final String HOME_PROPERTY = "sharemedia.home";

	/**
	 * The home folder, ~/.sharemedia unless the sharemedia.home property names another; it is made
	 * when missing.
	 */
	public static String getShareMediaHome() {
		String home = System.getProperty(HOME_PROPERTY);
		if (home == null || home.length() == 0)
			home = System.getProperty("user.home") + File.separator + ".sharemedia";
		new File(home).mkdirs();
		return home;
	}

	public static String encodePassword(String password) {
		if (password == null)
			return null;
		return new String(Base64.encodeBase64(password.getBytes()));
	}

	public static String decodePassword(String encoded) {
		if (encoded == null)
			return null;
		return new String(Base64.decodeBase64(encoded.getBytes()));
	}
}
