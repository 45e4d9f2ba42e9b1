/*
 * Server answer to a handshake: four yes/no results packed into one flag byte, followed by a
 * protocol string. Decoding tests each bit and encoding sets the same bits, so both directions
 * agree on the layout. The two non-stream constructors fill in fixed results instead.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;

public class HandshakeResponseMessage extends Message 
{
	/**
	 * The bit values are 1, 2, 4 and 8. A flag byte of 11 (1 + 2 + 8), for example, decodes as
	 * compatible, logged on and file source enabled, with new maps not allowed.
	 */
	private static final int COMPATIBLE_FLAG 		= 1 << 0;
	private static final int LOGON_SUCCEEDED_FLAG 	= 1 << 1;
	private static final int NEW_MAP_PERMISSION_FLAG= 1 << 2;
	private static final int FILE_SOURCE_ENABLED_FLAG = 1 << 3;
	
	//-------------------------------------------------
	// C'tor
	//-------------------------------------------------
	public HandshakeResponseMessage(DataInputStream dis) throws MalformedDataException {
		super(HandshakeResponseMessageID);
		assert dis != null;

		try {
			readHeader(dis);

			// read all flags
			int hs = dis.readUnsignedByte();
			// The byte is read unsigned, giving 0 to 255, and every flag is positive, so testing
			// for greater than zero is the same as testing for non-zero.
			m_compatible 		= (hs & COMPATIBLE_FLAG) > 0;
			m_logonSucceeded 	= (hs & LOGON_SUCCEEDED_FLAG) > 0;
			m_newMapAllowed 	= (hs & NEW_MAP_PERMISSION_FLAG) > 0;
			m_fileSourceEnabled = (hs & FILE_SOURCE_ENABLED_FLAG) > 0;

			m_protocol = dis.readString();
		} catch(IOException e) {
			throw new MalformedDataException(e.toString());
		}
	}
	
	/**
	 * Logon is always reported as succeeded, with new maps and file source both off. Only the
	 * compatibility result and the protocol come from the caller.
	 */
	public HandshakeResponseMessage(boolean compatible, String protocol) {
		super(HandshakeResponseMessageID, "HandshakeResponseMessage");
		assert protocol != null;
		
		m_logonSucceeded = true;
		m_newMapAllowed = false;
		m_fileSourceEnabled = false;
		m_compatible = compatible;
		m_protocol = protocol;
	}

	/**
	 * The request's content is not read. All four results and the protocol string are fixed.
	 */
	public HandshakeResponseMessage(HandshakeMessage request) 
	{
	    super(HandshakeResponseMessageID);

	    m_compatible = true;
	    m_newMapAllowed = false;
	    m_logonSucceeded = true;
	    m_fileSourceEnabled = false;
	    m_protocol = "mockup 1.0";
	}
	
	//-------------------------------------------------
	// Getters
	//-------------------------------------------------
	public boolean isCompatible() { return m_compatible; }
	public boolean isLoggedOn() { return m_logonSucceeded; }
	public boolean isNewMapAllowed() { return m_newMapAllowed; }
	public boolean isFileSourceEnabled() { return m_fileSourceEnabled; }

	public String getProtocol() { return m_protocol; }

	//-------------------------------------------------
	// Overriden from Message
	//-------------------------------------------------
	public void encode( DataOutputStream dos ) throws IOException 
	{
		assert dos != null;
		writeHeader( dos );

		// set all flags
		int hs = 0;
		if (m_compatible) 		hs |= COMPATIBLE_FLAG;
		if (m_logonSucceeded)   hs |= LOGON_SUCCEEDED_FLAG;
		if (m_newMapAllowed)	hs |= NEW_MAP_PERMISSION_FLAG;
		if (m_fileSourceEnabled) hs |= FILE_SOURCE_ENABLED_FLAG;
		
		// The highest flag is 8, so hs is at most 15 and always fits in the unsigned byte.
		dos.writeUnsignedByte(hs);
		dos.writeString(m_protocol);
	}

	//-------------------------------------------------
	// Private Instance Variables
	//-------------------------------------------------
	// the four flags are packed into one byte on the wire
	private boolean 	m_compatible;
	private boolean		m_logonSucceeded;
	private boolean		m_newMapAllowed;			// allow new maps?
	private boolean     m_fileSourceEnabled;
	private String      m_protocol;
}
