package org.midatra.libraries.google;

import org.apache.commons.lang.StringUtils;

public class GoogleUtils {

	private static String URL_START = "http://picasaweb.google.";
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

	public static String getAlbum(String url) {
		String googlePath = getGooglePath(url);
		String user = getUser(url);
		if (user != null) {
			// An album is returned only when a "?" follows it. Without a query string the result
			// is null.
			int indexOf = googlePath.indexOf("?", user.length() + 1);
			if (indexOf > 0) {
				return googlePath.substring(user.length() + 1, indexOf);
			}
		}
		return null;
	}

	public static String getToken(String url) {
		int indexOf = url.indexOf(TOKEN_START);
		if (indexOf > 0) {
			// Returns everything after "?authkey=", including any later parameters.
			return url.substring(indexOf + TOKEN_START.length());
		}
		return null;
	}
}
