/*
 * Runs the example program against two stub servers, the socket one on a free port from 4910 to
 * 4999 and the REST one started with port 0, and checks the printed output of each step for both.
 */
package com.selririx.themeapi;

import static org.junit.Assert.assertTrue;

import com.selririx.examples.MapExample;
import com.selririx.stubs.RestMapServer;
import com.selririx.stubs.SocketMapServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.Test;

/**
 * The README's example, run against each stand-in.
 */
public class ExampleTest {

	/**
	 * Swaps System.out for a UTF-8 buffer while the example runs and restores it in finally, so a
	 * failing run still gives the console back; returns the captured text decoded with the same
	 * charset.
	 */
	static String run(int port) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			MapExample.main(new String[] { "localhost", String.valueOf(port), "ann@example.com", "secret" });
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void exampleRunsAgainstBothServers() throws Exception {
		SocketMapServer socketStub = SocketMapServer.onFreePort(4910, 4999, Collections.singletonMap("ann@example.com", "secret"));
		RestMapServer restStub = RestMapServer.start(0);
		try {
			for (int port : new int[] { socketStub.getPort(), restStub.getPort() }) {
				String printed = run(port);
				assertTrue(printed, printed.contains("Created Example map"));
				assertTrue(printed, printed.contains("Example map: READY, Processed "));
				assertTrue(printed, printed.contains("  http://www.example.com/"));
				assertTrue(printed, printed.contains("Published Example map: PUBLISHED"));
			}
		} finally {
			// Both stubs are shut down even when an assertion fails.
			socketStub.close();
			restStub.stop();
		}
	}
}
