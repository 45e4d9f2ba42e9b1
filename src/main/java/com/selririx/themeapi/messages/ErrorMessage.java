/*
 * Error notice: the header is followed by a single string, and toString returns that string.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorMessage extends Message
{
    private static final Log log = LogFactory.getLog( ErrorMessage.class );
    
    public ErrorMessage(String string)
    {
        super(ErrorMessageID);

        m_string = string;
    }

    /**
     * A read failure is logged before it is rethrown as MalformedDataException.
     */
    public ErrorMessage(DataInputStream dis) throws MalformedDataException
    {
        super(ErrorMessageID);

        try
        {
            super.readHeader(dis);
            m_string = dis.readString();
        }
        catch(IOException e)
        {
            log.error( "Error while reading in message: " + e );
            throw new MalformedDataException( e.toString() );
        }
    }
    
    /**
     * Copies the UID of the message being answered so the error can be matched to it. The error
     * text is not set here, so getString and toString return null.
     */
    public ErrorMessage( Message message ) 
    {
        super( ErrorMessageID );
        setUID( message.getUID() );
    }

    public void encode(DataOutputStream dos) throws IOException
    {
        super.writeHeader(dos);
        // The string follows the header, in the same place the stream constructor reads it from.
        dos.writeString(m_string);
    }

    public String toString()
    {
        return getString();
    }

    public String getString()
    {
        return m_string;
    }

    //-------------------------------------------------
    //
    // Private Instance Variables
    //
    //-------------------------------------------------
    private String m_string;
}
