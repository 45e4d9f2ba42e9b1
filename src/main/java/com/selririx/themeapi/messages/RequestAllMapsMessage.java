/*
 * Carries a single user ID string after the message header. The stream constructor reads the
 * header and then the ID, and encode writes them in the same order.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;

public class RequestAllMapsMessage extends Message
{
	public RequestAllMapsMessage(DataInputStream dis) throws MalformedDataException
	{
		super(RequestAllMapsMessageID, "RequestAllMapsMessage");
		assert dis != null;

		try
		{
			readHeader(dis);
			m_userID = dis.readString();
		}
		catch (IOException e) 
		{
			// Any read failure, including a truncated stream, is rethrown as
			// MalformedDataException with the IO error text.
			throw new MalformedDataException(e.toString());
		}
	}

	public RequestAllMapsMessage()
	{
		super(RequestAllMapsMessageID, "RequestAllMapsMessage");
		
		m_userID = new String();
	}

	public void encode(DataOutputStream dos) throws IOException
	{
		assert dos != null;
		writeHeader(dos);
		dos.writeString(m_userID);
	}
	
	public void setUserID(String userid)
	{
		m_userID = userid;
	}
	
	public String getUserID()
	{
		return m_userID;
	}

	String m_userID;
}
