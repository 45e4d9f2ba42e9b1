/*
 * A header-only message. encode writes just the shared header and the stream constructor reads
 * just the UID and info byte back, so the type ID is the whole content.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;

public class PublishMapMessage
	extends Message
{
	public PublishMapMessage (DataInputStream dis)
		throws MalformedDataException
	{
		super (PublishMapMessageID, "PublishMapMessage");
		assert dis != null;
		try {
			super.readHeader (dis);
		}
		catch (IOException ioex) {
			throw new MalformedDataException (ioex.toString ());
		}	
	}

	public PublishMapMessage ()
	{
		super (PublishMapMessageID, "PublishMapMessage");
	}

	public void encode (DataOutputStream dos)
		throws IOException
	{
		assert dos != null;
		super.writeHeader (dos);
	}

}
