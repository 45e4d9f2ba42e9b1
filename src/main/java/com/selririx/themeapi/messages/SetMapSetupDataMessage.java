package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapSetupData;

import java.io.IOException;

public class SetMapSetupDataMessage extends Message
{
	/**
	 * Constructor for a message comprised of a MapSetupData.
	 * 
	 * @param mapSetupData MapSetupData to send
	 */
	public SetMapSetupDataMessage(MapSetupData mapSetupData)
	{
		super(SetMapSetupDataMessageID, "SetMapSetupDataMessage");
		assert mapSetupData != null : "No map setup data specified";
		m_mapSetupData = mapSetupData;
	}

	/**
	 * Constructor to read a SetMapSetupDataMessage from a DataInputStream.
	 * 
	 * @param is DataInputStream to read from
	 * @throws MalformedDataException
	 */
	public SetMapSetupDataMessage(DataInputStream is) throws MalformedDataException
	{
		// Unlike the other constructor, no name is passed to the superclass.
		super(SetMapSetupDataMessageID);

		try
		{
			super.readHeader(is);
			// The setup data is the only body field after the header.
			m_mapSetupData = new MapSetupData(is);
		}
		catch (IOException e)
		{
			throw new MalformedDataException(e.toString());
		}
	}

	/**
	 * Write message to a DataOutputStream.
	 * 
	 * @param os DataOutputStream to write to
	 * @throws IOException
	 */
	public void encode(DataOutputStream os) throws IOException
	{
		// Throws if m_mapSetupData is null; only the MapSetupData constructor asserts it.
		super.writeHeader(os);
		m_mapSetupData.encode(os);
	}

	private MapSetupData m_mapSetupData = null;
}
