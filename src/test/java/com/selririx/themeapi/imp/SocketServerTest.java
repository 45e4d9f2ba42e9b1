/*
 * Drives the socket implementation through the public interfaces against a stub server that the
 * base class starts, logging in before each test and out after. Tests create, change, process,
 * reset, publish, list and delete maps, and check that failed logins and failed map opens leave no
 * thread running Server.run behind.
 */
package com.selririx.themeapi.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selririx.themeapi.ThemeDataSource;
import com.selririx.themeapi.ThemeDocSet;
import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeMap;
import com.selririx.themeapi.ThemeMapSetup;
import com.selririx.themeapi.communication.Server;
import com.selririx.themeapi.data.MapData;
import com.selririx.themeapi.data.PublisherMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The jobs of the socket implementation, run through ThemeFactory against the socket stand-in.
 */
public class SocketServerTest extends SocketStubSupport {

	@Test
	public void loginAndLogout() throws InterruptedException {
		assertTrue(server.isConnected());
		assertEquals("ann@example.com", server.getUser());
		// Login to this stub is expected to settle on communication version 8.
		assertEquals(8, server.getCommVersion());
		server.logout();
		assertFalse(server.isConnected());
		// Sampled after logout and before the failing login, so a runner the failed login leaves
		// alive shows up as new.
		Set<Thread> runnersBefore = runners();
		try {
			server.login("ann@example.com", "wrong");
			fail();
		} catch (ThemeException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("Unable to authenticate the email address ann@example.com"));
		}
		assertNoNewRunner(runnersBefore);
	}

	private static void assertNoNewRunner(Set<Thread> runnersBefore) throws InterruptedException {
		// Polls up to 20 times at 100 ms, about two seconds, for threads that appeared since the
		// snapshot to end, then asserts none remain.
		for (int waits = 0; !runnersBefore.containsAll(runners()) && waits < 20; waits++)
			Thread.sleep(100);
		assertTrue("a connection left its runner thread", runnersBefore.containsAll(runners()));
	}

	/**
	 * Threads are found by their live stacks: any thread with a frame in Server.run counts,
	 * whatever its name.
	 */
	private static Set<Thread> runners() {
		Set<Thread> runners = new HashSet<Thread>();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().equals(Server.class.getName()) && frame.getMethodName().equals("run"))
					runners.add(thread.getKey());
		return runners;
	}

	@Test
	public void createMapIsReadyToProcess() {
		ThemeMap map = server.createMap("Created");
		assertEquals("Created", map.getName());
		assertEquals(ThemeMap.MapState.READY_TO_PROCESS, map.getState());
		assertTrue(map.getUrl(), map.getUrl().startsWith("map://localhost/"));
		try {
			// A whitespace-only name is refused with IllegalArgumentException, not ThemeException.
			server.createMap(" ");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void listedMapsAreTheServersMaps() {
		ThemeMap map = server.createMap("Listed");
		assertTrue(server.getAllMaps().contains(map));
		List<ThemeMap> iterated = new ArrayList<ThemeMap>();
		for (Iterator<ThemeMap> it = server.mapIterator(); it.hasNext();) {
			iterated.add(it.next());
		}
		// The iterator must give the same maps in the same order as getAllMaps, since the lists
		// are compared with equals.
		assertEquals(server.getAllMaps(), iterated);
	}

	@Test
	public void lookupMapByUrl() {
		ThemeMap map = server.createMap("Looked up");
		ThemeMap found = server.lookupMap(map.getUrl());
		assertEquals("Looked up", found.getName());
		assertEquals(map, found);
		// A URL that names no map gives null instead of throwing.
		assertNull(server.lookupMap("map://localhost/maps/none"));
	}

	@Test
	public void changesAreStoredByTheServer() {
		ThemeMap map = server.createMap("Before");
		map.setName("After");
		map.setMetaData("<props a='1'/>");
		// Two addRef calls and one releaseRef leave a count of 1, read through a fresh lookup so
		// it reflects what the server stored.
		map.addRef();
		map.addRef();
		map.releaseRef();
		ThemeMap readBack = server.lookupMap(map.getUrl());
		assertEquals("After", readBack.getName());
		assertEquals("<props a='1'/>", readBack.getMetaData());
		assertEquals(1, readBack.getRefCount());
	}

	@Test
	public void deleteAndReset() {
		ThemeMap map = mapWithSite("Reset", "http://www.example.com/");
		map.process();
		// Each change is followed by refresh before the map's state or counts are read.
		map.refresh();
		assertEquals(1, map.getDocCount());
		map.reset();
		map.refresh();
		assertEquals(ThemeMap.MapState.READY_TO_PROCESS, map.getState());
		assertEquals(0, map.getDocCount());
		map.delete();
		assertFalse(server.getAllMaps().contains(map));
		assertNull(server.lookupMap(map.getUrl()));
	}

	@Test
	public void processCollectsTheSetupsDocuments() {
		ThemeMap map = mapWithSite("Processed", "http://www.example.com/");
		map.process(ThemeMap.ProcessMethod.PROCESS_FULL);
		map.refresh();
		assertEquals(ThemeMap.MapState.READY, map.getState());
		assertEquals(1, map.getDocCount());
		assertEquals(ThemeMapImpl.PROCESSING_PROCESSED, map.getStatusCode());
		assertNotNull(map.getProcessedDate());
		// The processed date must lie within 120000 ms, two minutes, of the local clock.
		assertTrue(Math.abs(map.getProcessedDate().getTime() - System.currentTimeMillis()) < 120000);
	}

	@Test
	public void processWithoutDocumentsFails() {
		ThemeMap map = server.createMap("Empty");
		map.process();
		map.refresh();
		assertEquals(ThemeMap.MapState.FAILED_PROCESS, map.getState());
		assertEquals(ThemeMapImpl.PROCESSING_ERROR_NO_DOCS, map.getStatusCode());
		// Built locally with a null second argument: a status text of "No documents added" maps to
		// PROCESSING_NO_DOCS_ADDED, distinct from the no-docs error the empty map gets.
		PublisherMap noneAdded = new PublisherMap(new MapData("map0", "None added"), false, false, false, 0, 0L, "No documents added", PublisherMap.PROCESS_AUTO);
		assertEquals(ThemeMapImpl.PROCESSING_NO_DOCS_ADDED, new ThemeMapImpl(noneAdded, null).getStatusCode());
		// A map whose processing failed refuses a second process call with ThemeException.
		try {
			map.process();
			fail();
		} catch (ThemeException expected) {
		}
	}

	@Test
	public void publishMakesAPublishedCopy() {
		ThemeMap map = mapWithSite("To publish", "http://www.example.com/a");
		map.process();
		map.refresh();
		ThemeMap published = map.publish();
		assertEquals(ThemeMap.MapState.PUBLISHED, published.getState());
		assertTrue(published.isPublished());
		// publish returns a separate map, unequal to its source, that lists the same document
		// URLs.
		assertFalse(published.equals(map));
		assertEquals(urls(map), urls(published));
		assertEquals(ThemeMapImpl.PROCESSING_PUBLISHED, published.getStatusCode());
	}

	@Test
	public void urlIteratorGivesEveryDocumentOverSeveralFrames() throws InterruptedException {
		ThemeMap map = server.createMap("Urls");
		ThemeMapSetup setup = map.openSetup();
		ThemeDataSource source = setup.addDataSource("xml", ThemeDataSource.SourceType.XML_SOURCE);
		source.setHarvestUrl("http://ids.example.com/list");
		ThemeDocSet docSet = source.newDocSet("article");
		docSet.newField("title");
		List<String> ids = new ArrayList<String>();
		// 120 ids are added so the listing spans several frames; the iterator must return them all
		// in insertion order.
		for (int i = 0; i < 120; i++) {
			ids.add("doc" + i);
			docSet.addDocId("doc" + i);
		}
		setup.save();
		map.process();
		assertEquals(ids, urls(map));

		// A map that cannot be opened leaves no map connection behind.
		map.delete();
		Set<Thread> runnersBefore = runners();
		try {
			map.urlIterator();
			fail();
		} catch (ThemeException expected) {
		}
		assertNoNewRunner(runnersBefore);
	}

	@Test
	public void primaryAdminUserIsTheServersUser() throws Exception {
		// Reaches past the interface to the socket connection to read the primary admin id,
		// expected to be the logged-in user.
		assertEquals("ann@example.com", ((ThemeServerImpl) server).getConnection().getServer().getPrimaryAdminUserID());
	}
}
