/*
 * Creates a GoogleMetaLibrary from the wizard's single name page. performFinish first runs
 * validateConnection, which reads the user's album feed and, when a password is given, logs in. A
 * failed check sets an error message on the page and keeps the wizard open. On success the library
 * takes the Google id as label and user name, plus the password if any and a private album parsed
 * from the URL. It is then started, added to the library tree, and a refresh job is scheduled.
 */
package org.midatra.libraries.google;

import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.photos.UserFeed;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.osgi.util.NLS;
import org.midatra.core.ShareMedia;
import org.midatra.jobs.RefreshLibraryJob;
import org.midatra.libraries.common.AbstractLibraryWizard;
import org.midatra.ui.sat.SATRunner;
import org.midatra.ui.sat.movement.SinusVariation;

/**
 * Wizard that creates a GoogleMetaLibrary from a Google id, an optional password and an optional
 * private album URL.
 */
public class GoogleLibraryWizard extends AbstractLibraryWizard {
	static Logger logger = Logger.getLogger(GoogleLibraryWizard.class);

	/**
	 * The only page; the Google id, password and URL are all read from it.
	 */
	LibraryNamePage namePage;

	public GoogleLibraryWizard() {
		namePage = new LibraryNamePage("name");
		addPage(namePage);
	}

	static final String URL_PICASSA_ALBUM = GoogleUtils.moved("http://picasaweb.google.com/data/feed/api/user/{0}?kind=album");

	/**
	 * The album feed is fetched only to prove the user exists, and its content is dropped. An
	 * IOException reports "Cannot connect"; a ServiceException reports "User not found" and also
	 * shakes the shell.
	 */
	private boolean validateConnection() {
		PicasawebService service = GoogleUtils.createService("Sharemedia Google plugin");
		try {
			@SuppressWarnings("unused")
			UserFeed feed = service.getFeed(new URL(NLS.bind(URL_PICASSA_ALBUM, namePage.getGoogleId())),
					UserFeed.class);
		} catch (IOException e) {
			namePage.setErrorMessage("Cannot connect");
			logger.error(e, e);
			return false;
		} catch (ServiceException e) {
			namePage.setErrorMessage("User not found");
			logger.error(e, e);
			new SATRunner().shake(getShell(), 400, new SinusVariation(10, 1.0), null, null);
			return false;
		}
		// Login is tried only with a non-empty password, using the id with "@gmail.com" appended
		// as the account name.
		if (!StringUtils.isEmpty(namePage.getPassword())) {
			try {
				service.setUserCredentials(namePage.getGoogleId() + "@gmail.com", namePage.getPassword());
			} catch (AuthenticationException e) {
				namePage.setErrorMessage("Cannot login");
				logger.error(e, e);
				new SATRunner().shake(getShell(), 400, new SinusVariation(10, 1.0), null, null);
				return false;
			}
		}
		return true;
	}

	/**
	 * Returning false keeps the wizard open.
	 */
	@Override
	public boolean performFinish() {
		if (!validateConnection())
			return false;
		GoogleMetaLibrary lib = new GoogleMetaLibrary();
		lib.setLabel(namePage.getGoogleId());
		lib.setUserName(namePage.getGoogleId());
		if (!StringUtils.isEmpty(namePage.getPassword()))
			lib.setPassword(namePage.getPassword());
		// A private album is added only when both the album and the token can be read from the
		// URL.
		if (!StringUtils.isEmpty(namePage.getUrl())) {
			String url = namePage.getUrl();
			String album = GoogleUtils.getAlbum(url);
			String key = GoogleUtils.getToken(url);
			if (!StringUtils.isEmpty(album) && !StringUtils.isEmpty(key)) {
				PrivateAlbum alb = new PrivateAlbum();
				alb.setId(album);
				alb.setKey(key);
				lib.getPrivateAlbums().add(alb);
			}
		}
		try {
			// The library is started before it is added to the tree and refreshed.
			lib.startup();
			ShareMedia.getInstance().getLibraryTree().addLibrary(
					ShareMedia.getInstance().getLibraryTree().getTree(), lib);
			new RefreshLibraryJob(lib).schedule();
		} catch (Exception e) {
			// A failure while starting or adding the library keeps the wizard open, with no error
			// message set on the page.
			logger.error(e, e);
			return false;
		}
		return true;
	}

}
