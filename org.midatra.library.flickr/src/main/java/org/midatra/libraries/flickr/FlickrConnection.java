/*
 * Wraps the flickrj client for Flickr's frob-based authentication and for a photo search by user.
 * The constructor sets up the REST transport and the shared secret, then requests a frob straight
 * away. getAuthenticationUrl and completeAuthorisation both use that frob, so they must run on the
 * same instance, in that order, with the user approving access in the browser between them.
 * searchByUser turns a user name into a user id and returns the first page of that user's photos,
 * or null on any failure.
 */
package org.midatra.libraries.flickr;

import com.aetrion.flickr.Flickr;
import com.aetrion.flickr.FlickrException;
import com.aetrion.flickr.REST;
import com.aetrion.flickr.RequestContext;
import com.aetrion.flickr.auth.Auth;
import com.aetrion.flickr.auth.AuthInterface;
import com.aetrion.flickr.auth.Permission;
import com.aetrion.flickr.people.PeopleInterface;
import com.aetrion.flickr.people.User;
import com.aetrion.flickr.photos.PhotoList;
import com.aetrion.flickr.photos.PhotosInterface;
import com.aetrion.flickr.photos.SearchParameters;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

class FlickrConnection {

    private static FlickrConnection flickrConnection = null;

    /**
     * Fetched once per instance in the constructor, and left null if that request fails.
     */
    private String frob = null;

    private AuthInterface authInterface = null;

    private Flickr flickr = null;

    /**
     * Set only by a successful completeAuthorisation.
     */
    Auth auth = null;

    Logger logger = Logger.getLogger(FlickrConnection.class);

    public FlickrConnection() {

        final String apiKey = "YOUR_FLICKR_API_KEY"; // $NON-NLS-1$
        final String sharedSecret = "YOUR_FLICKR_SHARED_SECRET";

        REST rest = null;
        try {
            rest = new REST("www.flickr.com");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        flickr = new Flickr(apiKey, sharedSecret, rest);
        final RequestContext requestContext = RequestContext
                .getRequestContext();
        requestContext.setSharedSecret(sharedSecret);
        authInterface = flickr.getAuthInterface();
        try {
            frob = authInterface.getFrob();
        } catch (FlickrException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests READ permission only. AuthorisationPage opens the returned address in the system
     * browser.
     */
    URI getAuthenticationUrl() throws MalformedURLException,
            URISyntaxException {
        final URL url = authInterface.buildAuthenticationUrl(Permission.READ,
                frob);
        return new URI(url.toExternalForm());
    }

    /**
     * Exchanges the frob for a token, which Flickr grants only after the user has approved access
     * in the browser. Any of the three exceptions is printed and gives false.
     */
    boolean completeAuthorisation() {
        try {
            auth = authInterface.getToken(frob);
            return true;
        } catch (FlickrException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Makes two remote calls: a username lookup, then a search for that user's id. Asking for page
     * 1 with 10 per page caps the result at ten photos. The method returns null when the user is
     * not found or either call throws.
     */
    PhotoList searchByUser(String user) {

        final PeopleInterface peopleInterface = flickr.getPeopleInterface();
        final PhotosInterface photosInterface = flickr.getPhotosInterface();
        User me = null;
        try {
            me = peopleInterface.findByUsername(user);
        } catch (IOException e) {
            logger.error("findByusername failed", e); // $NON-NLS-1$
        } catch (SAXException e) {
            logger.error("findByusername failed", e); // $NON-NLS-1$
        } catch (FlickrException e) {
            logger.error("findByusername failed", e); // $NON-NLS-1$
        }
        if (me != null) {

            final SearchParameters params = new SearchParameters();
            params.setUserId(me.getId());

            try {
                return photosInterface.search(params, 10, 1);
            } catch (IOException e) {
                logger.error("search failed", e); // $NON-NLS-1$
            } catch (SAXException e) {
                logger.error("search failed", e); // $NON-NLS-1$
            } catch (FlickrException e) {
                logger.error("search failed", e); // $NON-NLS-1$
            }
        }
        return null;
    }
}
