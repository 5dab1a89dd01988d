/*
 * Plug-in lifecycle class that loads three SWT images when the bundle starts, disposes them when
 * it stops, and exposes the running instance through a static accessor. start records the instance
 * before calling the superclass and then reads the images; stop disposes each non-null image
 * before calling the superclass.
 */
package org.midatra.libraries.google;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "org.midatra.library.google"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	public Image google=null;
	public Image publicAlbum=null;
	/**
	 * publicAlbum and privateAlbum are separate Image objects read from the same resource, so each
	 * one has to be disposed on its own.
	 */
	public Image privateAlbum=null;




	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		plugin = this;
		super.start(context);
		// The resource names are resolved relative to this class's package.
		google = new Image(Display.getDefault(), Activator.class.getResourceAsStream("google.png"));
		publicAlbum = new Image(Display.getDefault(), Activator.class.getResourceAsStream("playlist_16.gif"));
		privateAlbum = new Image(Display.getDefault(), Activator.class.getResourceAsStream("playlist_16.gif"));
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		if(google!=null) google.dispose();
		if(publicAlbum!=null) publicAlbum.dispose();
		if(privateAlbum!=null) privateAlbum.dispose();
		super.stop(context);

	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

}
