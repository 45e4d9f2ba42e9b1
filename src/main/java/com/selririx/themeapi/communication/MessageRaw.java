/*
 * A Message whose body is an already encoded byte array: encode writes the standard header from
 * the stored uid, type, priority and completion flag, then copies the bytes unchanged.
 */
package com.selririx.themeapi.communication;

import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.messages.Message;

import java.io.IOException;

public class MessageRaw extends Message {

    public MessageRaw(int uid, int type, int priority, boolean single, boolean complete, byte[] bytes) {
        super(type);
        setUID(uid);
        setType(type);
        setPriority(priority);
        setComplete(complete);
        m_bytes = bytes;
    }

    @Override
    public void encode(DataOutputStream dos) throws IOException {
        writeHeader(dos);
        dos.write(m_bytes);
    }

    private byte[] m_bytes;
} // End class MessageRaw
