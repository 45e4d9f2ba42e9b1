/*
 * Holds one MapData to send after the header. The stream constructor reads the header and then the
 * map, encode writes them in the same order, and toString appends the map's own text.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapData;

import java.io.IOException;

public class RequestMapSetupDataMessage extends Message
{
	public RequestMapSetupDataMessage(DataInputStream dis) throws MalformedDataException
	{
		super(RequestMapSetupDataMessageID, "RequestMapSetupDataMessage");

		try
		{
			readHeader(dis);
			m_map = new MapData(dis);
		}
		catch (IOException e) 
		{
			// A read error becomes MalformedDataException, so no instance is ever created with a
			// half-read map.
			throw new MalformedDataException(e.toString());
		}
	}

	public RequestMapSetupDataMessage(MapData map)
	{
		super(RequestMapSetupDataMessageID, "RequestMapSetupDataMessage");
		
		// Both encode and toString dereference the map, so it must not be null.
		assert map != null;
		
		m_map = map;
	}
	
	public final MapData getMap()
	{
		return m_map;
	}

	public void encode(DataOutputStream dos) throws IOException
	{
		assert dos != null;
		writeHeader(dos);
		m_map.encode(dos);
	}
	
	public String toString()
	{
		return "RequestMapSetupDataMessage || " + m_map.toString();
	}
	
	// local data
	private MapData m_map;
}
