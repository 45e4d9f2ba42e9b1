package com.selririx.themeapi.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selririx.stubs.RestMapServer;
import com.selririx.themeapi.ThemeDataSource;
import com.selririx.themeapi.ThemeDataSource.SourceType;
import com.selririx.themeapi.ThemeDoc;
import com.selririx.themeapi.ThemeDocSet;
import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeFactory;
import com.selririx.themeapi.ThemeField;
import com.selririx.themeapi.ThemeMap;
import com.selririx.themeapi.ThemeMap.MapState;
import com.selririx.themeapi.ThemeMapSetup;
import com.selririx.themeapi.ThemeMapSetup.PunctuationAction;
import com.selririx.themeapi.ThemeMapSetup.SummaryUnit;
import com.selririx.themeapi.ThemeServer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the REST implementation, run through ThemeFactory against the REST stand-in.
 */
public class RestServerTest {

	/**
	 * Shared by all tests, so maps made by one test stay visible to the others; tests use distinct
	 * names and never count on an empty server.
	 */
	static RestMapServer stub;
	static ThemeServer server;

	@BeforeClass
	public static void start() throws Exception {
		stub = RestMapServer.start(0);
		server = ThemeFactory.newInstance().getServer(new URL("http://localhost:" + stub.getPort() + "/"));
	}

	@AfterClass
	public static void stop() {
		stub.stop();
	}

	/**
	 * Drains an iterator, so paged results can be compared as whole lists.
	 */
	static <T> List<T> list(Iterator<T> it) {
		List<T> list = new ArrayList<T>();
		it.forEachRemaining(list::add);
		return list;
	}

	static List<String> names(Iterator<ThemeMap> it) {
		List<String> names = new ArrayList<String>();
		it.forEachRemaining(map -> names.add(map.getName()));
		return names;
	}

	/** A new map whose setup holds an XML source with the given number of doc ids. */
	static ThemeMap mapWithDocs(String name, int count) {
		ThemeMap map = server.createMap(name);
		ThemeMapSetup setup = map.openSetup();
		ThemeDataSource source = setup.addDataSource("xml", SourceType.XML_SOURCE);
		source.setHarvestUrl("http://ids.example.com/list");
		ThemeDocSet docSet = source.newDocSet("article");
		for (int i = 0; i < count; i++) {
			docSet.addDocId("doc" + i);
		}
		setup.save();
		// process changes the map on the server; refresh reloads it so that state and doc count on
		// this object are current.
		map.process();
		map.refresh();
		return map;
	}

	@Test
	public void mapsArePagedAHundredAtATime() {
		ThemeMap first = server.createMap("Paged");
		for (int i = 0; i < 120; i++) {
			server.createMap("Paged " + i);
		}
		List<String> all = names(server.mapIterator());
		// More than 120, because this test adds 121 maps and other tests' maps share the server.
		assertTrue(all.size() > 120);
		// getAllMaps and mapIterator must walk the same maps in the same order.
		assertEquals(all, names(server.getAllMaps().iterator()));
		List<String> fromFirst = names(server.mapIterator(first.getPath(), false));
		// Starting from the first map's path gives the tail of the full listing from that map on,
		// which relies on the server keeping creation order.
		assertEquals(all.subList(all.indexOf("Paged"), all.size()), fromFirst);

		// The next page's first map is deleted before the page is asked for: the pages end.
		ThemeMap last = server.createMap("Paged last");
		// With N maps listed, starting at index N-100 leaves exactly 100 up to the end. The extra
		// map fills the first page and becomes the next page's start; once it is deleted, that
		// next page comes back empty, so exactly 100 are seen.
		Iterator<ThemeMap> it = server.mapIterator(server.getAllMaps().get(all.size() - 100).getPath(), false);
		last.delete();
		assertEquals(100, names(it).size());
	}

	@Test
	public void lookupMapById() {
		ThemeMap map = server.createMap("Looked up");
		assertEquals("Looked up", server.lookupMap(map.getPath()).getName());
		// An unknown id gives null rather than an error.
		assertNull(server.lookupMap("no-such-map"));
	}

	@Test
	public void createMapKeepsWhatWasPosted() {
		// The guid becomes the map's path, and state, status and doc count are kept as posted.
		ThemeMap map = server.createMap("guid-1", "Posted", MapState.READY, "Processed 01 Jan 20, 10:00AM", 7);
		assertEquals("guid-1", map.getPath());
		assertEquals("Posted", map.getName());
		assertEquals(MapState.READY, map.getState());
		assertEquals(7, map.getDocCount());
		map = server.createMap("guid-2", "dir/sub", "With path", MapState.CREATED, "", 0);
		// A map created under a path is addressed as path/guid, and its URL finds it as well.
		assertEquals("dir/sub/guid-2", map.getPath());
		assertEquals("With path", server.lookupMap(map.getUrl()).getName());
		// A map made from a name alone starts in CREATED.
		assertEquals(MapState.CREATED, server.createMap("Named").getState());
	}

	@Test
	public void refreshDeleteAndReset() {
		ThemeMap map = mapWithDocs("Reset", 3);
		assertEquals(3, map.getDocCount());
		// The local object keeps its old state until it is reloaded, hence the refresh after
		// reset.
		map.reset();
		map.refresh();
		assertEquals(MapState.READY_TO_PROCESS, map.getState());
		assertEquals(0, map.getDocCount());
		map.delete();
		assertNull(server.lookupMap(map.getPath()));
	}

	@Test
	public void processAndPublish() {
		ThemeMap map = mapWithDocs("Processed", 2);
		assertEquals(MapState.READY, map.getState());
		assertEquals(2, map.getDocCount());
		assertEquals(ThemeMapImpl.PROCESSING_PROCESSED, map.getStatusCode());
		assertNotNull(map.getProcessedDate());
		ThemeMap published = map.publish();
		assertTrue(published.isPublished());
		assertEquals(MapState.PUBLISHED, published.getState());
		assertEquals("Processed", published.getName());
		// Publishing makes a separate map with its own path, while the source map remains.
		assertFalse(published.getPath().equals(map.getPath()));
		// The published copy holds the same documents in the same order.
		assertEquals(list(map.urlIterator()), list(published.urlIterator()));

		ThemeMap empty = server.createMap("Empty");
		// A map with no saved setup has no sources, so processing finds nothing and fails.
		empty.process();
		empty.refresh();
		assertEquals(MapState.FAILED_PROCESS, empty.getState());
		assertEquals(ThemeMapImpl.PROCESSING_ERROR_NO_DOCS, empty.getStatusCode());
		RestMapMeta meta = new RestMapMeta();
		meta.setStatus("No documents added");
		// Built straight from a RestMap with no server call, to check which status code the status
		// text "No documents added" gives.
		ThemeMap noneAdded = new ThemeMapImpl(null, new RestMap("m0", "m0", "None added", new Date(), meta), server);
		assertEquals(ThemeMapImpl.PROCESSING_NO_DOCS_ADDED, noneAdded.getStatusCode());
	}

	@Test
	public void documentsArePaged() {
		// The 250 documents span three pages of 100, 100 and 50, so both iterators must cross two
		// page boundaries.
		ThemeMap map = mapWithDocs("Documents", 250);
		List<String> urls = list(map.urlIterator());
		assertEquals(250, urls.size());
		// Checking the last URL shows that order is kept across pages and nothing is lost at the
		// end.
		assertEquals("doc249", urls.get(249));
		List<String> ids = new ArrayList<String>();
		for (ThemeDoc doc : list(map.docIterator())) {
			ids.add(doc.getId());
		}
		// The doc iterator's ids come in the same order as the URLs.
		assertEquals(urls, ids);
	}

	@Test
	public void mapChangesArePutAndKept() throws Exception {
		ThemeMap map = server.createMap("Changed");
		// Waits so that the later change's modified time is strictly after created, at millisecond
		// resolution.
		Thread.sleep(5);
		map.addRef();
		map.addRef();
		// Two adds and one release leave a reference count of 1.
		map.releaseRef();
		map.setMetaData("<props/>");
		map.setPublishTitle("Title");
		map.setPublishDescription("Description");
		// refresh reloads the map, so the asserts read what the server kept rather than local
		// values.
		map.refresh();
		assertEquals(1, map.getRefCount());
		assertEquals("<props/>", map.getMetaData());
		assertEquals("Title", map.getPublishTitle());
		assertEquals("Description", map.getPublishDescription());
		assertTrue(map.getModified().after(map.getCreated()));
	}

	@Test
	public void groupsAndMapsStatus() {
		ThemeMap a = mapWithDocs("Status A", 1);
		ThemeMap b = server.createMap("Status B");
		// createGroup reports success as true.
		assertTrue(server.createGroup(a.getPath(), "<group name='g'/>"));
		assertEquals(Collections.singletonList("<group name='g'/>"), stub.getGroups(a.getPath()));
		// The map ids go as one comma-separated string, and the results come back in the order
		// asked.
		MapsStatus status = server.getMapsStatus(a.getPath() + "," + b.getPath());
		assertEquals(2, status.getMaps().size());
		assertEquals(MapState.READY, status.getMaps().get(0).getMeta().getState());
		assertEquals(1, status.getMaps().get(0).getMeta().getDocCount());
		assertEquals("Status B", status.getMaps().get(1).getName());
		server.deleteAllGroups(a.getPath());
		// deleteAllGroups removes every group of the map.
		assertTrue(stub.getGroups(a.getPath()).isEmpty());
	}

	@Test
	public void setupIsKept() {
		ThemeMap map = server.createMap("Setup");
		try {
			// ISO-8859-1 is refused with IllegalArgumentException, while UTF-8 below is accepted.
			map.openSetup("ISO-8859-1");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		ThemeMapSetup setup = map.openSetup("UTF-8");
		setup.setSummarySize(9);
		setup.setSummaryUnits(SummaryUnit.SUMMARY_UNITS_PHRASES);
		setup.setStopWords(Arrays.asList("the", "a"));
		setup.setExcludeNumeric(false);
		Map<Character, PunctuationAction> punctuation = new HashMap<Character, PunctuationAction>();
		punctuation.put('-', PunctuationAction.SKIP);
		punctuation.put('(', PunctuationAction.END_TOKEN);
		setup.setPunctuationActions(punctuation);
		// One source of each type, named after that type, so each one can be found by its type
		// name below.
		for (SourceType type : SourceType.values()) {
			setup.addDataSource(type.name(), type).setHarvestDepth(2);
		}
		try {
			// The loop above already used the name WWW_SOURCE, so adding it again with another
			// type must fail.
			setup.addDataSource("WWW_SOURCE", SourceType.FILE_SOURCE);
			fail();
		} catch (ThemeException expected) {
		}
		ThemeDataSource web = setup.getSource("WWW_SOURCE");
		web.setHarvestUrl("http://www.example.com/");
		web.setExtensions(Arrays.asList(".pdf"));
		web.getFilter().setExcludedWordList(Arrays.asList("spam"));
		web.setMaximumTerms(300);
		ThemeDocSet docSet = setup.getSource("XML_SOURCE").newDocSet("article");
		ThemeField field = docSet.newField("title");
		field.setDisplayName("Title");
		field.setIdentity(true);
		field.setRequestLimit(4);
		docSet.addDocId("a1");
		setup.save();
		// Saving closes the setup, so it is opened again to read back what was kept.
		assertFalse(setup.isOpen());

		setup = map.openSetup();
		assertEquals(9, setup.getSummarySize());
		assertEquals(SummaryUnit.SUMMARY_UNITS_PHRASES, setup.getSummaryUnits());
		assertEquals(Arrays.asList("the", "a"), setup.getStopWords());
		assertFalse(setup.isExcludeNumeric());
		// The punctuation map must come back entry for entry.
		assertEquals(punctuation, setup.getPunctuationActions());
		// No extra sources exist, so the refused duplicate was not added.
		assertEquals(SourceType.values().length, setup.getSources().size());
		for (SourceType type : SourceType.values()) {
			assertEquals(type, setup.getSource(type.name()).getSourceType());
			assertEquals(2, setup.getSource(type.name()).getHarvestDepth());
		}
		web = setup.getSource("WWW_SOURCE");
		assertEquals("http://www.example.com/", web.getHarvestUrl());
		assertEquals(Arrays.asList(".pdf"), web.getExtensions());
		assertEquals(Arrays.asList("spam"), web.getFilter().getExcludedWordList());
		assertEquals(300, web.getMaximumTerms());
		// The XML source holds the one doc set made above, with its one field.
		docSet = setup.getSource("XML_SOURCE").docSetIterator().next();
		assertEquals("article", docSet.getType());
		field = docSet.fieldIterator().next();
		assertEquals("Title", field.getDisplayName());
		assertTrue(field.isIdentity());
		assertEquals(4, field.getRequestLimit());
		assertEquals(Arrays.asList("a1"), list(docSet.docIdIterator()));
	}
}
