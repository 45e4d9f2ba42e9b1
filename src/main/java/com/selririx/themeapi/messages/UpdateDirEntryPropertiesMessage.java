/*
 * Pairs a MapData with a string of property data. The stream constructor reads the header, the
 * map, then the string, and encode writes the same three in the same order, so both sides must
 * keep that sequence.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapData;

import java.io.IOException;

public class UpdateDirEntryPropertiesMessage extends Message
{
	public UpdateDirEntryPropertiesMessage(DataInputStream dis) throws MalformedDataException
	{
		super(UpdateCustomPropertiesMessageID, "UpdateDirEntryPropertiesMessage");
		assert dis != null;

		try
		{
			readHeader(dis);
			m_source = new MapData(dis);
			m_data = dis.readString();
		}
		catch (IOException e) 
		{
			throw new MalformedDataException(e.toString());
		}
	}

	public UpdateDirEntryPropertiesMessage(MapData source, String data)
	{
		super(UpdateCustomPropertiesMessageID, "UpdateDirEntryPropertiesMessage");
		
		// Neither argument is checked here, but encode calls the map's encode and writes the
		// string, so both must be set before encoding.
		m_source = source;
		m_data = data;
	}
	
	public MapData getSource()
	{
		return m_source;
	}

	public String getData()
	{
		return m_data;
	}

	public void encode(DataOutputStream dos) throws IOException
	{
		assert dos != null;
		writeHeader(dos);
		m_source.encode(dos);
		dos.writeString(m_data);
	}

	private MapData m_source;
	private String m_data;
}
