package com.selririx.themeapi.imp;

import com.selririx.stubs.SocketMapServer;
import com.selririx.themeapi.ThemeDataSource;
import com.selririx.themeapi.ThemeFactory;
import com.selririx.themeapi.ThemeMap;
import com.selririx.themeapi.ThemeMapSetup;
import com.selririx.themeapi.ThemeServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the socket stand-in on a free port from 4910 to 4999 and logs in to it through ThemeFactory.
 */
public abstract class SocketStubSupport {

	/**
	 * One stub serves every test in the class. Each test gets its own login.
	 */
	static SocketMapServer stub;
	ThemeServer server;

	@BeforeClass
	public static void startStub() throws Exception {
		// Ports 4910 to 4999 are the range ThemeFactory sends to the socket implementation.
		stub = SocketMapServer.onFreePort(4910, 4999, Collections.singletonMap("ann@example.com", "secret"));
	}

	@AfterClass
	public static void stopStub() throws Exception {
		stub.close();
	}

	@Before
	public void login() {
		server = ThemeFactory.newInstance().getServer("localhost", stub.getPort());
		server.login("ann@example.com", "secret");
	}

	@After
	public void logout() {
		// Logs out after every test, so no connection outlives its test.
		server.logout();
	}

	/**
	 * Collects the map's document URLs in iterator order.
	 */
	static List<String> urls(ThemeMap map) {
		List<String> urls = new ArrayList<String>();
		for (Iterator<String> it = map.urlIterator(); it.hasNext();) {
			urls.add(it.next());
		}
		return urls;
	}

	/** A new map whose setup holds one web source with the given harvest URL. */
	ThemeMap mapWithSite(String name, String url) {
		ThemeMap map = server.createMap(name);
		ThemeMapSetup setup = map.openSetup();
		setup.addDataSource("web", ThemeDataSource.SourceType.WWW_SOURCE).setHarvestUrl(url);
		// Saved but not processed, so the map still holds no documents.
		setup.save();
		return map;
	}
}
