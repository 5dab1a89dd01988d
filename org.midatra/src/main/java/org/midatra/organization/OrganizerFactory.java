package org.midatra.organization;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.midatra.settings.UserSettings;

/**
 * This class provides a singleton service factory for the various organization services available in ShareMedia.
 * 
 * The service is retrieved from the Eclipse extension point "org.midatra.organizers".
 * 
 */
public class OrganizerFactory {

    static Logger logger = Logger.getLogger(OrganizerFactory.class);

    private static IOrganizer service = null;

    /**
     * Return the organization service interface based on the current user settings.
     * 
     * If none matches, the first registered organizer is used. This function is a singleton call. Once the
     * {@link IOrganizer} is created, each call returns the same object.
     * 
     * @return {@link IOrganizer} organization service to use in ShareMedia.
     */
    public static IOrganizer getOrganizer() {
        // Init is retried on each call while it yields null, when no organizer is registered or
        // creation failed.
        if (service == null) {
            service = init();
        }

        return service;
    }

    /**
     * Singleton initialization. Retrieve the current service interface for organizing the media in the library.
     * 
     * @return the organizer, or null if none is registered
     */
    private static IOrganizer init() {
        IOrganizer service = null;

        // May be null when no organizer was saved; then no id matches and the fallback applies.
        String organizerId = UserSettings.getInstance().getProperty("organizer");

        IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
                "org.midatra.organizers");

        // No registered organizer: return null rather than fail on elements[0] below.
        if (elements.length == 0) {
            return null;
        }

        /**
         * First looping on the previously stored configuration. If no value is found, the first element in the list
         * is used afterward.
         */
        for (int i = 0; i < elements.length; i++) {
            IConfigurationElement e = elements[i];

            // The first element whose id matches and instantiates wins; on failure the loop keeps
            // looking.
            if (e.getAttribute("id").equals(organizerId)) {
                try {
                    service = (IOrganizer) e.createExecutableExtension("className");
                    break;
                } catch (CoreException e1) {
                    logger.error(e1);
                }
            }
        }

        if (service != null) {
            return service;
        } else {
            try {
                // Fallback: the first registered organizer, whatever the saved setting.
                service = (IOrganizer) elements[0].createExecutableExtension("className");
            } catch (CoreException e1) {
                logger.error(e1);
            }
        }

        return service;
    }
}
