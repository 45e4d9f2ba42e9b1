package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapData;

import java.io.IOException;

/**
 * Message to request the Map Info data set for a map.
 */
public class RequestMapInfoMessage extends Message {
	/**
	 * Create the message from a stream.
	 * 
	 * @param dis DataInputStream initialized w/contents of the message.
	 */
	public RequestMapInfoMessage(DataInputStream dis) throws MalformedDataException {
		super(RequestMapInfoMessageID, "RequestMapInfoMessage");
		assert dis != null;
		
		try {
			readHeader(dis);
			// The map is read right after the header; encode writes it in that same order.
			m_map = new MapData(dis);
		}
		catch (IOException e) {
			throw new MalformedDataException(e.toString());
		}
	}

    /**
     * The map is not checked for null here, so encode throws if it was null.
     */
    public RequestMapInfoMessage(MapData map){
		super(RequestMapInfoMessageID, "RequestMapInfoMessage");
		m_map = map;
	}

	/**
	 * Writes this Message to a DataOutputStream.
	 * 
	 * @param dos DataOutputStream to write to
	 * @throws IOException if unable to write to DataOutputStream
	 */
	public void encode(DataOutputStream dos) throws IOException {
		assert dos != null;
		super.writeHeader(dos);
		m_map.encode(dos);
	}
	
	public MapData getMap(){
		return m_map;
	}
	
	private MapData m_map;
}
