/*
 * Helpers for Picasa Web addresses: moved and createService aim URLs and sign-in at the host named
 * by the picasaweb.url property, and the parsers split an album link into user, album and auth
 * key. getUser and getAlbum build on getGooglePath, so all three need the URL_START prefix.
 */
package org.midatra.libraries.google;

import java.net.URI;

import com.google.gdata.client.photos.PicasawebService;

import org.apache.commons.lang.StringUtils;

public class GoogleUtils {

	/**
	 * Fixed at class load, so the property must be set before this class is first used.
	 */
	private static String URL_START = moved("http://picasaweb.google.");

	/**
	 * The Picasa Web address with its start moved to the picasaweb.url property when it is set,
	 * to reach a stand-in of the service.
	 */
	static String moved(String url) {
		String base = System.getProperty("picasaweb.url");
		return base == null ? url : url.replaceFirst("^https?://picasaweb\\.google\\.(com)?", base);
	}

	/**
	 * The service, signing in where the picasaweb.url property points when it is set.
	 */
	static PicasawebService createService(String application) {
		String base = System.getProperty("picasaweb.url");
		if (base == null)
			return new PicasawebService(application);
		URI uri = URI.create(base);
		return new PicasawebService(application, uri.getScheme(), uri.getAuthority());
	}
	private static String TOKEN_START = "?authkey=";

	public static String getGooglePath(String url) {
		if (url.startsWith(URL_START)) {
			int indexOf = url.indexOf("/", URL_START.length());
			if (indexOf > 0) {
				return url.substring(indexOf + 1);
			}
		}
		return null;
	}

	public static String getUser(String url) {
		String googlePath = getGooglePath(url);
		if (!StringUtils.isEmpty(googlePath)) {
			int indexOf = googlePath.indexOf("/");
			if (indexOf > 0) {
				return googlePath.substring(0, indexOf);
			}
		}
		return null;
	}

	/**
	 * Takes the text between "U/" and the first "?" after it, so "U/A?authkey=K" gives "A";
	 * without a "?" the result is null.
	 */
	public static String getAlbum(String url) {
		String googlePath = getGooglePath(url);
		String user = getUser(url);
		if (user != null) {
			int indexOf = googlePath.indexOf("?", user.length() + 1);
			if (indexOf > 0) {
				return googlePath.substring(user.length() + 1, indexOf);
			}
		}
		return null;
	}

	/**
	 * Returns everything after "?authkey=", including any later parameters, or null when it is
	 * absent.
	 */
	public static String getToken(String url) {
		int indexOf = url.indexOf(TOKEN_START);
		if (indexOf > 0) {
			return url.substring(indexOf + TOKEN_START.length());
		}
		return null;
	}
}
