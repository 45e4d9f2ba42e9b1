/*
 * Bridges one-shot requests to long-lived theme server connections. connect opens a
 * ThemeConnection and writes back a random handle. send reads a whole request body, relays it over
 * the connection named by that handle and streams each response chunk back. disconnect closes the
 * connection and forgets the handle. A thread started by the private constructor wakes on a fixed
 * interval and closes connections whose last-use stamp is older than the idle timeout, and send
 * refreshes that stamp on every request and every relayed chunk. Once destroy has run, getInstance
 * refuses to hand out the instance.
 */
package com.selririx.themeapi.imp;

import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeTunnel;
import com.selririx.themeapi.communication.MessageHandler;
import com.selririx.themeapi.messages.HandshakeMessage;
import com.selririx.themeapi.messages.Message;
import com.selririx.themeapi.messages.RawMessage;
import com.selririx.themeapi.messages.RawResponseMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton that maps random UUID handles to open server connections and relays raw
 * request bytes to them. The map is a ConcurrentHashMap, as request threads and the eviction
 * thread touch it at the same time.
 */
public class ThemeTunnelImpl implements ThemeTunnel
{
    /**
     * Keyed by the UUID string that connect writes back to the caller. Entries leave through
     * disconnect, through the sweep's iterator, or all at once in destroy.
     */
    private Map<String, ThemeConnection> connectionMap = new ConcurrentHashMap<String, ThemeConnection>();
    
    /** Single instance variables **/
    private static boolean destroyed = false;
    /**
     * Built lazily by the first getInstance call, and never replaced afterwards.
     */
    private static ThemeTunnel instance = null;
    
    /**
     * Synchronized so two first callers cannot each construct an instance, which would start two
     * eviction threads. After destroy it throws even though the instance still exists, so a
     * destroyed tunnel is never handed out again.
     */
    public static synchronized ThemeTunnel getInstance() 
    {
        if (destroyed) throw new IllegalStateException( "Singleton already destroyed" );
        
        if (instance == null)
        {
            instance = new ThemeTunnelImpl(  );
        }
        
        return instance;
    }
    
    /**
     * Started in the constructor and stopped by destroy, which interrupts it.
     */
    private final Thread evictionThread;
    
    private ThemeTunnelImpl()
    {
        // Sleeps first and sweeps afterwards, so the first sweep runs only after one full
        // interval. evictionInterval is read again on each pass, so setEvictionInterval takes
        // effect from the next sleep onward. An interrupt during the sleep ends the thread at
        // once.
        evictionThread = new Thread( new Runnable()
        {
            public void run()
            {
                while ( !destroyed ) 
                {
                    try
                    {
                        Thread.sleep( evictionInterval );
                    }
                    catch ( InterruptedException ex )
                    {
                        return;
                    }
                    
                    // close and drop connections idle for longer than the timeout
                    for (Iterator<ThemeConnection> it = connectionMap.values().iterator(); it.hasNext(); )
                    {
                        ThemeConnection conn = it.next();
                        // With both defaults at 120000 ms, a connection last stamped at t=0 is
                        // closed by the first sweep after t=120000. Because sweeps run only once
                        // per interval, an idle connection can live up to about interval plus
                        // timeout, here roughly 240000 ms.
                        if (System.currentTimeMillis() - conn.getTimestamp() > evictionIdleTimeout)
                        {
                            conn.close();
                            // Removing through the values-view iterator deletes the map entry. The
                            // ConcurrentHashMap iterator tolerates puts and removes made by
                            // request threads during the sweep.
                            it.remove();
                        }
                    }
                }
            }
        }, "ThemeTunnel Eviction Thread" );
        
        evictionThread.start();
    }
    
    /**
     * Sets the flag first, so the loop does not begin another pass, then interrupts the sleep so
     * the thread ends promptly. Finally it closes and drops every connection that is still open.
     */
    public void destroy()
    {
        destroyed = true;
        
        evictionThread.interrupt();
        
        for (ThemeConnection conn : connectionMap.values()) conn.close();
        connectionMap.clear();
    }
    
    /**
     * A null host falls back to the "theme_server_host" parameter. The port always comes from
     * "theme_server_port", so a missing or non-numeric value throws NumberFormatException before
     * any connection exists. The reply is "OK " followed by the 36-character UUID string. User and
     * password are kept on the server object, and send later writes them into handshakes.
     */
    public void connect ( Map params, OutputStream output, String host, String user, String password ) throws IOException
    {
        if ( host == null ) host = (String)params.get( "theme_server_host" );
        int port = Integer.parseInt( (String)params.get( "theme_server_port" ) );
        ThemeConnection conn = new ThemeConnection( host, port );
        if ( user != null ) conn.getServer().setUserName( user );
        if ( password != null ) conn.getServer().setPassword( password );
        final UUID handle = UUID.randomUUID();
        connectionMap.put( handle.toString(), conn );
        
        output.write( "OK ".getBytes() );
        output.write( handle.toString().getBytes() );
    }

    /**
     * An unknown or absent handle throws ThemeException and writes nothing. Otherwise the
     * connection is closed before its entry is removed, and the reply is "OK".
     */
    public void disconnect ( Map params, OutputStream output ) throws IOException
    {
        String handle = (String)params.get( "handle" );
        ThemeConnection conn = connectionMap.get( handle );
        if ( conn == null ) throw new ThemeException( "Connection not found: " + handle );
        
        conn.close();
        connectionMap.remove( handle );
        
        output.write( "OK".getBytes() );
    }

    /**
     * The whole body is read before the handle is looked up, so the input is consumed even when
     * the handle turns out to be unknown. An empty body only refreshes the connection's stamp and
     * is answered with "OK". Otherwise each response chunk is written as "MORE", CR LF and the
     * chunk's raw bytes, and "OK" follows the last chunk.
     */
    @SuppressWarnings("null")
    public void send ( Map params, int inputSize, final InputStream input, final OutputStream output ) throws IOException
    {
        byte[] data = queryData( inputSize, input );
        String handle = (String)params.get( "handle" );
        ThemeConnection conn = connectionMap.get( handle );
        if ( conn == null ) throw new ThemeException( "Connection not found: " + handle );
        
        // The stamp is refreshed even for an empty body, so an empty send keeps an idle connection
        // from being evicted.
        conn.setTimestamp( System.currentTimeMillis() );
        
        if ( data.length != 0 )
        {
            final RawMessage rawRequest = new RawMessage( data );
		    Message request = rawRequest;
            
            // Process send arguments...
		    int responseType = 0;
		    // Records the response type to wait for. Complete responses of other types are still
		    // relayed, but the loop keeps reading until a links-and-labels response arrives.
		    if ( request.getType() == Message.RequestImplicitQueryMessageID )
		    {
		        responseType = Message.ImplicitLinksAndLabelsResponseMessageID;
		    }
		    else if ( request.getType() == Message.HandshakeMessageID )
		    {
		        try
		        {
		            // The raw bytes are turned into a typed handshake so the credentials given at
		            // connect can replace those in the request. Fields that are null on the server
		            // object leave the request's values unchanged.
		            HandshakeMessage handshakeMsg = (HandshakeMessage)(conn.getServer().translateMessage( rawRequest ));
		            if ( conn.getServer().getUserName() != null )
		            {
		                handshakeMsg.setUser( conn.getServer().getUserName() );
		            }
		            if ( conn.getServer().getPassword() != null )
		            {
		                handshakeMsg.setPassword( conn.getServer().getPassword() );
		            }
		            request = handshakeMsg;
	            }
		        catch ( ClassNotFoundException ex )
		        {
		            throw new ThemeException(ex);
	            }
		    }
        
            // Hands messages from the handler callback over to this request thread. The queue is
            // unbounded, so offer never drops a message.
            final BlockingQueue<Message> responses = new LinkedBlockingQueue<Message>();
            conn.send( request, new MessageHandler() 
            {
                public void handleMessage ( Message message )
                {
                    responses.offer( message );
                }
            } );
     
            try
            {
                RawResponseMessage response;
                // The loop ends only on a chunk that is complete and, when a response type was
                // recorded, has that type. The timeout applies to each chunk separately, not to
                // the whole response.
                do 
                {
                    // The cast assumes every delivered message is a RawResponseMessage. A null
                    // from poll means no chunk arrived within the connection's response timeout.
                    response = (RawResponseMessage) responses.poll( conn.getResponseTimeout(), TimeUnit.MILLISECONDS );
                    if ( response == null ) throw new ThemeException( "Response timeout" );
                    // Each chunk stamps the connection again, so the sweep does not close it while
                    // a long response is still being relayed.
                    conn.setTimestamp( System.currentTimeMillis() );
            
                    output.write( "MORE".getBytes() );
                    // Bytes 13 and 10 are CR and LF, which end the "MORE" marker line.
                    output.write( 13 );
                    output.write( 10 );
                    output.write( response.getRawData() );
                    output.flush();
                }
                while (!response.isComplete() || (responseType != 0 && response.getType() != responseType));
            }
            catch ( InterruptedException ex )
            {
                throw new ThemeException(ex);
            }
        }
        
        // Written after the last chunk, and also as the whole reply to an empty body.
        output.write( "OK".getBytes() );
    }

    /**
     * Reads until end of stream whatever inputSize says, then compares lengths only when inputSize
     * is positive. For example, a declared size of 10 with 7 bytes read throws ThemeException,
     * while a declared size of 0 accepts any length.
     */
    private byte[] queryData ( int inputSize, InputStream input ) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        byte[] buf = new byte[ 4096 ];
        int hasBeenRead = input.read( buf, 0, buf.length );
        
        while(hasBeenRead != -1)
        {
            baos.write( buf, 0, hasBeenRead );
            hasBeenRead = input.read( buf );
        }
        
        byte[] data = baos.toByteArray();
        
        if ( inputSize > 0 && inputSize != data.length ) 
            throw new ThemeException( "Number of bytes read from the input stream (" + data.length + ") does not match the declared input size " + inputSize + " . Has the input stream been read already?" );
        
        return data;
    }
    
    /**
     * 2 * 60 * 1000 = 120000 ms, i.e. two minutes between sweeps.
     */
    private long evictionInterval = 2 * 60 * 1000L;
    public long getEvictionInterval ()
    {
        return evictionInterval;
    }
    /**
     * A change does not cut short a sleep already in progress.
     */
    public void setEvictionInterval ( long evictionInterval )
    {
        this.evictionInterval = evictionInterval;
    }

    /**
     * Compared with a strict greater-than, so a connection idle for exactly this long survives
     * that sweep.
     */
    private long evictionIdleTimeout = 2 * 60 * 1000L;
    public long getEvictionIdleTimeout ()
    {
        return evictionIdleTimeout;
    }

    public void setEvictionIdleTimeout ( long evictionIdleTimeout )
    {
        this.evictionIdleTimeout = evictionIdleTimeout;
    }
}
