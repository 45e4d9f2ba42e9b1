/*
 * Transfers a flat array of strings that are read as pairs, so its length is kept even. After the
 * header, the wire format is an int count of strings (not pairs), then each string in turn. For
 * two pairs, the count written is 4.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;
import java.util.ArrayList;

public class SaveStringDataItemResponseMessage extends Message
{
	public SaveStringDataItemResponseMessage(DataInputStream dis) throws MalformedDataException
	{
		super(SaveStringDataItemResponseMessageID);
		
		try
		{
			readHeader(dis);
			int length = dis.readInt();
			if (length < 0)
			{
				// A negative count is rejected before the loop runs; a count of zero yields an
				// empty array.
				throw new MalformedDataException("Invalid number of strings: " + length);
			}
			assert (length % 2 == 0);
			ArrayList<String> pairs = new ArrayList<String>();
			for (int i=0; i<length; i++)
			{
				pairs.add(dis.readString());
			}
			m_pairs = pairs.toArray(new String[pairs.size()]);
		}
		catch (IOException e)
		{
			throw new MalformedDataException(e.toString());
		}
	}
	
	public SaveStringDataItemResponseMessage(String[] pairArray)
	{
		super(SaveStringDataItemResponseMessageID);
		// An odd length would leave the last string without a partner.
		assert (pairArray.length % 2 == 0);
		m_pairs = pairArray;
	}

	public String[] getPairs()
	{
		return m_pairs;
	}

	public void encode(DataOutputStream dos) throws IOException
	{
		assert  m_pairs != null;

		writeHeader(dos);
		dos.writeInt(m_pairs.length);
		for (int i=0; i<m_pairs.length; i++)
		{
			dos.writeString(m_pairs[i]);
		}
	}

	private String[] m_pairs = null;
}
