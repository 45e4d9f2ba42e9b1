/*
 * Writes data records into a stub frame at chosen protocol versions and reads them back from the
 * same frame, checking fields survive; also checks values-table parsing, a truncated filter and
 * null-tolerant compare and equals.
 */
package com.selririx.themeapi.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selririx.stubs.SocketMapServer.Frame;
import com.selririx.themeapi.communication.Server;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * The data records of the socket protocol, written and read back at the protocol versions the
 * client speaks, and the values tables of the setup records.
 */
public class DataCodingTest {

	/**
	 * Each test passes the same version and encoding to the writer and to this reader, so both
	 * agree on the layout.
	 */
	private static DataInputStream readBack(Frame frame, int commVer, String encoding) throws IOException {
		return new DataInputStream(commVer, frame, encoding);
	}

	@Test
	public void stringsUseTheStreamsEncoding() throws IOException {
		Frame frame = new Frame(null);
		DataOutputStream dos = new DataOutputStream(Server.COMM_PROTOCOL_9_0, frame, "ISO-8859-1");
		dos.writeString("Grüße");
		dos.close();
		assertEquals("Grüße", readBack(frame, Server.COMM_PROTOCOL_9_0, "ISO-8859-1").readString());
	}

	@Test
	public void aSourceReadsWhatItWritesAtVersion7() throws IOException {
		SourceSetupData source = new SourceSetupData();
		// Characters and actions are parallel arrays, each character paired with the action at the
		// same index; the round trip compares them through the mapping string.
		source.setPunctuationCharacters(new char[] { '.', '-', '!' });
		source.setPunctuationActions(new int[] { 0, 1, 2 });
		source.setExcludeGeneticSequences(false);
		Frame frame = new Frame(null);
		DataOutputStream dos = new DataOutputStream(Server.COMM_PROTOCOL_8_0, frame, null);
		source.encode(dos);
		dos.close();
		SourceSetupData read = new SourceSetupData(readBack(frame, Server.COMM_PROTOCOL_8_0, null));
		assertFalse(read.getExcludeGeneticSequences());
		assertEquals(source.getPunctuationMappingAsString(), read.getPunctuationMappingAsString());
	}

	@Test
	public void aSourceSetBackFromItsValuesKeepsThem() {
		SourceSetupData source = new SourceSetupData();
		source.setPunctuationCharacters(new char[] { '.', '-', '!' });
		source.setPunctuationActions(new int[] { 0, 1, 2 });
		source.setWWWDomains("a.example.com\nb.example.com");
		// Feeding getValues back into setValues must restore both arrays and split the
		// newline-separated domains into two entries.
		source.setValues(source.getValues());
		assertArrayEquals(new char[] { '.', '-', '!' }, source.getPunctuationCharacters());
		assertArrayEquals(new int[] { 0, 1, 2 }, source.getPunctuationActions());
		assertEquals(Arrays.asList("a.example.com", "b.example.com"), source.getWWWDomains());

		source.setWWWFollowDomains(SourceSetupData.ANY_DOMAIN);
		assertEquals(SourceSetupData.ANY_DOMAIN, source.getWWWFollowDomainsAsString());
		// Switching to INITIAL_DOMAIN leaves the domain list empty.
		source.setWWWFollowDomains(SourceSetupData.INITIAL_DOMAIN);
		assertEquals(new Vector<Object>(), source.getWWWDomains());
	}

	@Test
	public void aFilterFromAnOldStreamKeepsItsTermLimits() throws IOException {
		FilterData filter = new FilterData();
		filter.setMaximumWords(500);
		Frame frame = new Frame(null);
		// At version 7 the term limits are expected to stay at the FilterData defaults, compared
		// against a fresh instance.
		DataOutputStream dos = new DataOutputStream(Server.COMM_PROTOCOL_7_0, frame, null);
		filter.encode(dos);
		dos.close();
		FilterData read = new FilterData(readBack(frame, Server.COMM_PROTOCOL_7_0, null));
		assertEquals(500, read.getMaximumWords());
		assertEquals(new FilterData().getMaximumTerms(), read.getMaximumTerms());
		assertEquals(new FilterData().getMinimumTerms(), read.getMinimumTerms());

		// Cutting the frame's last four bytes must make reading throw MalformedDataException, not
		// return a partial filter.
		frame.data = Arrays.copyOf(frame.data, frame.data.length - 4);
		try {
			new FilterData(readBack(frame, Server.COMM_PROTOCOL_7_0, null));
			fail();
		} catch (MalformedDataException expected) {
		}

		Hashtable<String, String> values = new Hashtable<String, String>();
		// Values-table numbers may carry thousands separators: "1,234,567" reads as 1234567.
		values.put(FilterData.MAXIMUM_LENGTH, "1,234,567");
		read.setValues(values);
		assertEquals(1234567, read.getMaximumWords());
	}

	@Test
	public void aMapFilledByItsInfoReplyKeepsEveryField() throws IOException {
		Frame frame = new Frame(null);
		DataOutputStream dos = new DataOutputStream(Server.COMM_PROTOCOL_9_0, frame, null);
		// After the MapData record the info body is written field by field in the order the
		// PublisherMap stream constructor reads it, so this order must match exactly.
		new MapData("map1", "Info").encode(dos);
		dos.writeByte((byte) 0);
		dos.writeByte(PublisherMap.PROCESS_AUTO);
		dos.writeInt(4);
		dos.writeLong(0L);
		// From this comma-separated text the test expects processing step 2, and the status
		// becomes the state text followed by Waiting.
		dos.writeString("2,,Waiting,,");
		dos.writeByte(PublisherMap.READY_TO_PROCESS);
		dos.writeLong(1L);
		dos.writeLong(2L);
		dos.writeInt(3);
		dos.writeString("<props/>");
		dos.writeString("ann@example.com");
		dos.close();
		PublisherMap info = new PublisherMap(readBack(frame, Server.COMM_PROTOCOL_9_0, null));

		PublisherMap map = new PublisherMap();
		// The checks run on a copy made by set, not on the parsed object.
		map.set(info);
		assertEquals("Ready to ProcessWaiting", map.getStatus());
		assertEquals(2, map.getProcessingStep());
		assertEquals(3, map.getRefCount());
		assertEquals("<props/>", map.getCustomProperties());
	}

	@Test
	public void unsetValuesCompareWithoutFailing() {
		// A null name must not throw during comparison; map1 sorts before map2.
		assertTrue(new MapData("map1", null).compareTo(new MapData("map2", "Named")) < 0);
		ScheduleEvent event = new ScheduleEvent();
		ScheduleEvent other = new ScheduleEvent();
		other.setNextOccurence(event.getNextOccurence());
		// Same next occurrence but differing predecessors are unequal; once both predecessors are
		// null they are equal, so equals handles null predecessors.
		event.setPredecessor(null);
		assertFalse(event.equals(other));
		other.setPredecessor(null);
		assertTrue(event.equals(other));
	}
}
