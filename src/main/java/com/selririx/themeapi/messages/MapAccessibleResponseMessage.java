package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapData;

import java.io.IOException;

/**
 * Type 147 reply. Map data follows the flag byte only when bit 0 is set.
 */
public class MapAccessibleResponseMessage extends Message 
{
	private static final int ACCESSIBLE_FLAG = 1 << 0;

	//-------------------------------------------------
	// C'tors
	//-------------------------------------------------
	public MapAccessibleResponseMessage(DataInputStream dis) throws MalformedDataException {
		super(MapAccessibleResponseMessageID);
		assert dis != null;
		
		try {
			readHeader(dis);
			
			// the accessibility flag follows
			m_accessible = (dis.readUnsignedByte() & ACCESSIBLE_FLAG) != 0;
			// the map data follows, if it's accessible
			if ( m_accessible ) {
				m_map = new MapData(dis);
			}
		} catch(IOException e) {
			throw new MalformedDataException(e.toString());
		}
	}
	
	public MapAccessibleResponseMessage(boolean accessible, MapData map) {
		super(MapAccessibleResponseMessageID, "MapAccessibleResponseMessage");
		
		m_accessible = accessible;
		// Forces the map to null when the map is not accessible, so a non-null map always goes
		// with the accessible flag.
		m_map = m_accessible ? map : null; // no map data if it's not accessible!
	}
	
	//-------------------------------------------------
	// Getters
	//-------------------------------------------------
	public boolean isAccessible() { return m_accessible; }
	public MapData getMap() { return m_map; }

	//-------------------------------------------------
	// Overridden from Message
	//-------------------------------------------------
	public void encode(DataOutputStream dos) throws IOException {
		assert dos != null;
		writeHeader(dos);

		// set the flag for accessibility
		dos.writeUnsignedByte(m_accessible ? ACCESSIBLE_FLAG : 0);
		// the map data follows, if it's accessible, as the stream reader expects
		if ( m_accessible ) {
			m_map.encode(dos);
		}
	}

	//-------------------------------------------------
	// Private instance variables
	//-------------------------------------------------
	private boolean 	m_accessible;
	private MapData		m_map = null;
}
