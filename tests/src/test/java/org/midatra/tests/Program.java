package org.midatra.tests;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Test support: Share Media started as launcher/run.sh starts it, Equinox on the plug-ins of
 * launcher/target/plugins, in this JVM. Its objects live in the bundles' class loaders, so the tests
 * reach them by reflection.
 */
public class Program {

	private final File home;
	private Thread thread;
	private volatile Throwable failure;

	public Program(File home) {
		this.home = home;
	}

	public File getHome() {
		return home;
	}

	/**
	 * Starts the program and waits until its window is open.
	 */
	public void start() throws Exception {
		// a home of its own says no to Jabber, unless the test set it up
		File settings = new File(home, "settings.properties");
		if (!settings.exists())
			java.nio.file.Files.write(settings.toPath(), "jabber.enable=false\n".getBytes());
		File conf = new File(home, "configuration");
		Process configure = new ProcessBuilder(System.getProperty("launcher.dir") + "/configure.sh", conf.getPath())
				.inheritIO().start();
		if (configure.waitFor() != 0)
			throw new IllegalStateException("configure.sh failed");
		System.setProperty("sharemedia.home", home.getPath());
		System.setProperty("log4j.configuration", "file:" + System.getProperty("launcher.dir") + "/log4j.properties");
		// what an earlier start in this JVM left behind
		System.clearProperty("org.osgi.framework.storage");
		final String[] args = { "-configuration", conf.getPath(), "-data", new File(home, "workspace").getPath(), "-clean",
				"-consoleLog" };
		thread = new Thread(() -> {
			try {
				EclipseStarter.run(args, null);
			} catch (Throwable e) {
				failure = e;
			}
		}, "Share Media");
		thread.start();
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end && failure == null) {
			Thread.sleep(500);
			if (EclipseStarter.isRunning() && isWorkbenchRunning() && ui(() -> workbench("getActiveWorkbenchWindow")) != null)
				return;
		}
		throw new IllegalStateException("the window did not open", failure);
	}

	/**
	 * Closes the workbench as Quit does and waits until the program has ended.
	 */
	public void stop() throws Exception {
		if (isWorkbenchRunning())
			ui(() -> workbench("close"));
		thread.join(60000);
		if (thread.isAlive())
			EclipseStarter.shutdown();
	}

	public Bundle bundle(String name) {
		BundleContext context = EclipseStarter.getSystemBundleContext();
		for (Bundle bundle : context.getBundles()) {
			if (bundle.getSymbolicName().equals(name))
				return bundle;
		}
		throw new IllegalArgumentException(name);
	}

	public Class<?> type(String bundle, String name) throws ClassNotFoundException {
		return bundle(bundle).loadClass(name);
	}

	private boolean isWorkbenchRunning() throws Exception {
		return (Boolean) type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI").getMethod("isWorkbenchRunning")
				.invoke(null);
	}

	/**
	 * Calls a method of the workbench, PlatformUI.getWorkbench().
	 */
	public Object workbench(String method, Object... args) throws Exception {
		Object workbench = type("org.eclipse.ui.workbench", "org.eclipse.ui.PlatformUI").getMethod("getWorkbench").invoke(null);
		return call(workbench, method, args);
	}

	/**
	 * Runs the code on the UI thread and returns its result.
	 */
	public <T> T ui(final Callable<T> code) throws Exception {
		final Object[] result = new Object[1];
		final Throwable[] error = new Throwable[1];
		Object display = workbench("getDisplay");
		call(display, "syncExec", (Runnable) () -> {
			try {
				result[0] = code.call();
			} catch (Throwable e) {
				error[0] = e;
			}
		});
		if (error[0] instanceof Error)
			throw (Error) error[0];
		if (error[0] != null)
			throw (Exception) error[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * The body of a main method run by runInNewJvm: exits 0 when it ends, 1 when it throws.
	 */
	public static void exit(Callable<?> body) {
		try {
			body.call();
			System.exit(0);
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Runs the main method of the class in a new JVM on this class path, as a second start of the
	 * program must be, and returns its exit code, -1 when it has not ended after five minutes.
	 */
	public static int runInNewJvm(Class<?> main, String... args) throws Exception {
		java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dlauncher.dir=" + System.getProperty("launcher.dir"), main.getName()));
		command.addAll(java.util.Arrays.asList(args));
		Process process = new ProcessBuilder(command).inheritIO().start();
		if (!process.waitFor(5, java.util.concurrent.TimeUnit.MINUTES)) {
			process.destroyForcibly();
			return -1;
		}
		return process.exitValue();
	}

	/**
	 * The text fields under the control, in order.
	 */
	public static java.util.List<Object> texts(Object control, java.util.List<Object> texts) throws Exception {
		if (control.getClass().getSimpleName().equals("Text"))
			texts.add(control);
		if (control.getClass().getSimpleName().matches("Composite|Group"))
			for (Object child : (Object[]) call(control, "getChildren"))
				texts(child, texts);
		return texts;
	}

	/**
	 * Calls the public method of that name and number of arguments on the object.
	 */
	public static Object call(Object target, String method, Object... args) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length && fits(m, args)) {
					m.setAccessible(true);
					return m.invoke(target instanceof Class ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + method);
	}

	private static boolean fits(Method m, Object[] args) {
		Class<?>[] types = m.getParameterTypes();
		for (int i = 0; i < args.length; i++) {
			if (args[i] != null && !types[i].isPrimitive() && !types[i].isInstance(args[i]))
				return false;
		}
		return true;
	}
}
