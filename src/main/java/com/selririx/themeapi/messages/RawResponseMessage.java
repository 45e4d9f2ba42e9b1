/*
 * Keeps a received message as raw bytes instead of decoding its payload. The stream constructor
 * reads the type itself, then the rest of the header. It stores a copy of the input buffer
 * prefixed by its length in variable-length size form, and getRawData returns that array.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RawResponseMessage extends Message {

    private static final Log log = LogFactory.getLog(RawResponseMessage.class);

    private byte data[];

    public RawResponseMessage() {
        super(0);
    }

    public RawResponseMessage(Message m) {
        super(ErrorMessageID);
        // Takes the UID of the given message, so this error-typed response carries the same UID.
        setUID(m.getUID());
    }

    public RawResponseMessage(DataInputStream is) throws MalformedDataException {

        super(0);
        try
        {
            // The type is read here because readHeader starts after it.
            setType(is.readUnsignedShort());

            readHeader(is);

            DataOutputStream os = new DataOutputStream(100);
            os.writeVariableLengthSize(is.getLength());

            // data holds the size prefix followed by the whole input buffer from offset 0, header
            // included, not only the bytes left after reading.
            data = new byte[os.getLength() + is.getLength()];
            System.arraycopy(os.getBuffer(), 0, data, 0, os.getLength());
            System.arraycopy(is.getBuffer(), 0, data, os.getLength(), is.getLength());
        }
        catch (IOException ioe)
        {
            log.error("Error while reading in message: " + ioe);
            throw new MalformedDataException(ioe.toString());
        }
    }

    public void encode(DataOutputStream os) throws IOException {
    
    }

    public byte[] getRawData() {
        return data;
    }
}
