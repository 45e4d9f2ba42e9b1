/*
 * Checks how the factory picks an implementation: ports 4910 and 4999 give the socket server
 * class, the neighbours 4909 and 5000 give the REST class, and so does the URL form.
 */
package com.selririx.themeapi;

import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.Test;

public class ThemeFactoryTest {

	@Test
	public void portPicksTheImplementation() throws Exception {
		ThemeFactory factory = ThemeFactory.newInstance();
		assertTrue(factory.getServer("localhost", 4910) instanceof com.selririx.themeapi.imp.ThemeServerImpl);
		assertTrue(factory.getServer("localhost", 4999) instanceof com.selririx.themeapi.imp.ThemeServerImpl);
		assertTrue(factory.getServer("localhost", 4909) instanceof com.selririx.themeapi.rest.ThemeServerImpl);
		assertTrue(factory.getServer("localhost", 5000) instanceof com.selririx.themeapi.rest.ThemeServerImpl);
		assertTrue(factory.getServer(new URL("http://localhost:4911/")) instanceof com.selririx.themeapi.rest.ThemeServerImpl);
	}
}
