/*
 * Runs a local HTTP server as the crash report endpoint and sends CmdCrashReportSetParams through
 * unityCall. Params that come before a "url" are kept and handed to ACRA once the url sets it up;
 * later ones go straight to ACRA. The UnityLogString and UnityStackTrace pair is posted only after
 * set-up and only once. Bodies posted to the server are queued so the test can wait for them with
 * timeouts.
 */
package com.lanretro.phonefight;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ACRA set up on the game's url, custom data kept, the Unity exception reported. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportJobTest {

	/**
	 * The server's handler thread adds and the test thread polls, so a blocking, thread-safe queue
	 * is used.
	 */
	private final BlockingQueue<String> _posts = new LinkedBlockingQueue<String>();
	private HttpServer _server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back at 193 to build the url.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/report", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The length 2 matches the two bytes of "ok" written next.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
			ex.close();
			// Added after the exchange is closed, so a polled body means the response has already
			// been sent.
			_posts.add(body);
		});
		_server.start();
	}

	@After
	public void stopServer() {
		_server.stop(0);
	}

	@Test
	public void paramsAreKeptAndTheUnityExceptionIsPostedOnceSetUp() throws Exception {
		GameHost h = GameHost.start();
		h.register("CmdCrashReportSetParams", "crashParams");
		String unityCrash = "[{\"type\":\"crashParams\",\"param\":{\"UnityLogString\":\"NullReferenceException\",\"UnityStackTrace\":\"at Fight.Update()\"}}]";

		h.call("[{\"type\":\"crashParams\",\"param\":{\"player\":\"42\"}}]");
		h.call(unityCrash);
		// The "url" param is what sets up reporting; "level" comes in the same call and is kept
		// too.
		h.call("[{\"type\":\"crashParams\",\"param\":{\"url\":\"http://127.0.0.1:" + _server.getAddress().getPort() + "/report\",\"level\":\"3\"}}]");
		h.call("[{\"type\":\"crashParams\",\"param\":{\"arena\":\"dojo\"}}]");

		ErrorReporter reporter = ACRA.getErrorReporter();
		assertEquals("kept before set-up, then replayed", "42", reporter.getCustomData("player"));
		assertEquals("3", reporter.getCustomData("level"));
		assertEquals("straight to ACRA after set-up", "dojo", reporter.getCustomData("arena"));
		// The exception sent at 192 came before set-up and was never posted.
		assertNull("nothing reported before set-up", _posts.poll(1, TimeUnit.SECONDS));

		h.call(unityCrash);
		// Posting happens off the test thread over HTTP, so this waits up to 30 seconds.
		assertNotNull("one report posted to the url", _posts.poll(30, TimeUnit.SECONDS));
		// After the report, the custom data keys that held the exception are removed again.
		assertNull(reporter.getCustomData("UNITY_STRING_LOG"));
		assertNull(reporter.getCustomData("UNITY_STRING_STACK_TRACE"));
		assertNull("only one", _posts.poll(1, TimeUnit.SECONDS));
	}
}
