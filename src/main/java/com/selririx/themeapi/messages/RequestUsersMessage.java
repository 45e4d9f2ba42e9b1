/*
 * A header-only request with no payload, so encode writes just the header for
 * RequestUsersMessageID.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataOutputStream;

import java.io.IOException;

public class RequestUsersMessage extends Message
{
	public RequestUsersMessage()
	{
		super(RequestUsersMessageID, "RequestUsersMessage");
	}

	public void encode(DataOutputStream dos) throws IOException
	{
		assert dos != null;
		writeHeader(dos);
	}
}
