/*
 * Response describing one map as a PublisherMap, which follows the header and encodes and decodes
 * itself. Besides decoding and wrapping an existing entry, it can build a reply to a
 * RequestMapInfoMessage from fixed values around the requested map.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.PublisherMap;

import java.io.IOException;

public class MapInfoResponseMessage extends Message 
{
    // map info
    private PublisherMap m_mapInfo;

    //-------------------------------------------------
    // Constructors
    //-------------------------------------------------
    public MapInfoResponseMessage(DataInputStream dis)
        throws MalformedDataException
    {
        super(MapInfoResponseMessageID, "MapInfoResponseMessage");

        assert dis != null;

        try
        {
            readHeader(dis);
            // PublisherMap reads its own fields, so the message body ends where that entry ends.
            m_mapInfo = new PublisherMap(dis);
        }
        catch(IOException e)
        {
            throw new MalformedDataException(e.toString());
        }
    }

    /**
     * The entry is stored as given. encode calls it without checking for null.
     */
    public MapInfoResponseMessage(PublisherMap mapInfo)
    {
        super(MapInfoResponseMessageID, "MapInfoResponseMessage");
        m_mapInfo = mapInfo;
        
    }

    /**
     * Only the map is taken from the request. The flags and the sizes 1200 and 65 are literals, so
     * every map gets the same values.
     */
    public MapInfoResponseMessage(RequestMapInfoMessage message)
    {
        super(MapInfoResponseMessageID, "MapInfoResponseMessage");
        
        // fixed dummy info for the requested map
        m_mapInfo = new PublisherMap( message.getMap(), 
                                      false,
                                      true,
                                      true,
                                      1200, // document size
                                      65L, // map size
                                      "", // comment
                                      (byte)1); // locale
    }


    /**
     * Writes the header and then the entry's own encoding, the same order the stream constructor
     * reads.
     */
    public void encode(DataOutputStream dos) throws IOException
    {
        assert dos != null;

        writeHeader(dos);

        // add public map info
        m_mapInfo.encode(dos);
    }

    //-------------------------------------------------
    // conversions
    //-------------------------------------------------
    public PublisherMap getMapInfo()
    {
        return m_mapInfo;
    }
}
