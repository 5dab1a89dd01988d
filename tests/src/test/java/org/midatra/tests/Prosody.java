/*
 * Starts a prosody XMPP server for tests once nothing answers on port 5222, registers each
 * requested account with prosodyctl, then runs prosody in the foreground and polls the port until
 * it accepts connections. Both commands run in a new temporary data folder, which also receives
 * their output.
 */
package org.midatra.tests;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Test support: Debian's prosody on this machine, with tests/prosody/prosody.cfg.lua, a new data
 * folder and the accounts asked, all with the password "secret". The XMPP domain is 127.0.0.1.
 */
public class Prosody {

	static final String DOMAIN = "127.0.0.1";

	private final Process process;

	public Prosody(String... accounts) throws Exception {
		try (Socket socket = new Socket(DOMAIN, 5222)) {
			// A successful connection means the port is taken; the IOException of a refused
			// connection is the expected case and is swallowed.
			throw new IllegalStateException("another XMPP server runs on port 5222");
		} catch (java.io.IOException free) {
		}
		File data = Files.createTempDirectory("prosody").toFile();
		String config = new File(System.getProperty("launcher.dir"), "../tests/prosody/prosody.cfg.lua").getCanonicalPath();
		for (String account : accounts)
			run(data, "prosodyctl", "--config", config, "register", account, DOMAIN, "secret").waitFor();
		process = run(data, "prosody", "--config", config, "-F");
		// Up to 100 tries 100 ms apart, about ten seconds.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket(DOMAIN, 5222)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("prosody did not start");
	}

	private static Process run(File data, String... command) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command).directory(data).redirectErrorStream(true)
				.redirectOutput(new File(data, command[0] + ".out"));
		builder.environment().put("PROSODY_DATA", data.getPath());
		return builder.start();
	}

	public void stop() throws Exception {
		process.destroy();
		process.waitFor();
	}
}
