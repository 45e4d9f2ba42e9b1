/*
 * Requests user records by string ID, each with its own fetch mask. All three constructors forward
 * to StringDataItemRequestMessage with the user-data message ID, and that class does the encoding
 * and decoding.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.MalformedDataException;

public class RequestUserDataMessage extends StringDataItemRequestMessage
{
	public RequestUserDataMessage(String userId, int fetchMask)
	{
		super(RequestUserDataMessageID, userId, fetchMask);
	}
	
	public RequestUserDataMessage(String[] userIds, int[] fetchMasks)
	{
		super(RequestUserDataMessageID, userIds, fetchMasks);
	}
	
	public RequestUserDataMessage(DataInputStream mis) throws MalformedDataException
	{
		super(RequestUserDataMessageID, mis);
	}
}
