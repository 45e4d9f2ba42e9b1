/*
 * Requests document data for a list of integer IDs. When built from IDs it always asks for the
 * fields in CRL_MASK. Encoding and decoding are done by DataItemRequestMessage.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.MalformedDataException;

public class RequestDocumentDataMessage extends DataItemRequestMessage
{
	public RequestDocumentDataMessage(int[] documentIds)
	{
		super(RequestDocumentDataMessageID, documentIds, CRL_MASK);
	}

	public RequestDocumentDataMessage(DataInputStream mis) throws MalformedDataException
	{
		super(RequestDocumentDataMessageID, mis);
	}

	/**
	 * Bitmask which specifies the fields to include in the response message.
	 */
	public static final int CRL_MASK = 0x40; 
}
