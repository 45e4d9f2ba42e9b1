/*
 * Carries a host and port reply. One constructor decodes it from a stream, and two build it
 * locally. encode writes the shared header, then the host string, then the port int.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;

public class MapServiceResponseMessage
	extends Message
{
	public MapServiceResponseMessage (DataInputStream dis)
		throws MalformedDataException
	{
		super (MapServiceResponseMessageID);
		assert dis != null;	
		try {
			super.readHeader (dis);
			// Fields are read in the same order encode writes them, host first and then port,
			// right after the header.
			m_host = dis.readString(); 
			m_port = dis.readInt();
		}
		catch (IOException ioex) {
			throw new MalformedDataException (ioex.toString());
		}	
	}

	public MapServiceResponseMessage (String host, int port)
	{
		super (MapServiceResponseMessageID, "MapServiceResponseMessage");
		assert host != null && port > 0;
		m_host = host;
		m_port = port;
	}

	public MapServiceResponseMessage (RequestMapServiceMessage msg)
	{
		// No description is passed here, so getDescription falls back to the name derived from the
		// class.
		super (MapServiceResponseMessageID);
		
		//	Fixed mock-up values; the request is not inspected.
		m_host = "mockup";
		m_port = 4911;
	}
	public String getHost()
	{
		return m_host;
	}
	
	public int getPort()
	{
		return m_port;
	}

	public void encode (DataOutputStream dos)
		throws IOException
	{
		assert dos != null;
		super.writeHeader (dos);
		dos.writeString (m_host);
		dos.writeInt (m_port);
	}
	private String m_host;
	private int m_port;
}
