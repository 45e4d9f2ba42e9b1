/*
 * Carries a list of PublisherMap entries: the header, then an unsigned 16-bit count, then each
 * entry's own encoding in order. It can be decoded from a stream, wrapped around given entries, or
 * filled with randomly generated entries in reply to a RequestAllMapsMessage.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapData;
import com.selririx.themeapi.data.PublisherMap;

import java.io.IOException;

public class AllMapsResponseMessage extends Message 
{
    // the all maps info
    private PublisherMap[] m_maps;

    /**
     * The count is read as an unsigned short, so it lies between 0 and 65535. Each PublisherMap
     * consumes its own fields from the stream. Any IOException comes out as MalformedDataException
     * carrying the exception text.
     */
    public AllMapsResponseMessage(DataInputStream dis) throws MalformedDataException
    {
        super(AllMapsResponseMessageID, "AllMapsResponseMessage");

        assert dis != null;

        try
        {
            readHeader(dis);
            int count = dis.readUnsignedShort();
            
            m_maps = new PublisherMap[count];
            for (int i = 0; i < count; ++i) {
            	m_maps[i] = new PublisherMap(dis);
            }
        }
        catch(IOException e)
        {
            throw new MalformedDataException(e.toString());
        }
    }

    public AllMapsResponseMessage(PublisherMap[] maps)
    {
        super(AllMapsResponseMessageID, "AllMapsResponseMessage");
        m_maps = maps;
    }

    /**
     * The request's content is not read. Since Math.random() lies in [0, 1), n is between 1 and
     * 30. Entries are named "Map 1" to "Map n", doc sizes fall between 1 and 102400, and map sizes
     * between 1 and 1073741824.
     */
    public AllMapsResponseMessage(RequestAllMapsMessage msg)
    {
        super(AllMapsResponseMessageID, "AllMapsResponseMessage");
        
    	// the public maps available
    	PublisherMap[] pubmaps;
    	
    	int n = (int)(Math.random() * 30 + 1);
    	pubmaps = new PublisherMap[n];
    	for (int i = 0; i < n; ++i) {
    		// generate random info for map with name "Map <i+1>"
    		MapData map = new MapData("dummy", "Map " + (i+1));
    	
    		int docSize = (int)(Math.random() * 100 * 1024 + 1);
    		long mapSize = (long)(Math.random() * 1024 * 1024 * 1024 + 1); 
    		
    		pubmaps[i] = new PublisherMap(map, false, true, false, docSize, mapSize, "", (byte)1);
    	}
    	
    	m_maps = pubmaps;
    }

    public PublisherMap[] getMaps()
    {
        return m_maps;
    }

    //-------------------------------------------------
    //
    // Overriden methods from base class Message
    //
    //-------------------------------------------------
    
    public void encode(DataOutputStream dos) throws IOException
    {
        assert dos != null;

        writeHeader(dos);

        // add number of publisher maps
        int count = m_maps != null ? m_maps.length : 0;
        // A null array is encoded as a count of 0 with no entries following. This count must match
        // what the stream constructor reads back.
        dos.writeUnsignedShort(count);
        
        for (int i = 0; i < count; ++i)
        	m_maps[i].encode(dos);
    }
}
