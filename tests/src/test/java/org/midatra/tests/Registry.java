/*
 * Builds, once per JVM, an extension registry from every plugin.xml the test class loader can see
 * and makes it the default registry. Each contribution is named by the Bundle-SymbolicName in the
 * MANIFEST.MF beside its plugin.xml.
 */
package org.midatra.tests;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;

/**
 * Test support: an extension registry holding the plugin.xml of every plug-in on the class path,
 * as Platform.getExtensionRegistry() gives it to the program outside Equinox.
 */
public class Registry {

	private static boolean installed = false;

	public static synchronized void install() throws Exception {
		// Later calls return at once, so contributions are added and the provider set only once.
		if (installed)
			return;
		// The same token goes to createRegistry and to every addContribution.
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, null);
		Enumeration<URL> urls = Registry.class.getClassLoader().getResources("plugin.xml");
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			String name;
			try (InputStream in = new URL(url.toString().replace("plugin.xml", "META-INF/MANIFEST.MF")).openStream()) {
				// Parameters after ';' are cut, so org.midatra;singleton:=true gives org.midatra.
				name = new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0];
			}
			try (InputStream in = url.openStream()) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(name), false, url.toString(), null, token);
			}
		}
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		installed = true;
	}
}
