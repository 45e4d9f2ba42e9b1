/*
 * Carries a MapData behind the shared header. The stream constructor reads the header and lets
 * MapData decode the rest, and encode writes the header and then the map. toString prefixes the
 * map's text with the message name.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapData;

import java.io.IOException;

public class RemoveMapMessage
	extends Message
{
	public RemoveMapMessage (DataInputStream is)
		throws MalformedDataException
	{
		super (RemoveMapMessageID, "RemoveMapMessage");

		try {
			readHeader (is);
			// Any IOException from the header or MapData read is rethrown as
			// MalformedDataException.
			m_map = new MapData (is);
		}
		catch (IOException ioex) {
			throw new MalformedDataException (ioex.toString ());
		}
	}

	public RemoveMapMessage (MapData map)
	{
		super (RemoveMapMessageID, "RemoveMapMessage");
		assert map != null;
		m_map = map;
	}

	public final MapData getMap ()
	{
		return m_map;
	}

	public void encode (DataOutputStream os)
		throws IOException
	{
		assert os != null;
		writeHeader (os);
		m_map.encode (os);
	}

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("RemoveMapMessage || ").append(m_map.toString());

        return sb.toString();
    }

	private MapData m_map;
}
