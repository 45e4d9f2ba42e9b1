/*
 * Login request that opens a session. After the header come user, password, host name and protocol
 * name as strings, then a publisher flag as one unsigned byte, in the same order for both decode
 * and encode. In ThemeTunnelImpl.send, user and password are overwritten through the setters
 * before the message is forwarded.
 */
package com.selririx.themeapi.messages;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;

import java.io.IOException;

public class HandshakeMessage extends Message
{
    //---------------------------------------------
    //
    // Constructors
    //
    //---------------------------------------------
    public HandshakeMessage(DataInputStream dis) throws MalformedDataException
    {
        super(HandshakeMessageID);
        assert dis != null;

        try
        {
            readHeader(dis);

            // the login method follows
            m_user = dis.readString();
            m_password = dis.readString();

            // other (optional) info
            m_hostName = dis.readString();
            m_commProtocol = dis.readString();
            // Only the value 1 counts as publisher. A byte of 2, for example, is read as false,
            // while encode writes only 1 or 0.
            m_isPublisher = (dis.readUnsignedByte() == 1);
        }
        catch(IOException e)
        {
            throw new MalformedDataException(e.toString());
        }
    }

    /**
     * Non-null fields are checked only when assertions are enabled. encode writes every string
     * field, so each one is expected to be set.
     */
    public HandshakeMessage(String user, String password, String hostName, String commProtocol, boolean isPublisher)
    {
        super(HandshakeMessageID, "HandshakeMessage");
        assert user != null && password != null && hostName != null && commProtocol != null;
        m_user = user;
        m_password = password;
        m_hostName = hostName;
        m_commProtocol = commProtocol;
        m_isPublisher = isPublisher;
        
    }

    //---------------------------------------------
    //
    // Overriden methods from base class Message
    //
    //---------------------------------------------
    public void encode(DataOutputStream dos) throws IOException
    {
        assert dos != null;
        writeHeader(dos);

        // the login method follows
        dos.writeString(m_user);
        dos.writeString(m_password);

        // other (optional) info
        dos.writeString(m_hostName);
        dos.writeString(m_commProtocol);
        dos.writeUnsignedByte(m_isPublisher ? 1 : 0);
    }

    //---------------------------------------------
    //
    // Public methods
    //
    //---------------------------------------------
    public String getUser()
    {
        return m_user;
    }

    /**
     * Lets a decoded handshake have its user replaced before it is encoded again.
     */
    public void setUser(String user)
    {
        m_user = user;
    }

    public String getPassword() {
    	return m_password;
    }
    
    /**
     * Lets a decoded handshake have its password replaced before it is encoded again.
     */
    public void setPassword(String pass) 
    {
    	m_password = pass;
    }
    
    public String getHostName()
    {
        return m_hostName;
    }

    public String getCommProtocol()
    {
        return m_commProtocol;
    }

    public boolean isPublisher()
    {
        return m_isPublisher;
    }

    //---------------------------------------------
    //
    // Private Instance Variables
    //
    //---------------------------------------------
    private String m_user;
    private String m_password;
    private String m_hostName;
    private String m_commProtocol;
    private boolean m_isPublisher;
    
}
