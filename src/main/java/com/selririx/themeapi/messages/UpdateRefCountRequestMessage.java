/*
 * Sends a MapData together with a signed int increment. The wire order is header, map, then a
 * 4-byte int, and the stream constructor and encode both follow it.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapData;

import java.io.IOException;

public class UpdateRefCountRequestMessage extends Message
{
	public UpdateRefCountRequestMessage(DataInputStream dis) throws MalformedDataException
	{
		super(UpdateRefCountMessageID, "UpdateRefCountRequestMessage");
		assert dis != null;

		try
		{
			readHeader(dis);
			m_source = new MapData(dis);
			m_increment = dis.readInt();
		}
		catch (IOException e) 
		{
			throw new MalformedDataException(e.toString());
		}
	}

	public UpdateRefCountRequestMessage(MapData source, int increment)
	{
		super(UpdateRefCountMessageID, "UpdateRefCountRequestMessage");
		
		// source is not checked here, but encode dereferences it.
		m_source = source;
		// Any int is accepted, including zero and negative values, and it is sent unchanged.
		m_increment = increment;
	}
	
	public MapData getSource()
	{
		return m_source;
	}

	public int getIncrement()
	{
		return m_increment;
	}

	public void encode(DataOutputStream dos) throws IOException
	{
		assert dos != null;
		writeHeader(dos);
		m_source.encode(dos);
		dos.writeInt(m_increment);
	}

	private MapData m_source;
	private int m_increment;
}
