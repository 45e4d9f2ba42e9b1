package com.selririx.themeapi.communication;

import com.selririx.themeapi.data.DataInputOutput;
import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.TypedDataInputStream;
import com.selririx.themeapi.data.TypedDataOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
* Socket based client connection to a Theme server.  Outgoing data is
* framed with a variable length header; incoming messages are read on
* a background thread and forwarded to the registered
* <code>ConnectionReplyHandler</code>.
*/
public class Connection 
       implements DataInputOutput, AbstractConnection, Runnable
{
    /**
    * Creates a new unconnected Connection.  A Connection must be
    * connected before it may exchange messages with the other party.
    */
    public Connection() {
    }

    /**
    * Creates a new unconnected Connection with an associated
    * <code>ConnectionReplyHandler</code> which will be called
    * whenever a reply is received from the other party.  A Connection
    * must be connected before it may send or receive messages.
    *
    * @param replyHandler the <codE>ConnectionReplyHandler</code> to
    *   be invoked when messages are received
    */
    public Connection(ConnectionReplyHandler replyHandler) {
        setReplyHandler(replyHandler);
    }
    
    /** 
     * Creates a new Connection and connects it 
     * to a server on a specified port number.
     * 
     * @param hostName Name of the host to connect to
     * @param port the TCP port to use
     * @throws java.io.IOException
     */
    public Connection(String hostName, int port) throws IOException {
        connect(hostName, port);
    }
    
    /**
     * Creates a new Connection with an associated 
     * <code>ConnectionReplyHandler</code> and connects it to
     * a server on a specified port number.
     *
     * @param replyHandler the <codE>ConnectionReplyHandler</code> to
     *   be invoked when messages are received
     * @param hostName Name of the host to connect to
     * @param port the TCP port to use
     * @throws java.io.IOException
     */
    public Connection(ConnectionReplyHandler replyHandler, String hostName, int port) throws IOException {
        setReplyHandler(replyHandler);
        connect(hostName, port);
    }

    /**
    * 
    * Connects the socket to a server on the specified 
    * port number.
    *
    * @param		hostname Name of the host to connect to
    * @param		port the TCP port to use
    * @exception	IOException error during connection
    */
    public synchronized void connect(String hostname, int port)
    throws IOException {
        // An existing connection is closed first, so a Connection holds at most one socket.
        disconnect();
        try {
            // Waits until the reader thread of the previous connection has finished its cleanup
            // and set the state to disconnected.
            while (m_state == STATE_DISCONNECT_PENDING) {
                wait();
            }
        }
        catch (InterruptedException ex) {
            // No new socket while the old reader may still clear the streams.
            Thread.currentThread().interrupt();
            throw new java.io.InterruptedIOException();
        }
        m_socket = new Socket(hostname, port);

        m_outputStream = m_socket.getOutputStream();
        
        (new Thread(this, "Connection")).start();
        try {
            // Set while holding the lock, so the reader thread cannot mark the connection
            // connected before this wait begins.
            m_state = STATE_CONNECT_PENDING; 
            while (m_state == STATE_CONNECT_PENDING) wait();
        }
        catch (InterruptedException ex) { }
    }
    

    /**
    * Disconnects from the server if it is not already disconnected.
    */
    synchronized public void disconnect() {
        // Only a live connection is closed; calling this when unconnected or already closing does
        // nothing.
        if (m_state == STATE_CONNECTED) {
            // Closing the socket makes the reader thread fail with an IOException, which then sets
            // the state to disconnected and wakes waiting connect calls.
            m_state = STATE_DISCONNECT_PENDING;
            try {
                m_socket.close();
            }
            catch (IOException ioe) { }
            m_socket = null;
            m_outputStream = null;
        }
    }

    /**
    * Determines if the Connection is currently connected.
    *
    * @return <CODE>true</CODE> if connected; <CODE>false</CODE>
    *         otherwise.
    */
    public boolean isConnected() {
        return (m_state == STATE_CONNECTED);
    }

    /**
     * Sets the communication version to be used by this Connection.
     * It is passed to the <code>DataInputStream</code>
     * and <code>DataOutputStream</code> instances created by this
     * Connection.
     *
     * @param commVer the communication version use by this Connection
     */
    public void setCommVersion(int commVer) {
        m_commVer = commVer;
    }

    /**
     * Sets the text encoding to be used by this Connection.
     * It is passed to the <code>DataInputStream</code>
     * and <code>DataOutputStream</code> instances created by this
     * Connection.
     *
     * @param encoding the text encoding to use with this Connection
     */
    public void setEncoding(String encoding) {
        m_encoding = encoding;
    }
   
    /**
    * Creates a <CODE>DataOutputStream</CODE> for writing data to this
    * connection, using the Connection's communication version.
    *
    * @return A <CODE>DataOutputStream</CODE> for writing data to this
    *         connection.
    */
    public DataOutputStream createDataOutputStream() {
        if (m_typedData) {
            return new TypedDataOutputStream(m_commVer, this, m_encoding);
        } else {
            return new DataOutputStream(m_commVer, this, m_encoding);
        }
    }
    
    /**
    * Creates a <CODE>DataOutputStream</CODE> for writing data to this
    * connection with the given communication version and size.
    *
    * @return A <CODE>DataOutputStream</CODE> for writing data to this
    *         connection.
    */
    public DataOutputStream createDataOutputStream(int commVer, int size) {
        if (m_typedData) {
            return new TypedDataOutputStream(commVer, this, size, m_encoding);
        } else {
            return new DataOutputStream(commVer, this, size, m_encoding);
        }
    }

    /**
    * Waits for messages to be received and then forwards them to
    * the registered <code>ConnectionReplyHandler</code>.  This method
    * should not be called directly, use the public {@link #connect connect}
    * method instead.
    */
    public void run() {
        // Runs under the lock that connect holds while waiting, so the state change and notify
        // cannot be missed.
        synchronized (this) {
            try {
                m_inputStream = m_socket.getInputStream();
            }
            catch (IOException ioe) { }
            m_state = STATE_CONNECTED;
            notifyAll();
        }

        try {
            DataInputStream dis = null;
            // Each pass builds a stream that reads one framed message; the loop ends only when a
            // read throws IOException.
            while (true) {
                if (m_typedData) {
                    dis = new TypedDataInputStream(m_commVer, this, m_encoding);
                } else {
                    dis = new DataInputStream(m_commVer, this, m_encoding);
                }
                if (m_replyHandler != null) {
                    m_replyHandler.handleReply(dis);
                }
            }
        } catch (IOException ioe) {
            synchronized (this) {
                // Only a disconnect coming from the remote side reaches the reply handler; a local
                // disconnect has already left this state.
                if (m_state == STATE_CONNECTED) {
                    m_state = STATE_DISCONNECT_PENDING;
                    if (m_replyHandler != null) {
                        m_replyHandler.handleDisconnect();
                    }
                    try {
                        m_socket.close();
                    }
                    catch (IOException e) { /* ignore */ }
                    m_socket = null;
                    m_outputStream = null;
                }
                m_inputStream = null;
                m_state = STATE_DISCONNECTED;
                notifyAll();
            }
        }
    }


    //
    // DataOutput interface
    //

    public int writeDataHeaderSize() {
        // Callers reserve these bytes at the front of the buffer so writeData can prepend the
        // length header in place.
        return MAX_HEADER_SIZE;
    }

    /**
    * Not intended for general use
    * @exception	IOException
    */
    public synchronized void writeData(byte[] buf, int offset, int len)
    throws IOException {
        // Strips the reserved header area so offset and len cover only the payload.
        len -= MAX_HEADER_SIZE;
        offset += MAX_HEADER_SIZE;
        // In loopback mode the payload goes straight to the reply handler and nothing is sent on
        // the socket.
        if (m_loopBackMode) {
            DataInputStream dis = null;
            if (m_typedData) {
                dis = new TypedDataInputStream(buf,offset,len);
            } else {
                dis = new DataInputStream(buf,offset,len);
            }
            if (m_replyHandler != null) {
                m_replyHandler.handleReply(dis);
            }
        } else {
            int length = len;
            int lenSize = 1;
            // The header is written backwards into the reserved bytes just before the payload, at
            // most MAX_HEADER_SIZE of them.
            int off = offset - 1;
            // length header: 7 bits per byte, most significant first,
            // every byte except the last has the high bit set
            buf[off] = (byte)(len & 0x7f);
            // Example: len 300 gives bytes 0x82 0x2C; up to 21 bits, so payloads over 2097151
            // bytes are rejected.
            while ((len >>>= 7) > 0) {
                if (++lenSize > MAX_HEADER_SIZE) {
                    throw new IOException("Message length to big");
                }
                off--;
                buf[off] = (byte)(len | 0x80);
            }
            // the output stream is cleared once disconnected
            if (m_outputStream != null) {
                m_outputStream.write(buf,off,length + lenSize);
            }
        }
    }

    //
    // DataInput interface
    //

    public int readDataLength() 
    throws IOException {
        // Reads the same encoding writeData emits: big endian 7 bit groups, high bit set on all
        // but the last byte.
        int len = m_inputStream.read();
        int lenSize = 1;
        int length = len & 0x7f;
        while ((len & 0x80) != 0) {
            if (++lenSize > MAX_HEADER_SIZE) {
                throw new IOException("Invalid header length field.");
            }
            len = m_inputStream.read();
            length = (length << 7) | (len & 0x7f);
        }
        return length;
    }

    public void readData(byte[] data, int offset, int length)
    throws IOException {
        int l;
        // A read of zero or end of stream (-1) stops the loop; any unfilled remainder is reported
        // as a closed socket.
        while (length > 0 && (l = m_inputStream.read(data, offset, length)) > 0) {
            offset += l;
            length -= l;
        }
        if (length > 0) {
            throw new IOException("Socket closed.");
        }
    }

    //
    // Accessor methods
    //

    public ConnectionReplyHandler getReplyHandler() {
        return m_replyHandler;
    }

    public void setReplyHandler(ConnectionReplyHandler replyHandler) {
        m_replyHandler = replyHandler;
    }

    public boolean getLoopBackMode() {
        return m_loopBackMode;
    }

    public void setLoopBackMode(boolean loopBackMode) {
        m_loopBackMode = loopBackMode;
    }

    public boolean getTypedData() {
        return m_typedData;
    }

    public void setTypedData(boolean typedData) {
        m_typedData = typedData;
    }

    protected void finalize() {
        disconnect();
    }


    private final int MAX_HEADER_SIZE = 3;
    private ConnectionReplyHandler m_replyHandler = null;
    private boolean                m_loopBackMode = false;
    private boolean                m_typedData    = false;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECT_PENDING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCONNECT_PENDING = 3;
    private volatile int     m_state;
    private Socket           m_socket = null;
    private InputStream     m_inputStream = null;
    private OutputStream    m_outputStream = null;
    private int              m_commVer;

    private String m_encoding;
    
}
