package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Type 113 reply that keeps only document URLs, plus the trailing list of invalid ids.
 */
public class DocumentDataResponseMessage extends DataItemResponseMessage
{
    /**
     * Constructs a Message from its binary
     * representation. Reflects the structure of messages
     * to decode.
     *
     * @param mis the message input stream 
     *
     * @throws MalformedDataException if the message is malformed.
     */
    public DocumentDataResponseMessage(DataInputStream mis)
        throws MalformedDataException
    {
        super(DocumentDataResponseMessageID);
        
        try
        {
            readHeader(mis);
            int numDocs = mis.readInt();
            if (numDocs < 0)
                throw new MalformedDataException("Invalid number of documents: " + numDocs);
            List<String> urls = new ArrayList<String>();
            for (int i = 0; i < numDocs; ++i) {
                // skip the id and size fields, only the url is kept
                mis.readInt();
                // The 4-byte id and 2-byte size must still be consumed to keep the stream aligned
                // with the next field.
                mis.readShort();
                urls.add(mis.readString());
            }
            docs = urls.toArray(new String[urls.size()]);
            
            // read invalid document IDs, if present
            readInvalidIds(mis);
        }
        catch(IOException e)
        {
            throw new MalformedDataException(e.toString());
        }
    }

    public String[] getDocuments()
    {
        return docs;
    }

    private String[] docs; 

}
