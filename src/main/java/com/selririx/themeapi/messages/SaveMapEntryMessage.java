package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapData;

import java.io.IOException;

/**
 * This data set is used to request saving a map entry.
 */
public class SaveMapEntryMessage extends Message
{
	/**
	 * Constructor used with deserialization
	 * 
	 * @param dis input stream to read from
	 * @throws MalformedDataException if there is a parsing error in the received Message
	 */
	public SaveMapEntryMessage(DataInputStream dis) throws MalformedDataException {
		// Type 229 identifies this message on the wire.
		super(SaveMapEntryMessageID, "SaveMapEntryMessage");
		assert dis != null;
		
		try {
			readHeader(dis);
			// The source map is the whole body after the header.
			m_source = new MapData(dis);
		}
		catch (IOException e) {
			throw new MalformedDataException(e.toString());
		}
	}

	/**
	 * Constructor called when creating a SaveMapEntryMessage
	 * 
	 * @param source MapData describing the map to be saved
	 */
	public SaveMapEntryMessage(MapData source) {
		super(SaveMapEntryMessageID, "SaveMapEntryMessage");
		// Not checked for null; encode would throw if source is null.
		m_source = source;
	}

	private MapData m_source;

	/**
	 * Gets the MapData 
	 * 
	 * @return m_source MapData 
	 */
	public MapData getSource() {
		return m_source;
	}

	/**
	 * Writes this Message to a DataOutputStream.
	 * 
	 * @param dos DataOutputStream to write to
	 * @throws IOException if unable to write to DataOutputStream
	 */	
	public void encode(DataOutputStream dos) throws IOException {
		assert dos != null;
		writeHeader(dos);
		m_source.encode(dos);
	}	
}
