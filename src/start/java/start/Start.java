/*
 * Starts the backend server, asking for port 0 and then reading the port it reports, and stores
 * its address in the system property pipidao.server. It then runs StartScreen through JUnit and
 * prints each failure's trace. Finally it stops the server and exits with 0 on success and 1
 * otherwise.
 */
package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import backend.BackendServer;

/**
 * The program's start: runs the backend replacement on loopback, points HttpURL at it (the
 * pipidao.server property, set before any app class loads) and then, under Robolectric, starts the
 * launcher activity (StartScreen), writes a PNG of its screen and prints the texts it shows.
 * Optional argument: the PNG's path (default target/start-screen.png).
 */
public class Start {

	public static void main(String[] args) {
		if (args.length > 0) {
			// StartScreen reads this property as the PNG path.
			System.setProperty("start.png", args[0]);
		}
		BackendServer server = BackendServer.start(0);
		System.setProperty("pipidao.server", "http://127.0.0.1:" + server.port() + "/");
		System.out.println("backend on " + System.getProperty("pipidao.server"));
		Result result = new JUnitCore().run(StartScreen.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		// exit ends the process even if other threads are still running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
