/*
 * Runs a Python dictionary server as a child process around each test, as a JUnit rule. start
 * launches the script on PORT with a data directory, discarding its standard output, then polls
 * the port until a connection succeeds. stop kills the process and waits for it to exit.
 */
package com.pelveto.android;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Runs the dictionary server stand-in (stubs/server) on loopback, at the port the app's config
 * names, for the length of a test.
 */
public final class StubServer extends ExternalResource {

	public static final int PORT = 47631;

	private Process process;

	@Override
	protected void before() throws Exception {
		start(new File("stubs/server/data"));
	}

	public void start(File data) throws Exception {
		process = new ProcessBuilder("python3", "stubs/server/dictionary_server.py", "--port",
				String.valueOf(PORT), "--data", data.getPath())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// The server gets 20 seconds to accept a connection.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				new Socket("localhost", PORT).close();
				return;
			} catch (IOException e) {
				// Fails at once if the process has already exited, rather than polling until the
				// deadline.
				if (!process.isAlive() || System.currentTimeMillis() > end) {
					throw new IllegalStateException("dictionary server did not start", e);
				}
				Thread.sleep(50);
			}
		}
	}

	public void stop() throws InterruptedException {
		process.destroy();
		// Blocks until the process has actually exited, so a later start begins with the old
		// server gone.
		process.waitFor();
	}

	@Override
	protected void after() {
		try {
			stop();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
