/*
 * A header-only message: it has no body, and the UID copied from the message it confirms lets the
 * receiver pair the two.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;

public class ConfirmationResponseMessage extends Message 
{
    //-------------------------------------------------
    // Constructors
    //-------------------------------------------------
    public ConfirmationResponseMessage(Message message)
    {
        super(ConfirmationResponseMessageID, "ConfirmationResponseMessage");
        // Copying the UID is what ties this confirmation to the request it answers.
        setUID(message.getUID());
    }

    /**
     * Decoding reads only the header, because encode writes nothing else.
     */
    public ConfirmationResponseMessage(DataInputStream dis) throws MalformedDataException
    {
        super(ConfirmationResponseMessageID, "ConfirmationResponseMessage");

        try
        {
            readHeader(dis);
        }
        catch(IOException e)
        {
            throw new MalformedDataException(e.toString());
        }
    }
    
    //-------------------------------------------------
    //
    // Overriden methods from base class Message
    //
    //-------------------------------------------------
    public void encode(DataOutputStream dos) throws IOException
    {
        writeHeader(dos);
    }
}
