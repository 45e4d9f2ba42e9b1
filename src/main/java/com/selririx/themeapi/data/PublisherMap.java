package com.selririx.themeapi.data;

import com.selririx.themeapi.communication.MessageHandler;
import com.selririx.themeapi.communication.Server;
import com.selririx.themeapi.messages.MapInfoResponseMessage;
import com.selririx.themeapi.messages.Message;
import com.selririx.themeapi.messages.RequestMapInfoMessage;

import java.io.IOException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

/** Represents a PublisherMap, a version of <code>MapData</code> extended
 * with more properties like <code>m_isSecure</code>. It can be read from
 * a <code>DataInputStream</code> or built directly using a constructor. It also
 * handles <code>MapInfoResponseMessage</code>. */
public class PublisherMap implements Comparable, MessageHandler, Serializable{
    /** Stores the fact the map is secured or not */
    public static final byte SECURE_MASK        = 0x0001;
    /** Stores the fact the map is published or not */
    public static final byte PUBLISHED_MASK     = 0x0002;
    /** Stores the fact that the map is dynamic */
    public static final byte DYNAMIC_MASK       = 0x0004;
    /** Tells the processor to use automatic processing mode */
    public static final byte PROCESS_AUTO       = 0x0001;
    /** Tells the processor to use incremental processing mode */
    public static final byte PROCESS_INCRE      = 0x0002;
    /** Tells the processor to not re-process the map */
    public static final byte PROCESS_STABLE     = 0x0003;
    /** Tells the processor to use full processing mode */
    public static final byte PROCESS_FULL       = 0x0004;
    /** The map state: it is just created  */  
    public static final byte CREATED            = 0x0000;
    /** The map state: the map is waiting to be processed */
    public static final byte READY_TO_PROCESS   = 0x0001;
    /** The map state: processing is done for this map, it is ready to be 
     * published */
    public static final byte READY              = 0x0002;
    /** The map state: processing this map failed */
    public static final byte FAILED_PROCESS     = 0x0003;
    /** The map state: the map is being processed (first step) */
    public static final byte IN_PROCESS_1       = 0x0004;
    /** The map state: the map is being processed (later step) */
    public static final byte IN_PROCESS_N       = 0x0005;
    /** The map state: the map is being published */
    public static final byte BEING_PUBLISHED    = 0x0006;
    /** The map state: the map is being copied */
    public static final byte BEING_COPIED      = 0x0007;
    /** The map state: the map is being removed */
    public static final byte BEING_REMOVED      = 0x0008;
    /** The map state: the map is being edited */
    public static final byte BEING_EDITED       = 0x0009;
    /** The map state: the map is published */
    public static final byte PUBLISHED          = 0x000a;

    /** Status text for the <code>CREATED</code> state */
    public static final String CREATED_TEXT = "Created";
    /** Status text for the <code>READY_TO_PROCESS</code> state */
    public static final String READY_TO_PROCESS_TEXT = "Ready to Process";
    
    /** Status text for the <code>READY</code> state */
    public static final String READY_TEXT = "";
    /** Status text for the <code>FAILED_PROCESS</code> state */
    public static final String FAILED_PROCESS_TEXT = "Failed to Process";
    
    /** Status text for the <code>IN_PROCESS_1</code> state */
    public static final String IN_PROCESS_1_TEXT = "";    
    /** Status text for the <code>IN_PROCESS_N</code> state */
    public static final String IN_PROCESS_N_TEXT = "";
    
    /** Status text for the <code>BEING_PUBLISHED</code> state */
    public static final String BEING_PUBLISHED_TEXT = "Being Published";
    /** Status text for the <code>BEING_COPIED</code> state */
    public static final String BEING_COPIED_TEXT = "Being Copied";    
    /** Status text for the <code>BEING_REMOVED</code> state */
    public static final String BEING_REMOVED_TEXT = "Being Deleted";
    /** Status text for the <code>BEING_EDITED</code> state */
    public static final String BEING_EDITED_TEXT = "Being Edited";
    /** Status text for the <code>PUBLISHED</code> state */
    public static final String PUBLISHED_TEXT = "Published on : ";
    /** Used to convert times from seconds to milliseconds */
    private static final long MILLISEC_PER_SECOND = 1000;
    /** Status texts indexed by map state */
    private static final String[] STATE_INFO = { 
        CREATED_TEXT, READY_TO_PROCESS_TEXT, READY_TEXT, FAILED_PROCESS_TEXT,
        IN_PROCESS_1_TEXT, IN_PROCESS_N_TEXT, BEING_PUBLISHED_TEXT, 
        BEING_COPIED_TEXT, BEING_REMOVED_TEXT, BEING_EDITED_TEXT, PUBLISHED_TEXT 
    };
    
    /** Stores some basic data like name and path */
    private MapData m_map;
    /** Stores additional map data */
    private OpenMapData m_mapData = new OpenMapData();
    /** Stores the secure or not secure status */
    private boolean m_isSecure;
    /** Stores the published or not published status */
    private boolean m_isPublished;
    /** Stores the dynamic or not dynamic status */
    private boolean m_isDynamic;
    /** Stores the document size */
    private int m_docSize;
    /** Stores the physical map size */
    private long m_mapSize;
    /** Stores textual status, depending on the state (see <code>m_state</code>) */
    private String m_status;
    /** Used to store state of the map for process recommendation, processing 
     * and publishing */
    private byte m_state;
    /** Stores the processing step parsed from the status */
    private int m_processingStep;
    /** The creation date of the map */
    private Date m_creationDate;
    /** The last modification date of the map */
    private Date m_modifiedDate;
    /** The advised processing mode: 1 = default mode, 2 = incremental,
     * 3 = no re-processing, 4 = full processing */
    private byte m_recommend = PROCESS_AUTO;
    /** Stores the number of referencing jobs */
    private int m_refCount;
    /** Stores a string formatted as a XML chunk, containing customized map
     * properties */
    private String m_xmlProperties;
    /** Stores the owner of the map */
    private String m_owner;
    /** Stores if the <code>fetch()</code> method was invoked */
    private boolean m_fetched = false;
    /** Stores if the map data is cached */        
    private boolean m_cached = false;
    /** The server the PublisherMap belongs to */
    private Server m_server;
    
    /** Creates an unfetched PublisherMap with automatic process 
     * recommendation */
    public PublisherMap() { }
    
    /** Builds a PublisherMap from a DataInputStream
     * @param dis The DataInputStream to read data from
     * @throws MalformedDataException if PublisherMap cannot decode the data 
     * received */
    public PublisherMap( DataInputStream dis ) throws MalformedDataException {
        try {
            // Decoding order must match the sender's field order exactly; each read consumes
            // bytes, so reordering or skipping any read shifts every later field.
            m_map = new MapData(dis);
            // One flag byte packs three booleans: for example 0x05 gives secure and dynamic set,
            // published clear.
            byte flags = dis.readByte();
            m_isSecure = (flags & SECURE_MASK) != 0;
            m_isPublished = (flags & PUBLISHED_MASK) != 0;
            m_isDynamic = (flags & DYNAMIC_MASK) != 0;
            m_recommend = dis.readByte();
            m_docSize = dis.readInt();
            m_mapSize = dis.readLong();
            m_status = dis.readString();
            m_state = dis.readByte();
            // Dates arrive as seconds and are scaled to milliseconds for Date; a value of 60
            // becomes 60000 ms.
            m_creationDate = new Date( dis.readLong() * MILLISEC_PER_SECOND );
            m_modifiedDate = new Date( dis.readLong() * MILLISEC_PER_SECOND );
            // Reference count and custom properties are only present from protocol version 3 on;
            // older streams leave them at their defaults (0 and null).
            if ( dis.getCommVer() >= Server.COMM_PROTOCOL_4_0 ) {
                m_refCount = dis.readInt();
                m_xmlProperties = dis.readString(); 
            }
            // The owner field only exists from protocol version 4 on, so it stays null for older
            // peers.
            if ( dis.getCommVer() >= Server.COMM_PROTOCOL_5_0 ) m_owner = dis.readString();
            // Must run after the status is read: it rewrites m_status and sets m_processingStep
            // from it.
            formatStatus();
            // Any recommendation outside 1..4 read from the stream falls back to automatic mode.
            if ( m_recommend < PROCESS_AUTO || m_recommend > PROCESS_FULL )
                m_recommend = PROCESS_AUTO;   
            // A decoded map is complete, so both flags are set and accessors never block or send a
            // request.
            m_fetched = true;
            m_cached = true;
        }
        catch (IOException e) { throw new MalformedDataException(e.toString()); }
    }
    
    /** Builds a PublisherMap, setting all its data members to the
     * specified values
     * @param map The basic map data
     * @param isSecure Tells if the map is secured or not
     * @param isPublished Tells if the map is published or not
     * @param isDynamic Tells if the map is dynamic or not
     * @param docSize The document size
     * @param mapSize The physical map size
     * @param status Tells information about published version if the map is 
     * published, or processing status if the map is being processed
     * @param recommend Specify your processing recommendation for this map */
    public PublisherMap( MapData map, boolean isSecure, boolean isPublished,
        boolean isDynamic, int docSize, long mapSize, String status, 
        byte recommend ) {
        m_map = map;
        m_isSecure = isSecure;
        m_isPublished = isPublished;
        m_isDynamic = isDynamic;
        m_recommend = recommend;
        m_docSize = docSize;
        m_mapSize = mapSize;
        m_status = status;
        // Explicitly built maps always start in the CREATED state whatever the status text says.
        m_state = CREATED;
        m_creationDate = new Date();
        m_modifiedDate = new Date();
        // Marked fetched and cached so accessors return these values without contacting the
        // server.
        m_fetched = true;
        m_cached = true;
    }
    
    public MapData getMap() { return m_map; }
    
    public OpenMapData getMapData() { return m_mapData; }
    
    /** Returns the processing recommendation for the map: 1 = automatic, 
     * 2 = incremental processing, 3 = stable map (no re-processing),
     * 4 = full processing */
    public byte getProcessRecommendation() { 
        // May send a request to the server and block until the answer arrives.
        ensureDataCached();
        return m_recommend;
    }

    /** Tells if the map is secured or not */
    public synchronized boolean isSecure() { 
        // Same lazy load as ensureDataCached, inlined; a cached map returns at once.
        if ( !m_fetched && !m_cached ) fetch();
        waitForCache();
        return m_isSecure; 
    }
    
    /** Tells if the map is published or not */
    public synchronized boolean isPublished() { 
        if ( !m_fetched && !m_cached ) fetch();
        waitForCache();
        return m_isPublished; 
    }

    /** Tells if the map is dynamic or not */
    public boolean isDynamic() { 
        ensureDataCached();
        return m_isDynamic;
    }
    
    /** Returns the document size of the map */
    public int getDocumentSize() { 
        ensureDataCached();
        return m_docSize;
    }

    /** Returns the physical size of the map */
    public long getDocumentPhysicalSize() {         
        ensureDataCached();
        return m_mapSize;
    }
    
    /** Returns the processing step parsed from the status, or 0 if none */
    public int getProcessingStep() { 
        ensureDataCached();
        return m_processingStep;
    }
    
    /** Returns the number of jobs referencing the map */
    public int getRefCount() { 
        ensureDataCached();
        return m_refCount; 
    }
    
    /** Returns a XML formatted string containing all customized properties of
     * the map */
    public String getCustomProperties() { 
        ensureDataCached();
        return m_xmlProperties; 
    }
    
    /** Returns the map textual status: information about published version 
     * if the map is published, or other information depending on its 
     * processing state */
    public String getStatus() {
        ensureDataCached();
        String ret;
        // PUBLISHED shows only the stored status, the transient states only their fixed label, and
        // every other state prefixes its label to the status. m_state indexes STATE_INFO, so it
        // must stay in 0..10 or this throws.
        switch ( m_state ) {
            case PUBLISHED:
                ret = m_status;
                break;
            case BEING_PUBLISHED: case BEING_COPIED: 
            case BEING_REMOVED: case BEING_EDITED:
                ret = STATE_INFO[ m_state ];
                break;
            default:
                ret = STATE_INFO[ m_state ] + m_status;
        }
        
        // Trimming hides the empty labels of READY and the in-process states, which would
        // otherwise leave stray spaces.
        return ret.trim();
    }
    
    public Date getCreatedDate() {
        ensureDataCached();
        return m_creationDate;
    }
    
    public Date getLastModifiedDate() {
        ensureDataCached();
        return m_modifiedDate;
    }
    
    public synchronized byte getState() { 
        ensureDataCached();
        return m_state; 
    }
    
    public synchronized void setMap( MapData map ) { 
        // Only meant to be set once, on a map that has no MapData yet.
        assert this.m_map == null;
        m_map = map; 
    }
    
    public void setMapData( OpenMapData mapData ) { m_mapData = mapData; }

    public synchronized void setProcessRecommendation( byte pr ) {
        assert pr >= PROCESS_AUTO && pr <= PROCESS_FULL;
        m_recommend = pr;
    }
    
    public synchronized void clear() {
        m_map = null;
        m_isSecure = false;
        m_isPublished = false;
        m_isDynamic = false;
        // Negative values mark the fields as unknown until the next fetch fills them in.
        m_recommend = -1;
        m_docSize = -1;
        m_mapSize = -1;
        m_status = null;
        m_state = CREATED;
        // Clearing both flags makes the next accessor call fetch again.
        m_fetched = false;
        m_cached = false;
    }

    /** Fetches PublisherMap info. It starts nothing if the PublisherMap is already
     * being fetched or is already cached */
    public synchronized void fetch() {
        // m_fetched is set as soon as the request goes out, so concurrent callers do not send a
        // second request; they wait on the cache instead.
        if ( !m_fetched && !m_cached ) { 
            assert m_map != null;
            // Requires m_server to have been assigned; this object is registered as the handler
            // for the reply.
            m_server.send( new RequestMapInfoMessage(m_map), this);
            m_fetched = true;
        }
    }
    
    /** Waits for the <code>PublisherMap</code> to be cached by fetch or set
     * operations */
    public synchronized void waitForCache() {
        // Loop guards against spurious wakeups; set() is the only method shown that sets m_cached
        // and calls notifyAll.
        while ( !m_cached ) {
            // wait releases this object's lock, which lets handleMessage, itself synchronized,
            // deliver the answer.
            try { wait(); }
            catch (InterruptedException ex) { throw new RuntimeException(ex); }
        }
    }
    
    /** Copies the fields of another map into <code>this</code> object and
     * marks it as cached. It is invoked by <code>handleMessage</code> when a
     * <code>MapInfoResponseMessage</code> arrives. */
    public synchronized void set( PublisherMap mapInfo ) {
        // Reads through the other map's accessors, which may themselves block until that map is
        // cached.
        m_isSecure = mapInfo.isSecure();
        m_isPublished = mapInfo.isPublished();
        m_isDynamic = mapInfo.isDynamic();
        m_recommend = mapInfo.getProcessRecommendation();
        m_docSize = mapInfo.getDocumentSize();
        m_mapSize = mapInfo.getDocumentPhysicalSize();
        // The stored status, without the state label that getStatus puts before it.
        m_status = mapInfo.m_status;
        m_state = mapInfo.getState();
        m_processingStep = mapInfo.getProcessingStep();
        m_refCount = mapInfo.getRefCount();
        m_xmlProperties = mapInfo.getCustomProperties();
        m_owner = mapInfo.m_owner;
        // New Date objects so later changes to the source's dates do not leak into this map.
        m_creationDate = new Date( mapInfo.getCreatedDate().getTime() );
        m_modifiedDate = new Date( mapInfo.getLastModifiedDate().getTime() );
        // Set last, right before waking waiters, so they only see a fully copied map.
        m_cached = true;
        notifyAll();
    }

    /** Compares this object with other PublisherMap by comparing names of the
     * maps */
    public int compareTo( Object o ) {
        assert o instanceof PublisherMap;
        // Equal objects return 0 at once; otherwise order is by map name ignoring case, so two
        // distinct maps with the same name also compare as 0.
        if ( this.equals(o) ) return 0; 
        PublisherMap map = (PublisherMap)o;
        return Objects.compare( m_map.getName(), map.getMap().getName(),
            Comparator.nullsFirst( String.CASE_INSENSITIVE_ORDER ) );
    }    

    /** Sends the PublisherMap data and process recommendation to the 
     * designated DataOutputStream.
     * @param dos The DataOutputStream to write data on
     * @throws IOException if writing fails */
    public synchronized void encode( DataOutputStream dos ) throws IOException {
        assert dos != null;
        m_map.encode(dos);
        // Only the basic map data and the recommendation are sent back; the other fields are
        // read-only from the client side.
        dos.writeByte(m_recommend);
    }
    
    /** Handles MapInfoResponseMessage to update the fields of this map.
     * @param message The generic Message instance to handle, it should be a
     * MapInfoResponseMessage */
    public synchronized void handleMessage( Message message ) {
        assert message instanceof MapInfoResponseMessage;
        if ( message instanceof MapInfoResponseMessage ) {
            set( ((MapInfoResponseMessage)message).getMapInfo() );
        }
        // The handler is dropped for any message type, because a single reply is expected per
        // request.
        m_server.removeHandler( message.getUID() );
    }
    
    /** Extracts the processing step from a comma-separated status and strips
     * the leading and trailing fields from the status */
    private void formatStatus() {
        // Status format is "step,x,text,y,z": the first field is the step, the second field is
        // dropped, and the last two fields are cut. For example "3,a,Done,b,c" gives step 3 and
        // status "Done".
        if ( m_status.length() > 1 && m_status.indexOf( ',' ) != -1 ) {
            int pos = m_status.indexOf( ',' );
            assert pos != -1;
            try { m_processingStep = Integer.parseInt( m_status.substring(0,pos) ); }
            catch (NumberFormatException ex) { m_processingStep = 0; }
            pos = m_status.indexOf( ',',++pos );
            assert pos != -1;
            // Needs at least four commas; with fewer, a later indexOf returns -1 and substring
            // throws when assertions are disabled.
            m_status = m_status.substring(++pos);
            pos = m_status.lastIndexOf(',');
            assert pos != -1;
            m_status = m_status.substring( 0, pos );
            pos = m_status.lastIndexOf(',');
            assert pos != -1;
            m_status = m_status.substring( 0, pos );
        }
    }
    
    /** Ensures the object is cached, by checking the cache state. If the object
     * is not in cached state, it calls fetch() then waitForCache() if not 
     * already fetched */
    private synchronized void ensureDataCached() {        
        if ( !m_fetched && !m_cached ) fetch();
        waitForCache();
    }
}
