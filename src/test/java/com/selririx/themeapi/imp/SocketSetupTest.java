/*
 * Saves map setups through the socket client, opens them again and compares each setting with what
 * was set. Covers map-level options, one source of each type, filter and word-list settings, and
 * XML doc sets with fields and ids, plus the refusals: host-less harvest URLs, XML sources with no
 * doc set, duplicate source names and edits to a closed setup.
 */
package com.selririx.themeapi.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selririx.themeapi.ThemeDataSource;
import com.selririx.themeapi.ThemeDataSource.SourceType;
import com.selririx.themeapi.ThemeDocSet;
import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeField;
import com.selririx.themeapi.ThemeFilter;
import com.selririx.themeapi.ThemeMap;
import com.selririx.themeapi.ThemeMapSetup;
import com.selririx.themeapi.ThemeMapSetup.PunctuationAction;
import com.selririx.themeapi.ThemeMapSetup.SummaryUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Map setup through the socket implementation: each job saves a setup, opens it again and reads
 * back what the stand-in kept.
 */
public class SocketSetupTest extends SocketStubSupport {

	@Test
	public void mapSettingsAreKept() {
		ThemeMap map = server.createMap("Settings");
		ThemeMapSetup setup = map.openSetup();
		// A fresh setup carries default punctuation actions: quote and brackets end a token,
		// hyphen is skipped, full stop is left unchanged.
		Map<Character, PunctuationAction> punctuation = setup.getPunctuationActions();
		assertEquals(PunctuationAction.END_TOKEN, punctuation.get('"'));
		assertEquals(PunctuationAction.END_TOKEN, punctuation.get('('));
		assertEquals(PunctuationAction.END_TOKEN, punctuation.get(')'));
		assertEquals(PunctuationAction.SKIP, punctuation.get('-'));
		assertEquals(PunctuationAction.NO_CHANGE, punctuation.get('.'));
		punctuation.put('.', PunctuationAction.SKIP);
		// The map read from the setup is edited and passed back; the later equality check shows
		// every entry is kept, not just the changed one.
		setup.setPunctuationActions(punctuation);
		setup.setSummarySize(12);
		setup.setSummaryUnits(SummaryUnit.SUMMARY_UNITS_SENTENCES);
		// Stop words are trimmed and empty or blank entries dropped, so these four inputs come
		// back as "the" and "a".
		setup.setStopWords(Arrays.asList(" the ", "", "a", "   "));
		setup.setExcludeNumeric(false);
		setup.setExcludeAlphaNumeric(false);
		setup.setExcludeGeneticSequences(false);
		setup.setMapName("Settings map");
		setup.setServerName("maps.example.com");
		// Setting the directory to its own value must leave it equal to the map's path.
		setup.setDirectory(setup.getDirectory());
		setup.save();

		setup = map.openSetup();
		assertEquals(12, setup.getSummarySize());
		assertEquals(SummaryUnit.SUMMARY_UNITS_SENTENCES, setup.getSummaryUnits());
		assertEquals(Arrays.asList("the", "a"), setup.getStopWords());
		assertFalse(setup.isExcludeNumeric());
		assertFalse(setup.isExcludeAlphaNumeric());
		assertFalse(setup.isExcludeGeneticSequences());
		assertEquals(punctuation, setup.getPunctuationActions());
		assertEquals("Settings map", setup.getMapName());
		assertEquals("maps.example.com", setup.getServerName());
		assertEquals(map.getPath(), setup.getDirectory());
		setup.close();
	}

	@Test
	public void dataSourcesOfEveryTypeAreKept() {
		ThemeMap map = server.createMap("Sources");
		ThemeMapSetup setup = map.openSetup();
		// One source per SourceType, named after the type, so each can be fetched by name after
		// reopening.
		for (SourceType type : SourceType.values()) {
			ThemeDataSource source = setup.addDataSource(type.name(), type);
			source.setHarvestDepth(3);
			source.setDocSeparator("--" + type);
			source.setStopWords(Arrays.asList("stop", type.name()));
		}
		// Only the web and XML sources get a harvest URL, and the XML source also a doc set, which
		// save requires for that type.
		setup.getSource("WWW_SOURCE").setHarvestUrl("http://www.example.com/");
		setup.getSource("XML_SOURCE").setHarvestUrl("http://ids.example.com/list");
		setup.getSource("XML_SOURCE").newDocSet("article").addDocId("a1");
		try {
			// A name already in use is refused with ThemeException even for a different type.
			setup.addDataSource("WWW_SOURCE", SourceType.FILE_SOURCE);
			fail();
		} catch (ThemeException expected) {
		}
		setup.save();

		setup = map.openSetup();
		// The refused duplicate left nothing behind: exactly one source per type was saved.
		assertEquals(SourceType.values().length, setup.getSources().size());
		for (SourceType type : SourceType.values()) {
			ThemeDataSource source = setup.getSource(type.name());
			assertEquals(type, source.getSourceType());
			assertEquals(3, source.getHarvestDepth());
			assertEquals("--" + type, source.getDocSeparator());
			assertEquals(Arrays.asList("stop", type.name()), source.getStopWords());
		}
		assertEquals("http://www.example.com/", setup.getSource("WWW_SOURCE").getHarvestUrl());
		assertEquals("http://ids.example.com/list", setup.getSource("XML_SOURCE").getHarvestUrl());
		setup.close();
	}

	@Test
	public void saveRefusesAHarvestUrlWithoutHost() {
		// Both URL-based types refuse a file URL, which has no host; each pass opens a new map
		// because a failed save leaves the setup closed.
		for (SourceType type : new SourceType[] { SourceType.WWW_SOURCE, SourceType.XML_SOURCE }) {
			ThemeMapSetup setup = server.createMap("No host").openSetup();
			ThemeDataSource source = setup.addDataSource("source", type);
			source.setHarvestUrl("file:///tmp/list");
			if (type == SourceType.XML_SOURCE) {
				// The XML source gets a doc set so that the failure comes from the URL, not from
				// the missing doc set.
				source.newDocSet("article");
			}
			try {
				setup.save();
				fail(type.name());
			} catch (ThemeException expected) {
				assertTrue(expected.getMessage().contains("Invalid harvest url"));
			}
			assertFalse(setup.isOpen());
		}
	}

	@Test
	public void filterAndListSettingsAreKept() {
		ThemeMap map = server.createMap("Filter");
		ThemeMapSetup setup = map.openSetup();
		ThemeDataSource source = setup.addDataSource("files", SourceType.FILE_SOURCE);
		// Extensions are stored with a leading dot: "pdf" reads back as ".pdf".
		source.setExtensions(Arrays.asList("pdf", "doc"));
		// The source's include words are the same list the filter reports as its included words.
		source.setIncludeWords(Arrays.asList("maps", "themes"));
		source.setExludeWords(Arrays.asList("spam"));
		source.setMinimumTerms(4);
		source.setMaximumTerms(400);
		source.setWordToLinkRatio(7);
		ThemeFilter filter = source.getFilter();
		filter.setMinWords(10);
		// Max words and the unique word ratio set on the filter are read back from the source, so
		// both share these settings.
		filter.setMaxWords(5000);
		filter.setUniqueWordRatio(30);
		// Excluded words get the same trimming and dropping of blanks as stop words.
		filter.setExcludedWordList(Arrays.asList(" spam ", "", "junk"));
		setup.save();

		source = map.openSetup().getSource("files");
		filter = source.getFilter();
		assertEquals(Arrays.asList(".pdf", ".doc"), source.getExtensions());
		assertEquals(Arrays.asList("maps", "themes"), source.getIncludeWords());
		assertEquals(Arrays.asList("maps", "themes"), filter.getIncludedWordList());
		assertEquals(Arrays.asList("spam", "junk"), filter.getExcludedWordList());
		assertEquals(10, filter.getMinWords());
		assertEquals(5000, source.getMaximumWords());
		assertEquals(30, source.getUniqueWordRatio());
		assertEquals(4, source.getMinimumTerms());
		assertEquals(400, source.getMaximumTerms());
		assertEquals(7, source.getWordToLinkRatio());
	}

	@Test
	public void xmlDocSetsWithFieldsAndIdsAreKept() {
		ThemeMap map = server.createMap("Xml");
		ThemeMapSetup setup = map.openSetup();
		ThemeDataSource source = setup.addDataSource("xml", SourceType.XML_SOURCE);
		source.setHarvestUrl("http://ids.example.com/list");
		for (String type : new String[] { "article", "note" }) {
			ThemeDocSet docSet = source.newDocSet(type);
			ThemeField field = docSet.newField(type + "-title");
			// The title field gets every flag, a date type and a request limit of 5 while the body
			// field keeps the defaults, so reading is checked for both.
			field.setType(ThemeField.Type.DATE_TYPE);
			// The display name holds & and <, which must survive the save unchanged.
			field.setDisplayName("Title & <name>");
			field.setIdentity(true);
			field.setAnalyzable(true);
			field.setSummarizable(true);
			field.setCacheable(true);
			field.setLarge(true);
			field.setRequestLimit(5);
			docSet.newField(type + "-body");
			docSet.addDocId(type + "-1");
			docSet.addDocId(type + "-2");
		}
		setup.save();

		// Doc sets, their fields and their ids come back in the order they were added.
		Iterator<ThemeDocSet> docSets = map.openSetup().getSource("xml").docSetIterator();
		for (String type : new String[] { "article", "note" }) {
			ThemeDocSet docSet = docSets.next();
			assertEquals(type, docSet.getType());
			Iterator<ThemeField> fields = docSet.fieldIterator();
			ThemeField field = fields.next();
			assertEquals(type + "-title", field.getId());
			assertEquals(ThemeField.Type.DATE_TYPE, field.getType());
			assertEquals("Title & <name>", field.getDisplayName());
			assertTrue(field.isIdentity() && field.isAnalyzable() && field.isSummarizable() && field.isCacheable() && field.isLarge());
			assertEquals(5, field.getRequestLimit());
			field = fields.next();
			assertEquals(type + "-body", field.getId());
			assertFalse(field.isIdentity() || field.isAnalyzable() || field.isSummarizable() || field.isCacheable() || field.isLarge());
			assertFalse(fields.hasNext());
			List<String> ids = new ArrayList<String>();
			docSet.docIdIterator().forEachRemaining(ids::add);
			assertEquals(Arrays.asList(type + "-1", type + "-2"), ids);
		}
		assertFalse(docSets.hasNext());
	}

	@Test
	public void saveRefusesAnXmlSourceWithoutDocSets() {
		ThemeMapSetup setup = server.createMap("No doc sets").openSetup();
		setup.addDataSource("xml", SourceType.XML_SOURCE).setHarvestUrl("http://ids.example.com/list");
		try {
			setup.save();
			// An XML source with no doc set fails save with IllegalStateException, unlike the
			// ThemeException for a bad URL.
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void closedSetupRefusesChanges() {
		ThemeMapSetup setup = server.createMap("Closed").openSetup();
		assertTrue(setup.isOpen());
		setup.close();
		assertFalse(setup.isOpen());
		// Closing twice is allowed; only edits after close throw.
		setup.close();
		try {
			setup.setServerName("other");
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
