/*
 * Holds the single program instance with its services and library tree, and drives the start and
 * stop order. startup loads the user settings, registers the built-in services and then those
 * contributed at the services extension point, initialises them in that order, and restores the
 * saved libraries. shutdown walks the same steps backwards, then writes the libraries file and the
 * settings.
 */
package org.midatra.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.midatra.jobs.StartLibraryJob;
import org.midatra.libraries.ILibrary;
import org.midatra.services.IService;
import org.midatra.services.impl.cache.CacheService;
import org.midatra.services.impl.context.ContextService;
import org.midatra.services.impl.mediadownload.MediaDownload;
import org.midatra.services.impl.messages.MessageService;
import org.midatra.services.impl.resumableimports.ImportService;
import org.midatra.settings.UserSettings;
import org.midatra.utils.SettingsUtils;

/**
 * The program: its settings, its services and its tree of libraries. Started and stopped by the
 * application.
 */
public class ShareMedia {

	static Logger logger = Logger.getLogger(ShareMedia.class);

	/** the extension point of the plug-ins' services (attribute className) */
	public static final String SERVICES_EXTENSION_POINT = "org.midatra.services";

	private static ShareMedia instance = null;

	private LibraryTree libraryTree = new LibraryTree();

	private List<IService> services = new ArrayList<IService>();

	/**
	 * Created on the first call; synchronized so that two threads get the same instance.
	 */
	public static synchronized ShareMedia getInstance() {
		if (instance == null)
			instance = new ShareMedia();
		return instance;
	}

	public LibraryTree getLibraryTree() {
		return libraryTree;
	}

	private File getLibrariesFile() {
		return new File(SettingsUtils.getShareMediaHome(), "libraries.xml");
	}

	/**
	 * Loads the settings, starts the services, then restores the libraries and starts them.
	 */
	public void startup() throws Exception {
		UserSettings.getInstance().load();
		services.add(new MessageService());
		services.add(new ContextService());
		services.add(new CacheService());
		services.add(new MediaDownload());
		services.add(new ImportService());
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				SERVICES_EXTENSION_POINT)) {
			// Every contribution is created before any service is initialised, so one that cannot
			// be created throws out of startup with no service started.
			services.add((IService) element.createExecutableExtension("className"));
		}
		for (IService service : services) {
			service.init();
		}
		// Each restored library starts in its own scheduled job, so startup returns without
		// waiting for them.
		for (ILibrary library : libraryTree.restore(getLibrariesFile())) {
			new StartLibraryJob(library).schedule();
		}
	}

	/**
	 * Stops the services, then the libraries, and saves the tree and the settings.
	 */
	public void shutdown() throws Exception {
		List<IService> stopping = new ArrayList<IService>(services);
		// Services stop in the reverse of their start order, so the contributed ones stop before
		// the built-in ones; a failing service is logged and the rest still stop.
		Collections.reverse(stopping);
		for (IService service : stopping) {
			try {
				service.shutdown();
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		services.clear();
		for (ILibrary library : libraryTree.getLibraries()) {
			try {
				library.shutdown();
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		// The tree is saved after the libraries are shut down, so each saveMemento is called on a
		// stopped library; if saving throws, the settings are not saved.
		libraryTree.save(getLibrariesFile());
		UserSettings.getInstance().save();
	}
}
