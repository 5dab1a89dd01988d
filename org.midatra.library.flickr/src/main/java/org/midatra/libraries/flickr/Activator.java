package org.midatra.libraries.flickr;

import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.midatra.library.flickr";

    // The shared instance
    private static Activator plugin;

    public Image flickr = null;
    /**
     * The constructor
     */
    public Activator() {
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework
     * .BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // plugin is set only after super.start, so getDefault returns null until the bundle has
        // started, and again after stop clears it.
        plugin = this;
        
        // The icon is loaded once at start from flickr.gif next to this class. FlickrMetaLibrary
        // reads this field in its constructors, so the bundle must have started first.
        InputStream in = Activator.class.getResourceAsStream("flickr.gif");
        flickr = new Image(Display.getDefault(), in);
        in.close();
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
     * )
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        flickr.dispose();
        plugin = null;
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
