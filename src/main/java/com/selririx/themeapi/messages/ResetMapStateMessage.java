/*
 * Carries one MapData after the header. The stream constructor reads the header and then the map,
 * and encode writes them in that same order, so its output decodes back through the stream
 * constructor.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapData;

import java.io.IOException;

public class ResetMapStateMessage extends Message
{
	public ResetMapStateMessage(DataInputStream is) throws MalformedDataException
	{
		super(ResetMapStateMessageID, "ResetMapStateMessage");

		try
		{
			readHeader(is);
			m_map = new MapData(is);
		}
		catch (IOException e) 
		{
			// Read errors are rethrown as MalformedDataException with the IO error text.
			throw new MalformedDataException(e.toString());
		}
	}

	public ResetMapStateMessage(MapData map)
	{
		super(ResetMapStateMessageID, "ResetMapStateMessage");

		// Must not be null, because encode and toString call the map without checking.
		assert map != null;
		m_map = map;
	}
	
	public final MapData getMap()
	{
		return m_map;
	}
	
	public void encode(DataOutputStream os) throws IOException
	{
		assert os != null;
		writeHeader(os);
		m_map.encode(os);
	}
	
	public String toString()
	{
		return "ResetMapStateMessage || " + m_map.toString();
	}

	// local data
	private MapData m_map;
}
