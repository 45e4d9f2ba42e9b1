/*
 * Wraps one MapData after the message header. The stream constructor decodes the header and then
 * the map, and encode writes them in the same order, so encode's output can be read back by the
 * stream constructor.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapData;

import java.io.IOException;

public class RequestMapServiceMessage extends Message {
    public RequestMapServiceMessage(DataInputStream dis) throws MalformedDataException {
        super(RequestMapServiceMessageID);
        assert dis != null;
        try {
            readHeader(dis);
            m_map = new MapData(dis);
        } catch (IOException e) {
            // IO failures while reading are reported as MalformedDataException.
            throw new MalformedDataException(e.toString());
        }
    }

    public RequestMapServiceMessage(MapData map) {
        super(RequestMapServiceMessageID, "RequestMapServiceMessage");
        // The map must not be null, because encode dereferences it without a check.
        assert map != null;
        m_map = map;
    }

    public void encode(DataOutputStream dos) throws IOException {
        assert dos != null;
        writeHeader(dos);
        m_map.encode(dos);
    }

    public MapData getMap() {
        return m_map;
    }

    private MapData m_map;
}
