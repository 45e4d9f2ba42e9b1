package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;

import java.io.IOException;

/**
 * Carries an undecoded message. Only the header is parsed, and the body bytes pass through
 * unchanged on encode.
 */
public class RawMessage extends Message {

    /**
     *  Constructor for creating from a byte[]. Parses out the message
     *  information and makes a quick note of the byte array start. Doesn't
     *  decode the entire message; the encode method simply writes the
     *  byte array after the header.
     *
     *  @param bytes the raw bytes of the message
     */
    public RawMessage(byte bytes[]) throws IOException {
        // Type 0 is replaced below by the type read from the bytes.
        super(0);
        DataInputStream is = new DataInputStream(bytes, 0, bytes.length);
        // The bytes start with a variable-length size prefix, which is skipped and not kept.
        is.readVariableLengthSize();
        setType(is.readUnsignedShort());
        setUID(is.readUnsignedShort());
        parseMessageInfo(is.readUnsignedByte());
        m_bytes = bytes;
        // Offset of the body, equal to the bytes consumed so far. With a one-byte size prefix it
        // is 1 + 2 + 2 + 1 = 6.
        m_bytesStart = is.getLength() - is.getBytesAvailable();
    }

    public void encode(DataOutputStream os) throws IOException {

        // The header is rebuilt from the current fields, so changes made through setUID or
        // setPriority take effect. No size prefix is written here.
        writeHeader(os);
        os.write(m_bytes, m_bytesStart, m_bytes.length - m_bytesStart);
    }

    /**
     * Returns the whole array, including the original size prefix and header.
     */
    public byte[] getData() {

        return m_bytes;
    }
    private byte m_bytes[];
    private int m_bytesStart;
}
