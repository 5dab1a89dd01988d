package org.midatra.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.midatra.utils.SettingsUtils;

/**
 * The user's settings, kept in settings.properties in the home folder.
 */
public class UserSettings extends java.util.Properties {

	private static final long serialVersionUID = 1L;

	static Logger logger = Logger.getLogger(UserSettings.class);

	private static UserSettings instance = null;

	public static synchronized UserSettings getInstance() {
		if (instance == null)
			instance = new UserSettings();
		return instance;
	}

	/**
	 * Its defaults, defaults.properties beside this class, answer for the keys the user has not set.
	 */
	private UserSettings() {
		super(new java.util.Properties());
		try {
			InputStream in = UserSettings.class.getResourceAsStream("defaults.properties");
			defaults.load(in);
			in.close();
		} catch (IOException e) {
			logger.error(e, e);
		}
	}

	private File getFile() {
		return new File(SettingsUtils.getShareMediaHome(), "settings.properties");
	}

	/**
	 * The value as a number, -1 when it is missing or not a number.
	 */
	public int getInt(String key) {
		try {
			return Integer.parseInt(getProperty(key).trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public synchronized void load() {
		clear();
		File file = getFile();
		if (!file.exists())
			return;
		try {
			InputStream in = new FileInputStream(file);
			load(in);
			in.close();
		} catch (IOException e) {
			logger.error(e, e);
		}
	}

	public synchronized void save() {
		try {
			OutputStream out = new FileOutputStream(getFile());
			store(out, "Share Media");
			out.close();
		} catch (IOException e) {
			logger.error(e, e);
		}
	}
}
