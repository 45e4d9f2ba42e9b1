/*
 * Carries a PublisherMap behind the shared header. The stream constructor reads the header and
 * then lets PublisherMap decode itself, and encode writes them in the same order. toString
 * prefixes the map's own text with the message name.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.PublisherMap;

import java.io.IOException;

public class OpenMapMessage
	extends Message
{
	public OpenMapMessage (DataInputStream dis)
		throws MalformedDataException
	{
		super (OpenMapMessageID, "OpenMapMessage");
		assert dis != null;
		try {
			readHeader (dis);
			// PublisherMap consumes its fields from the stream directly after the header; read
			// errors become MalformedDataException.
			m_map = new PublisherMap (dis);
		}
		catch (IOException ioex) {
			throw new MalformedDataException (ioex.toString ());
		}
	}
	
	public OpenMapMessage (PublisherMap map)
	{
		super (OpenMapMessageID, "OpenMapMessage");
		assert map != null;
		m_map = map;
	}

	public final PublisherMap getMap ()
	{
		return m_map;
	}

	public void encode (DataOutputStream dos)
		throws IOException
	{
		assert dos != null;
		writeHeader (dos);
		m_map.encode (dos);
	}

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("OpenMapMessage || ").append(m_map.toString());

        return sb.toString();
    }

	private PublisherMap m_map;

}
