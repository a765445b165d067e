package com.dorvator.pipidaoSimple;

import static org.junit.Assert.fail;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Shadows;

import backend.BackendServer;

/**
 * Starts the backend replacement once per JVM on a free loopback port and points HttpURL at it,
 * and runs the main looper until the app's asynchronous work has come back.
 */
public class TestServer {

	/** Call before any app class reads HttpURL. */
	public static synchronized void start() {
		if (System.getProperty("pipidao.server") == null) {
			BackendServer server = BackendServer.start(0);
			System.setProperty("pipidao.server", "http://127.0.0.1:" + server.port() + "/");
		}
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
	}
}
