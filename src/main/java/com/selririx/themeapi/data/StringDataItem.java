package com.selririx.themeapi.data;

import com.selririx.themeapi.communication.MessageHandler;
import com.selririx.themeapi.communication.Server;
import com.selririx.themeapi.messages.Message;
import com.selririx.themeapi.messages.StringDataItemRequestMessage;
import com.selririx.themeapi.messages.StringDataItemResponseMessage;
import com.selririx.themeapi.messages.StringDataItemSaveMessage;
import com.selririx.themeapi.util.Observable;
import com.selririx.themeapi.util.ObservableHandler;
import com.selririx.themeapi.util.Observer;

/** 
 * Defines a string data item. 
 * This class can be fetched from or saved to a Server. 
 * 
 * Note: 
 * set( ), encode( ) and the build methods are abstract because they deal with
 * the 'real' data fields defined in derived classes. 
 *
 * @see StringDataItemCollection
 * @see Server
 */
public abstract class StringDataItem implements Observable, MessageHandler, Encodable
{
    public static final int UNSET_INT = -1;
    
    /**
     * Constructs a StringDataItem object. 
     * This constructor sets the internally maintained Id.  
     */
    protected StringDataItem( String id, StringDataItemCollection owner )
    {
        /*
         * Set the internally maintained Id here so that the derived classes 
         * do not have to maintain it themselves.
         */
        setId( id );
        setOwner( owner );
    }
    
    protected StringDataItem()
    {
        m_id = new String();
    }
    
    /**
     * Returns true if the bits in the mask are set, false otherwise.
     */
    public static boolean bitsInMask( int bits, int mask )
    {
        // Every bit in bits must also be set in mask. Zero bits always passes. For example, bits
        // 0x6 with mask 0x2 gives false, and bits 0x2 with mask 0x6 gives true.
        return ( ( mask & bits ) == bits );
    }
    
    /**
     * Saves the dirty data of the StringDataItem to the server.
     */
    public synchronized void save() 
    {
        // The save copy is built through the owning collection, so an item with no owner cannot be
        // saved. Only the dirty fields are copied into it.
        StringDataItem saveItem = getOwner().buildDataItem( getId() );
        saveItem.set( this, getDirtyMask() );
        
        Message saveDataItemMessage = buildSaveMessage( saveItem );
        
        //  Send the message, then drop its handler.
        int uid = getServer().send( saveDataItemMessage, this );
        // The handler is dropped right after sending, so this item never handles a response to a
        // save.
        getServer().removeHandler( uid );
        
        // Dirty bits are cleared once the message is sent, not when the server confirms it.
        removeFromDirtyMask( getDirtyMask() );
    }
    
    /**
     * Requests any data in the item that isn't already fetched.
     * @param dataMask the bit mask of data fields in StringDataItem to fetch.
     */
    public synchronized void fetch( int dataMask )
    {
        // Only fields neither fetched nor cached by a response are requested. For example, fetched
        // 0x2 and dataMask 0x6 gives a request for 0x4.
        int dataToRetrieve = ~getFetchedMask() & dataMask;
        if( dataToRetrieve != 0 )
        {
            //  Build the request message...
            StringDataItemRequestMessage requestMessage = buildRequestMessage( getId(), dataToRetrieve );
            //  Send the message
            getServer().send( requestMessage, this );
            // The whole dataMask is marked fetched before any response arrives. A repeated fetch
            // in the meantime therefore sends nothing.
            addToFetchedMask( dataMask );
        }
        else
        {
            // Nothing needs fetching, so threads blocked in waitForCache are woken to re-check
            // their masks.
            notifyAll();
        }
        
        // The usage stamp is refreshed on every fetch call, which keeps the item alive through the
        // collection's garbage collection.
        updateUsageStamp();
    }
    
    public synchronized void waitForCache( int dataMask )
    {
        // The loop re-checks after every wake-up, because notifyAll wakes all waiters whatever
        // mask they wait for. An interrupt is rethrown unchecked.
        while( !isCached( dataMask ) )
        {
            try
            {
                wait(); 
            }
            catch( InterruptedException ex )
            {
                throw new RuntimeException( ex );
            }
        }
    }
    
    public synchronized boolean isFetched( int dataMask )
    {
        return ( bitsInMask( dataMask, m_fetchedMask ) );
    }
    
    public synchronized int getFetchedMask( )
    {
        return m_fetchedMask;
    }
    
    public synchronized void addToFetchedMask( int dataMask )
    {
        m_fetchedMask |= dataMask;
    }

    public synchronized void removeFromFetchedMask( int dataMask )
    {
        m_fetchedMask &= ~dataMask;
    }
    
    /**
     * The observer is registered only when the data is missing; it is then notified for dataMask.
     * A true result registers nothing.
     */
    public synchronized boolean isCached( int dataMask, Observer observer )
    {
        if( isCached( dataMask ) )
        {
            return true;
        }
        else
        {
            addObserver( observer, dataMask );
            return false;
        }
    }
    
    public synchronized boolean isCached( int dataMask )
    {
        return bitsInMask( dataMask, m_cachedMask );
    }
    
    public synchronized int getCachedMask()
    {
        return m_cachedMask;
    }
    
    public synchronized void addToCachedMask( int dataMask )
    {
        m_cachedMask |= dataMask;
        // Cached implies fetched, so fetch() never requests data that is already cached.
        addToFetchedMask( dataMask );
    }

    public synchronized void removeFromCachedMask( int dataMask )
    {
        m_cachedMask &= ~dataMask;
        // Fetched is also cleared, so a later fetch() requests these fields again.
        removeFromFetchedMask( dataMask );
    }
    
    public synchronized boolean isDirty( int dataMask )
    {
        return ( bitsInMask( dataMask, m_dirtyMask ) );
    }
    
    public synchronized void addToDirtyMask( int dataMask )
    {
        m_dirtyMask |= dataMask;
    }
    
    public synchronized void removeFromDirtyMask( int dataMask )
    {
        m_dirtyMask &= ~dataMask;
    }
    
    public synchronized int getDirtyMask()
    {
        return m_dirtyMask;
    }
    
    /**
     * Resets the Id to an empty string and the cached and fetched masks to 0.
     */
    public synchronized void clear()
    {
        // The dirty mask, owner and observers are left as they are.
        m_id = "";
        m_cachedMask = 0;
        m_fetchedMask = 0;
    }
    
    /**
     * Returns the server this string data item is associated with.
     */
    public Server getServer()
    {
        //  Returns null when the item has no owning collection.
        if( m_owner != null )
        {
            // Items have no server of their own; they use the owner's server.
            return( getOwner().getServer() );
        }
        else
        {
            return null;
        }
    }
    
    public int hashCode()
    {
        // The hash depends only on the id, so an item whose id changes while it is a hash key is
        // no longer found under its new hash.
        return( m_id.hashCode() );
    }
    
    
    /** 
     * Copies a StringDataItem object to this one.  The method will copy values
     * based on the mask parameter.
     * Note: the derived classes implement this method.
     */
    public abstract void set( StringDataItem dataItem, int dataMask );
    
    /**
     * Gets the item's Id.
     * This is the 'real' primary key.
     */
    public synchronized String getId()
    {
        return m_id;
    }
    
    /**
     * Sets the item's Id.
     */
    public synchronized void setId( String id )
    {
        assert ( id != null && id.length() > 0 ) : " invalid id parameter";
        
        // When the id changes, clear() first resets the cached and fetched masks of the old item,
        // so only ID_MASK stays set afterwards; the same id keeps them.
        if( ( m_id != null ) && !( getId().equals( id ) ) )
        {
            clear();
        }
        m_id = id;
        // The id is set locally, so it counts as both fetched and cached. Observers of ID_MASK and
        // threads in waitForCache are told.
        addToFetchedMask( ID_MASK );
        addToCachedMask( ID_MASK );
        notifyObservers( ID_MASK );
        notifyAll();
    }
    
    public StringDataItemCollection  getOwner()
    {
        return( m_owner );
    }
    
    public void setOwner( StringDataItemCollection owner )
    {
        m_owner = owner;
    }
    
    public abstract void encode( DataOutputStream dataStream );
    
    public synchronized void handleMessage( Message message )
    {
        if( message instanceof StringDataItemResponseMessage )
        {
            StringDataItemResponseMessage responseMessage = (StringDataItemResponseMessage)message;
            
            set( responseMessage.getItem(), responseMessage.getItem().getCachedMask() );
            
            if( responseMessage.isComplete() )
            {
                // One request may be answered by several messages, so the handler is kept until
                // the last one.
                getServer().removeHandler( responseMessage.getUID() );
            }
        }
    }
    
    /**
     * Adds the given observer to this item's observers.
     * @param observer the observer to add to this item's observers.
     */
    public synchronized void addObserver( Observer observer )
    {
        // The handler is created lazily and dropped again once it has no observers, so items
        // without observers hold none.
        if( m_observableHandler == null )
        {
            m_observableHandler = new ObservableHandler();
        }
        
        m_observableHandler.addObserver( observer );
    }

    /**
     * Adds the given Observer to this item's observers for the given event mask.
     * @param observer an observer to add to this item's observers.
     * @param eventMask the mask of events the observer is interested in.
     */
    public synchronized void addObserver( Observer observer, int eventMask )
    {
        if( m_observableHandler == null )
        {
            m_observableHandler = new ObservableHandler();
        }
        
        m_observableHandler.addObserver( observer, eventMask );
    }

    /**
     * Removes the given observer from this item's observers.
     * @param observer the observer to remove from this item's observers.
     */
    public synchronized void removeObserver( Observer observer )
    {
        if( m_observableHandler != null )
        {
            m_observableHandler.removeObserver( observer );
            // When the last observer goes, the handler is released; the next addObserver recreates
            // it.
            if( m_observableHandler.getSize() == 0 )
            {
                m_observableHandler = null;
            }
        }
    }

    /**
     * Removes an observer with the given object and event mask.
     */
    public synchronized void removeObserver( Observer observer, int eventMask )
    {
        if( m_observableHandler != null )
        {
            m_observableHandler.removeObserver( observer, eventMask );
            if( m_observableHandler.getSize() == 0 )
            {
                m_observableHandler = null;
            }
        }
    }
    /**
     * Removes all observers that are registered to be notified of this
     * event.
     */
    public synchronized void removeAllObserversInterestedIn( int eventMask )
    {
        if( m_observableHandler != null )
        {
            m_observableHandler.removeAllObserversInterestedIn( eventMask );
            if( m_observableHandler.getSize() == 0 )
            {
                m_observableHandler = null;
            }
        }
    }
    /**
     * Removes all of this Observable's observers.
     */
    public synchronized void removeAllObservers() {
        if(m_observableHandler != null){
            m_observableHandler.removeAllObservers();
            m_observableHandler = null;
        }
    }

    /**
     * Notifies the Observers of this Observable that the given
     * event mask has occured.
     * @param eventMask the mask that has occured.
     * @param source the object passed on to the observers.
     */
    public synchronized void notifyObservers( int eventMask, Object source )
    {
        if( m_observableHandler !=  null )
        {
            m_observableHandler.notifyObservers( eventMask, source );
        }
    }
    
    public synchronized void notifyObservers( int eventMask )
    {
        notifyObservers( eventMask, this );
    }
    
    //  Build methods
    protected abstract StringDataItemRequestMessage buildRequestMessage( String id, int dataMask );
    
    protected abstract StringDataItemSaveMessage buildSaveMessage( StringDataItem dataItem );
    
    protected synchronized void updateUsageStamp() 
    {
        // Stamps come from the owner's counter, so an item with no owner keeps its stamp.
        if( m_owner != null )
        {
            setUsageStamp( m_owner.getCurrentUsageStamp( m_usageStamp ) );
        }
    }
    
    protected synchronized int getUsageStamp() 
    {
        return m_usageStamp;
    }
    
    protected synchronized void setUsageStamp( int usageStamp ) 
    {
        m_usageStamp = usageStamp;
    }
    
    /**
     * Constant for the Id.
     */
    static public final int ID_MASK = 0x00000002;

    private String m_id = null;
    
    private int m_fetchedMask = 0;
    private int m_cachedMask = 0;
    private int m_dirtyMask = 0;
    private StringDataItemCollection m_owner = null;
    private ObservableHandler m_observableHandler = null;
    // Usage information for garbage collection
    private int m_usageStamp = 0;
}
