/*
 * Decodes a map description from the stream. It holds counts and ID lists for base documents, base
 * labels and topics, a content index page ID, time slice and group counts, and a date range. On
 * newer protocol versions it also holds a map type. Each ID list is a count followed by that many
 * ints, and readCount checks the count before the array is allocated. The getters return the
 * decoded arrays themselves, not copies.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.communication.Server;
import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;
import java.util.Date;

public class OpenMapResponseMessage
	extends Message
{
	public OpenMapResponseMessage (DataInputStream dis)
		throws MalformedDataException
	{
		super (OpenMapResponseMessageID);
		try {
			//	Read the message header.
			super.readHeader (dis);
			//	Read the message specific information.
			m_maximumDisclosure = dis.readInt ();
			
			m_numDocs = dis.readInt ();
			// The count is checked against the remaining bytes before allocating, so a corrupt
			// count fails with an exception instead of allocating a huge array.
			int numBaseDocIDs = readCount (dis, true);
			m_baseDocs = new int[ numBaseDocIDs ];

			for ( int i = 0; i < m_baseDocs.length; i++ )
				m_baseDocs[i] = dis.readInt ();

			int numBaseLabelIDs = readCount (dis, true);
			m_baseLabels = new int[ numBaseLabelIDs ];
			
			for ( int i = 0; i < m_baseLabels.length; i++ )
				m_baseLabels[i] = dis.readInt ();

			m_numContours = dis.readInt ();
                        
			int numTopics = readCount (dis, true);
			m_topics = new int[numTopics];
			for (int i = 0; i < numTopics; i++)
				m_topics[i] = dis.readInt ();

    		m_contentIndexPageId = dis.readString();

    		m_numTimeSlices = dis.readInt();

    		// Only the group count is on the wire and no IDs follow. The count is therefore not
    		// compared with the remaining bytes, and the IDs are generated as 0 to n-1; for
    		// example, 3 gives {0, 1, 2}.
    		int numGroups = readCount(dis, false); //read in # of groups
            m_groups = new int[numGroups];

            for(int i = 0; i< numGroups; i++) {
            	m_groups[i] = i; // group ids are assigned sequentially
            }

    		// Both dates arrive as seconds and are scaled to the milliseconds java.util.Date
    		// expects, so 90 becomes 90000 ms past the epoch.
    		m_startDate = new Date(dis.readLong() * 1000 );
			m_endDate = new Date(dis.readLong() * 1000 );
			
			// The trailing map type byte exists only above COMM_PROTOCOL_1_0; older streams end
			// before it and get -1.
			if (dis.getCommVer() > Server.COMM_PROTOCOL_1_0)
				this.m_mapType = dis.readByte();
			else
				this.m_mapType = -1;
       }
        
		catch (IOException ioex) {
			throw new MalformedDataException (ioex.toString ());
		}        
    }
    
	public void encode (DataOutputStream mos) {}

	/**
	 * Reads one count and rejects a negative value. When elements follow, it also rejects a count
	 * larger than the bytes left, since that many elements cannot fit. For example, a count of 50
	 * with 20 bytes left throws IOException.
	 */
	private static int readCount (DataInputStream dis, boolean elementsFollow)
		throws IOException
	{
		int count = dis.readInt ();
		if (count < 0 || (elementsFollow && count > dis.getBytesAvailable ()))
			throw new IOException ("Invalid element count: " + count);
		return count;
	}

    public int getNumberOfDocuments() {
        return m_numDocs;
    }
    
    public int[] getBaseDocuments() {
        return m_baseDocs;
    }
    
    public int[] getBaseLabels() {
        return m_baseLabels;
    }
    
    public int getNumberOfContours() {
        return m_numContours;
    }
    
    public int[] getTopics() {
        return m_topics;
    }	

	public Date getStartDate() {return m_startDate;}
	public Date getEndDate() {return m_endDate;}
    
    public String getContentIndexPageId() {
        return m_contentIndexPageId;
    }
    
    public int getMaximumDisclosure()
    {
    	return m_maximumDisclosure;
    }
    
    public int getNumberOfTimeSlices() {
    	return m_numTimeSlices;
    }
    
    public int[] getGroups(){
    	return m_groups;
    }
    
    public int getMapType() {
		return m_mapType;
	}
    
    private int m_numTimeSlices = 0;
    private int m_maximumDisclosure = 0;
	private int m_numDocs;
	private int m_baseDocs[];
	private int m_baseLabels[];
	private int m_numContours;
    private int m_topics[];
    private String m_contentIndexPageId;
	private int m_groups[];
	private Date m_startDate;
	private Date m_endDate;
	private int m_mapType;
}
