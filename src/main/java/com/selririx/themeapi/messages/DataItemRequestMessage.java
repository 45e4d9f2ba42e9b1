/*
 * Requests data items by id, each paired with a fetch mask. The caller supplies the message type,
 * so one class serves several kinds of request. m_ids and m_fetchMasks are parallel arrays, with
 * entry i of one belonging to entry i of the other. On the wire the header is followed by an int
 * count, then for each item an int id and a 16-bit mask.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataItemRequestMessage extends Message 
{
    /**
     * Parallel to m_fetchMasks. The two must always have the same length.
     */
    private int[] m_ids;
    private int[] m_fetchMasks;

    /**
     * A single-item request, which getId and getFetchMask read back at index 0.
     */
    public DataItemRequestMessage(int type, int id, int fetchMask)
    {
        super(type);
        assert fetchMask != 0 : "Fetchmask is 0.";

        m_ids = new int[] { id };
        m_fetchMasks = new int[] { fetchMask };
    }

    /**
     * Repeats one mask for every id, so ids {4, 9} with mask 3 give masks {3, 3}. The ids array is
     * stored as passed, not copied.
     */
    public DataItemRequestMessage(int type, int[] ids, int fetchMask)
    {
        super(type);

        m_fetchMasks = new int[ids.length];
        for (int i = 0; i < ids.length; ++i)
            m_fetchMasks[i] = fetchMask;
            
        m_ids = ids;
        
    }

    /**
     * Length equality and non-zero masks are checked only when assertions are enabled.
     */
    public DataItemRequestMessage(int type, int[] ids, int[] fetchMasks)
    {
        super(type);
        assert ids.length == fetchMasks.length;

        for (int i = 0; i < fetchMasks.length; ++i)
            assert fetchMasks[i] != 0 : "fetchMask is 0";
            
        m_ids = ids;
        m_fetchMasks = fetchMasks;
    }

    /**
     * A negative count is rejected with MalformedDataException. Items are collected into lists
     * first and then turned into the two arrays.
     */
    public DataItemRequestMessage(int type, DataInputStream mis)
        throws MalformedDataException
    {
        super(type);
        
        try
        {
            readHeader(mis);
            
            int numRequests = mis.readInt();
            if (numRequests < 0)
                throw new MalformedDataException(
                    "Invalid number of requests: " + numRequests);
            
            List<Integer> ids = new ArrayList<Integer>();
            List<Integer> fetchMasks = new ArrayList<Integer>();
            
            for (int i = 0; i < numRequests; ++i)
            {
                ids.add(mis.readInt());
                // Read unsigned to match the writeShort cast in encode: a mask of 65535 is written
                // as short -1 and read back as 65535. A mask above 65535 keeps only its low 16
                // bits, so 0x10003 is read back as 3.
                fetchMasks.add(mis.readUnsignedShort());
            }
            
            m_ids = toIntArray(ids);
            m_fetchMasks = toIntArray(fetchMasks);
        }
        catch(IOException e)
        {
            throw new MalformedDataException(
                "Error while reading message: " + e);
        }
    }

    private static int[] toIntArray(List<Integer> values)
    {
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; ++i)
            result[i] = values.get(i);
        return result;
    }

    /**
     * Reads index 0, so a decoded request with a count of 0 throws ArrayIndexOutOfBoundsException
     * here.
     */
    public int getId() 
    { 
        return m_ids[0]; 
    }
    public int[] getIds()
    { 
        return m_ids; 
    }

    public int getFetchMask() 
    { 
        return m_fetchMasks[0]; 
    }
    public int[] getFetchMasks()
    { 
        return m_fetchMasks; 
    }

    public void encode(DataOutputStream mos) throws IOException
    {
        writeHeader(mos);
        
        assert m_ids != null && m_fetchMasks != null :
            "Data to encode not available";
        
        assert m_ids.length == m_fetchMasks.length :
            "Invalid request for data";
        
        // Written in the same order the stream constructor reads: the count, then an id and a mask
        // for each item.
        mos.writeInt(m_ids.length);
        for (int i = 0; i < m_ids.length; ++i)
        {
            mos.writeInt(m_ids[i]);
            mos.writeShort((short)m_fetchMasks[i]);
        }
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("DataItemReqMsg:");
        for (int i = 0; i < m_ids.length; ++i)
        {
            sb.append("\n id: ").append(m_ids[i]);
            sb.append("  fetch: ").append(m_fetchMasks[i]);
        }
        return sb.toString();
    }
}
