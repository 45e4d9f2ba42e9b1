/*
 * Carries a recommend byte and a MapData. The stream constructor reads the header, then the byte,
 * then the MapData, and encode writes the same three in the same order.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapData;

import java.io.IOException;

public class ProcessMapMessage
	extends Message
{
	public ProcessMapMessage (DataInputStream dis)
		throws MalformedDataException
	{
		super (ProcessMapMessageID, "ProcessMapMessage");
		assert dis != null;
		
		try {
			super.readHeader (dis);
			// The byte comes before the map on the wire; reading them in the other order would
			// misalign the MapData decoding.
			m_recommend = dis.readByte ();
			m_map = new MapData (dis);
		}
		catch (IOException ioex) {
			throw new MalformedDataException (ioex.toString ());
		}
	}
	
	/**
	 * The map is not checked here, while encode dereferences it, so callers must pass a non-null
	 * MapData.
	 */
	public ProcessMapMessage (byte recommend, MapData map)
	{
		super (ProcessMapMessageID, "ProcessMapMessage");
		m_recommend = recommend;
		m_map = map;
	}
	
	public byte getRecommend ()
	{
		return m_recommend;
	}

	public MapData getMap ()
	{
		return m_map;
	}

	public void encode (DataOutputStream dos)
		throws IOException
	{
		assert dos != null;
		super.writeHeader (dos);
		dos.writeByte (m_recommend);
		m_map.encode (dos);
	}

	private byte m_recommend;
	private MapData m_map;
}
