/*
 * Request to create a map. The map's MapData follows the header, and encode writes the same two
 * parts in the same order that the stream constructor reads them.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.data.MapData;

import java.io.IOException;

public class CreateMapMessage extends Message 
{
    private MapData m_map;

    public CreateMapMessage(DataInputStream is) throws MalformedDataException
    {
        super(CreateMapMessageID, "CreateMapMessage");

        try
        {
            readHeader(is);
            // MapData reads its own fields from the stream, so nothing follows it within this
            // message.
            m_map = new MapData(is);
        }
        catch(IOException e)
        {
            throw new MalformedDataException(e.toString());
        }
    }

    public CreateMapMessage(MapData map)
    {
        super(CreateMapMessageID, "CreateMapMessage");
        // The null check runs only when assertions are enabled. Without it, a null map shows up
        // later when encode calls m_map.encode.
        assert map != null;
        m_map = map;
    }

    //-------------------------------------------------
    //
    // Public methods
    //
    //-------------------------------------------------
    public final MapData getMap()
    {
        return m_map;
    }

    //-------------------------------------------------
    //
    // Overriden methods from base class Message
    //
    //-------------------------------------------------
    public void encode(DataOutputStream os) throws IOException
    {
        assert os != null;

        writeHeader(os);
        m_map.encode(os);
    }
    
    //-------------------------------------------------
    //
    // Overriden methods from base class Object
    //
    //-------------------------------------------------
    public String toString()
    {
        return "CreateMapMessage || " + m_map.toString();
    }
}
