/*
 * Base for responses to data-item requests. A subclass decodes its own body and then calls
 * readInvalidIds to read the trailing list of ids that came back invalid. Encoding is not
 * supported and throws, and the package-private constructor limits subclasses to this package.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataItemResponseMessage extends Message 
{
    DataItemResponseMessage(int type)
    {
        super(type);
    }
    
    public void encode(DataOutputStream mos) throws IOException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public int getInvalidId()
    { 
        return m_invalidId; 
    }

    public int[] getInvalidIds()
    { 
        return m_invalidIds; 
    }

    /**
     * Reads an int count, rejects a negative one, then reads that many int ids. A count of 0
     * yields an empty array. The result replaces the current array rather than adding to it.
     */
    public void readInvalidIds(DataInputStream dis) 
        throws MalformedDataException, IOException
    {
        int numIds = dis.readInt();
        if (numIds < 0)
            throw new MalformedDataException("Invalid number of ids: " + numIds);

        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < numIds; ++i)
            ids.add(dis.readInt());

        int[] invalidIds = new int[ids.size()];
        for (int i = 0; i < invalidIds.length; ++i)
            invalidIds[i] = ids.get(i);
        m_invalidIds = invalidIds;
    }

    public String toString()
    {
        return "DataItemResponseMsg";
    }

    private int m_invalidId = -1;
    /**
     * Starts as an empty array, so getInvalidIds returns a non-null array even before
     * readInvalidIds has run.
     */
    private int[] m_invalidIds = new int[0];
}
