/*
 * Base for requests that name items by string ID and select the fields of each through a bit mask.
 * IDs and masks are parallel arrays of equal length, built from one ID, from caller arrays, or
 * from a stream. After the header, the wire format is an int count, then for each request its ID
 * string and its mask as a 16-bit short, which decoding reads back unsigned. The single-value
 * getters return entry 0.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;
import java.util.ArrayList;

public class StringDataItemRequestMessage extends Message
{
	public StringDataItemRequestMessage(int messageType, String id, int fetchMask)
	{
		super(messageType);
		// A zero mask would select no fields, so both building constructors reject it.
		assert(fetchMask != 0): "Fetchmask is 0.";

		m_ids = new String[] { id };
		m_fetchMasks = new int[] { fetchMask };
	}

	public StringDataItemRequestMessage(int messageType, String[] ids, int[] fetchMasks)
	{
		super(messageType);
		assert(ids.length == fetchMasks.length);
		for(int i=0; i<fetchMasks.length; i++)
		{
			assert(fetchMasks[i] != 0) : "fetchMask is 0";
		}

		// The arrays are kept by reference, so later changes by the caller show through the
		// getters and encode.
		m_ids = ids;
		m_fetchMasks = fetchMasks;
	}

	public StringDataItemRequestMessage(int messageType, DataInputStream mis) throws MalformedDataException
	{
		super(messageType);

		try 
		{
			readHeader(mis);
			int numRequests = mis.readInt();
			if (numRequests < 0)
			{
				throw new MalformedDataException("Invalid number of requests: " + numRequests);
			}
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<Integer> fetchMasks = new ArrayList<Integer>();
			for (int i=0; i < numRequests; i++) 
			{
				ids.add(mis.readString());
				// A mask only round-trips if it fits in 16 bits. For example, 0x10001 is written
				// as short 1 and read back as 1.
				fetchMasks.add(mis.readUnsignedShort());
			}
			m_ids = ids.toArray(new String[ids.size()]);
			m_fetchMasks = new int[fetchMasks.size()];
			for (int i=0; i < m_fetchMasks.length; i++)
			{
				m_fetchMasks[i] = fetchMasks.get(i);
			}
		} 
		catch (IOException e) 
		{
			throw new MalformedDataException("Error while reading message: " + e);
		}
	}

	public String getId()
	{
		// Throws ArrayIndexOutOfBoundsException when the stream held zero requests.
		return m_ids[0];
	}

	public String[] getIds()
	{
		return m_ids;
	}

	public int getFetchMask()
	{
		return m_fetchMasks[0];
	}

	public int[] getFetchMasks()
	{
		return m_fetchMasks;
	}
		
	public void encode(DataOutputStream mos) throws IOException
	{
		writeHeader(mos);
		assert (m_ids != null) && (m_fetchMasks != null) : "Data to encode not available";
		assert (m_ids.length == m_fetchMasks.length) : "Invalid request for data";
		mos.writeInt(m_ids.length);
		for (int i=0; i < m_ids.length; i++)
		{
			mos.writeString(m_ids[i]);
			mos.writeShort((short)m_fetchMasks[i]);
		}
	}

	public String toString()
	{
		String value = new String();
		value = value + "DataItemReqMsg:";
		for(int i = 0; i < m_ids.length; i++)
		{
			value = value + "\nid: " + m_ids[i] +
							"  fetch: " + m_fetchMasks[i];
		}
		return value;
	}

	private String[] m_ids;
	private int[] m_fetchMasks;
}
