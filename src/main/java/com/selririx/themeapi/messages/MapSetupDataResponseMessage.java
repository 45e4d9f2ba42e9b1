/*
 * Wraps a MapSetupData payload behind the shared message header. One constructor fills in a fixed
 * sample map with a single source, one wraps data the caller supplies, and one decodes the header
 * and then the payload from a stream. encode writes them in that same order, so reading and
 * writing stay symmetric.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapSetupData;
import com.selririx.themeapi.data.SourceSetupData;

import java.io.IOException;

public class MapSetupDataResponseMessage
	extends Message
{
	/**
	 * The request argument is not read; every value set below is hard-coded.
	 */
	public MapSetupDataResponseMessage (RequestMapSetupDataMessage msg)
	{
		super (MapSetupDataResponseMessageID, "MapSetupDataResponseMessage");
		
		m_mapSetupData = new MapSetupData ();
		
		m_mapSetupData.setMapName ("Upside Archives");
		m_mapSetupData.setServerName ("mapserver.example");
		m_mapSetupData.setMapDirectory ("/home/maps");
		m_mapSetupData.setDisclosureOrdering (1);
		m_mapSetupData.setBaseDocumentCount (333);
		m_mapSetupData.setSummarizer (1);
		m_mapSetupData.setSummarySize (3);
		m_mapSetupData.setSummaryUnits (1);
		m_mapSetupData.setProcessNow (true);
		m_mapSetupData.setUseSchedule (true);
		m_mapSetupData.setProcessingHints (3);
		
		SourceSetupData source1 = new SourceSetupData ();
		source1.setSourceName ("My First Source");
		
		String puncChars = "~!@#$%^&*()";
		source1.setPunctuationCharacters (puncChars.toCharArray ());
		// There is one action per punctuation character, matched by index, so the array length
		// follows the character string; each entry is zero.
		int[] puncActions = new int[puncChars.length ()];
		for (int i = 0; i < puncChars.length (); i++) {
			puncActions[i] = 0;			
		}
		source1.setPunctuationActions (puncActions);
		
		m_mapSetupData.addSource (source1);
	}

	public MapSetupDataResponseMessage (MapSetupData mapSetupData)
	{
		super (MapSetupDataResponseMessageID, "MapSetupDataResponseMessage");
		assert mapSetupData != null : "No map setup data specified";
		m_mapSetupData = mapSetupData;
	}
	
	public MapSetupDataResponseMessage (DataInputStream is)
		throws MalformedDataException
	{
		super (MapSetupDataResponseMessageID);
		try {
			super.readHeader (is);
			// MapSetupData reads its own fields from the stream directly after the header, and any
			// IOException is rethrown as MalformedDataException.
			m_mapSetupData = new MapSetupData (is);
		}
		catch (IOException ioex) {
			throw new MalformedDataException (ioex.toString ());
		}
	}
	
	public MapSetupData getMapSetupData()
	{
		return m_mapSetupData;
	}
	
	public void encode (DataOutputStream os)
		throws IOException
	{
		super.writeHeader (os);
		// The payload is encoded by MapSetupData itself, immediately after the header, matching
		// the read order of the stream constructor.
		m_mapSetupData.encode (os);
	}

	private MapSetupData m_mapSetupData = null;
}
