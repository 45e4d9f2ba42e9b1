package com.selririx.themeapi.data;

import com.selririx.themeapi.communication.MessageHandler;
import com.selririx.themeapi.communication.Server;
import com.selririx.themeapi.messages.Message;
import com.selririx.themeapi.messages.SaveStringDataItemResponseMessage;
import com.selririx.themeapi.messages.StringDataItemRequestMessage;
import com.selririx.themeapi.messages.StringDataItemResponseMessage;
import com.selririx.themeapi.messages.StringDataItemSaveMessage;
import com.selririx.themeapi.util.Observable;
import com.selririx.themeapi.util.ObservableHandler;
import com.selririx.themeapi.util.Observer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds a collection of StringDataItem objects.
 * This class maintains a collection of StringDataItem-derived objects. 
 * It also handles responses from the server for them.
 * 
 * @see StringDataItem
 * @see Server 
 */
public abstract class StringDataItemCollection implements Observable, MessageHandler
{
    public static final String UNSET_KEY = null; 
    public static final int UNSET_INT = -1;
    public static final int DEFAULT_CACHE_SIZE = 5000;
    
    /**
     * Constant mask used for when a data item is added to the collection
     */
    public static final int ADD_INTEREST               = 0x20000000;
    /**
     * Constant mask used for when the collection is cleared.
     */
    public static final int CLEAR_INTEREST             = 0x40000000;
    /**
     * Constant mask used when the capacity of the collection changes.
     */
    public static final int CAPACITY_INTEREST          = 0x80000000;


    //------------------------------------------------------------------------
    //  Constructor
    //------------------------------------------------------------------------
    protected StringDataItemCollection( int capacity, Server server )
    {
        // The handler must exist before setCapacity, which notifies observers.
        m_observableHandler = new ObservableHandler();
        // The first call sees m_cacheSize still unset and so skips clear(), which would otherwise
        // run on a table that does not exist yet.
        setCacheSize( DEFAULT_CACHE_SIZE );
        setCapacity( capacity );
        setServer( server );
    }

    /**
     * Clears all StringDataItem objects from the collection.
     */
    public synchronized void clear()
    {
        Enumeration dataItems = m_dataItems.elements();
        StringDataItem currentItem = null;
        while( dataItems.hasMoreElements() )
        {
            currentItem = (StringDataItem) dataItems.nextElement();
            currentItem.clear();
        }
        // Capacity is reset silently here. Observers get CLEAR_INTEREST, not CAPACITY_INTEREST.
        m_dataItems.clear();
        // Set the capacity back to zero 
        m_capacity = 0;
        notifyObservers(CLEAR_INTEREST);
    }

    /**
     * Sets the capacity of the StringDataItem Collection.
     */
    public synchronized void setCapacity( int capacity )
    {
        assert( capacity >= 0 ):( getName( ) +
            ".setCapacity()::Capacity of the collection must be >= 0" );

        m_capacity = capacity;
        notifyObservers( CAPACITY_INTEREST );
    }

    /**
     * Gets the capacity of the collection.
     */
    public int getCapacity( )
    {
        return m_capacity;
    }

    /**
     * Sets the cache size of the data item collection.
     * This impacts automatic garbage collection for memory management.
     */
    public synchronized void setCacheSize( int cacheSize )
    {
        assert( cacheSize > 0 ):(getName()+
            ".setCacheSize()::CacheSize must be > 0." );

		// Any later call to change the cache size clears every item and replaces the table, and
		// also resets all GC counters.
		if(m_cacheSize != UNSET_INT){
            clear();
        }
        m_dataItems = new Hashtable( cacheSize );
        m_currentStamp = 0;
        m_GCStamp = 0;
        m_numUpdatedDataItems = 0;
        m_cacheSize = cacheSize;
    }

    public int getCacheSize( )
    {
        // This returns the number of items held, not the configured cache size.
        return m_dataItems.size();
    }

	public String toString(){
		return getName();
	}

	public String getName(){
		return getClass().getName().substring(19);
	}

    public void handleMessage( Message message )
    {
        if( message instanceof StringDataItemResponseMessage )
        {
            //  This is a response when this collection requested multiple items from the service;           
            StringDataItemResponseMessage responseMessage = (StringDataItemResponseMessage)message;
            StringDataItem[] dataItems = responseMessage.getItems();
                
            if( dataItems != null )
            {
                // The target size is taken from the latest response only and is replaced on each
                // one.
                m_targetSize = dataItems.length;
                
                for( int i = 0; i < dataItems.length; i++ )
                {
                    setDataItem( dataItems[i] );
                }
            }
			else{
				m_targetSize = 0;
			}
			// A sweep is attempted after every fetch response. It only starts once enough stale
			// items have been touched.
			garbageCollect();
        }
		else if ( message instanceof SaveStringDataItemResponseMessage){
			SaveStringDataItemResponseMessage responseMessage = (SaveStringDataItemResponseMessage)message;

			String pairs[] = responseMessage.getPairs();
			// The pairs alternate: an even index holds the id the item is stored under, and the
			// next index holds the id it takes.
			for(int i = 0; i < pairs.length; i+=2 ){
				String currentId = pairs[i];
				String newId = pairs[i+1];
				// The item leaves its old id; a pair for an id not held here is skipped.
				StringDataItem item = (StringDataItem)m_dataItems.remove( currentId );
				if( item == null ) continue;
				item.setId( newId );
				m_dataItems.put( newId, item );
				// Observers see each renamed item as an addition.
				notifyObservers( ADD_INTEREST, item );
			}
			
		}
		// Drop the handler once the response is complete, whatever its type.
		if ( message.isComplete() ){
			// A partial response keeps the handler registered for the messages still to come.
			getServer().removeHandler( message.getUID());
		}
    }

    /**
     * Adds the given observer to this collection's observers.
     * @param observer the observer to add to this collection's observers.
     */
    public void addObserver(Observer observer) {
        m_observableHandler.addObserver(observer);
    }

    /**
     * Adds the given Observer to this collection's observers for the given event mask.
     * @param observer an observer to add to this collection's observers.
     * @param eventMask the mask of events the observer is interested in.
     */
    public void addObserver(Observer observer, int eventMask) {
		m_observableHandler.addObserver(observer, eventMask);
    }

    /**
     * Removes the given observer from this collection's observers.
     * @param observer the observer to remove from this collection's observers.
     */
	public void removeObserver(Observer observer) {
        m_observableHandler.removeObserver(observer);
    }

    /**
     * Removes an observer with the given object and event mask.
     */
    public void removeObserver(Observer observer, int eventMask) {
		m_observableHandler.removeObserver(observer, eventMask);
    }
    /**
     * Removes all observers that are registered to be notified of this
     * event.
     */
    public void removeAllObserversInterestedIn(int eventMask) {
		m_observableHandler.removeAllObserversInterestedIn(eventMask);
    }
    /**
     * Removes all of this Observable's observers.
     */
    public void removeAllObservers() {
		m_observableHandler.removeAllObservers();
    }

    /**
     * Notifies the Observers of this Observable that the given
     * event mask has occured.
     * @param eventMask the mask that has occured.
     * @param source the object passed on to the observers.
     */
    public synchronized void notifyObservers(int eventMask, Object source) {
		m_observableHandler.notifyObservers(eventMask, source);
    }
    public synchronized void notifyObservers(int eventMask){
        notifyObservers( eventMask, this );
    }

    /**
     * Creates an instance of a StringDataItem object.
     * Derived collection classes implement this method to create the specific 
     * StringDataItem.  This item is not added to the collection.
     */
    protected abstract StringDataItem buildDataItem( String id );
    
    //  Build methods
    protected abstract StringDataItemRequestMessage buildRequestMessage( String[] ids, int[] dataMasks );
    
    protected abstract StringDataItemSaveMessage buildSaveMessage( StringDataItem[] dataItem );
    
    protected void setServer( Server server )
    {
        m_server = server;
    }
    
    protected Server getServer()
    {
        return m_server;
    }
    
    //  Query methods...
    protected synchronized StringDataItem getDataItem( String id )
    {
        assert( id != ""  ):( getName()+
            ".getDataItem()::id out of range. id : " + id );
        
        StringDataItem dataItem = (StringDataItem)m_dataItems.get( id );
        
        if( dataItem == null )
        {
            // A missing id is built and stored at once, so lookups grow the collection without
            // fetching anything.
            dataItem = buildDataItem( id );
            setDataItem( dataItem );
        }
        
        return( dataItem );
    }

    /**
     * Returns a list of data items corresponding to the list of ids 
     * it is passed. Items missing from the collection are built and
     * added to it.
     * Note that this does NOT issue a fetch on the data items.
     */
    protected synchronized StringDataItem[] getDataItems( String[] ids )
    {
        assert( ids != null ):( getName()+
        ".getDataItems()::id array is null" );

        StringDataItem[] dataItems = new StringDataItem[ids.length];
        
        //  Add each data item in the id list to the collection
        for( int i = 0; i < ids.length; i++ )
        {
            dataItems[i] = getDataItem( ids[i] );
        }
        
        return( dataItems );
    }
    public Enumeration getElements()
    {
        return m_dataItems.elements();
    }

    public int getTargetSize( )
    {
        return m_targetSize;
    }
    
    /**
     * Fetches the data item with the given id from the server,
     * unless the requested data is already cached.
     * @param id the id of the data item to fetch.
     * @param dataMask the mask of values to retrieve from the server.
     */
    protected synchronized void fetchDataItem( String id, int dataMask )
    {
        assert( id != "" ):( getName()+
        ".fetchDataItem::id is out of range." );

        StringDataItem dataItem = (StringDataItem)m_dataItems.get( id );
        if( dataItem == null )
        {
            dataItem = buildDataItem( id );
            setDataItem( dataItem );
        }
        else
        {
            dataItem = getDataItem( id );
        }
        
        if( !dataItem.isCached( dataMask ) )
        {
            dataItem.fetch( dataMask );
        }
    }

	protected synchronized void addDataItem( StringDataItem item ){
		// The item is stored under its current id. Because the handler is not removed after
		// sending, the save response, with any id pairs, comes back to handleMessage.
		item.setOwner(this);
		//We already have data, so can add it right away!
		m_dataItems.put(item.getId(), item);		
		getServer().send( item.buildSaveMessage(item), this );
		// Dirty bits are cleared on send, as in StringDataItem.save().
		item.removeFromDirtyMask( item.getDirtyMask() );
	}
	
	/**
	 * Saves the dirty data for all data items in the collection to the server.
	 */
    protected synchronized void saveDataItems()
    {
        Vector saveItems = new Vector();
        
        Enumeration items = getElements();
        while( items.hasMoreElements() )
        {
            StringDataItem currentItem = (StringDataItem)items.nextElement();
            
            // The item is locked so that no dirty bit set between the copy and the clear is lost.
            synchronized( currentItem )
            {
                if( currentItem.getDirtyMask() != 0 )
                {
                    //  Create a data item which contains the dirty data and add it to the list of dirty items
                    StringDataItem saveItem = buildDataItem( currentItem.getId() );
                    saveItem.set( currentItem, currentItem.getDirtyMask() );
                    saveItems.addElement( saveItem );
                    
                    currentItem.removeFromDirtyMask( currentItem.getDirtyMask() );
                }
            }
        }
        
        if( saveItems.size() > 0 )
        {
            //  Create array from the list of saveItems...
            StringDataItem[] itemsToSave = new StringDataItem[saveItems.size()];
            for( int i = 0; i < itemsToSave.length; i++ )
            {
                itemsToSave[i] = (StringDataItem)saveItems.elementAt( i );
            }
            
            Message dataItemSaveMessage = buildSaveMessage( itemsToSave );
            
            //  send the message to the server
            int uid = getServer().send( dataItemSaveMessage, this );
            // The handler is dropped right after sending, so no response to this batch save is
            // handled.
            getServer().removeHandler( uid );
        }
    }
    
    /**
     * Fetches a list of data items from the server.
     */
    protected synchronized void fetchDataItems( String[] ids, int dataMask )
    {
        assert( ids != null ):( getName()+
        ".fetchDataItems()::id array is null." );
        assert ( dataMask != 0 ):"Request for no data";

        Vector idsToFetch = new Vector();
        Vector masksToFetch = new Vector();
        
        //  Verify what data need to be retrieved...
        for( int i = 0; i < ids.length; i++ )
        {
            StringDataItem item = getDataItem( ids[i] );
            // For example, cached 0x2 and fetched 0x4 with dataMask 0x6 gives 0x6, and nothing is
            // requested.
            int cachedOrFetchedMask = item.getCachedMask() | item.getFetchedMask();
            
            synchronized( item )
            {
                if( ( ~cachedOrFetchedMask & dataMask ) != 0 )
                {
                    //  The id needs to be fetched
                    idsToFetch.addElement( new String( ids[i] ) );
                    // The per-item request is narrowed to fields not yet fetched, so the items in
                    // one message may ask for different fields.
                    int dataMaskToRetrieve = ~item.getFetchedMask() & dataMask;
                    assert ( dataMaskToRetrieve != 0 ):"Request for no data";
                    // The fields are marked fetched now, so that an overlapping call does not
                    // request them twice.
                    item.addToFetchedMask( dataMask );
                    masksToFetch.addElement( new Integer( dataMaskToRetrieve ) );
                }
            }
        }
        
        if( idsToFetch.size() > 0 )
        {
            //  Make the arrays of the items to get...
            String[] dataItemsToFetch = new String[idsToFetch.size()];
            int[] dataMasksToFetch = new int[idsToFetch.size()];
            for( int i = 0; i < idsToFetch.size(); i++ )
            {
                dataItemsToFetch[i] = (String)idsToFetch.elementAt( i );
                dataMasksToFetch[i] = ( (Integer)masksToFetch.elementAt(i) ).intValue();
            }
            //  get them...
            StringDataItemRequestMessage requestMessage = buildRequestMessage( dataItemsToFetch, dataMasksToFetch );
            getServer().send( requestMessage, this );
        }
    }

    //  Set methods...    
    /**
     * Adds a data item into the collection.
     */
    protected synchronized void setDataItem( StringDataItem dataItem )
    {
        assert ( dataItem != null  ): (getName()+
        ".setDataItem()::Trying to set a null data item.");
        
        // Check if we already have a cached dataItem for this id        
        StringDataItem collectionItem = ( StringDataItem )m_dataItems.get( dataItem.getId() );
        // An existing item is updated in place with the incoming cached fields, so references
        // already handed out stay valid.
        if( collectionItem != null )
        {
            collectionItem.set( dataItem, dataItem.getCachedMask() );
        }
        else
        {
            // This is a new item, add it
            dataItem.setOwner( this );
            // The new item is bound to this collection so that it can reach the server and usage
            // stamps.
            m_dataItems.put( dataItem.getId(), dataItem );
        }
    }
    
    /**
     * Removes the data item corresponding to id from the collection.
     */
    protected synchronized void removeDataItem( String id )
    {
        assert( m_dataItems.containsKey( id ) ):(getName()+
        ".removeDataItem(): Id not in collection");
        m_dataItems.remove( id );
    }
    
    /**
     * Removes the data items corresponding to an array of id from the collection.
     */
    protected synchronized void removeDataItems( String[] ids )
    {
        assert( ids != null  ):(getName()+
        ".removeDataItems()::id array is null");
        
        for( int i = 0; i < ids.length; i++ )
        {
            removeDataItem( ids[i] );
        }
    }
    
    /**
     * Returns true if the data item is cached for the data given by dataMask.
     */
    protected synchronized boolean isDataItemCached( String id, int dataMask )
    {
        StringDataItem dataItem = (StringDataItem)m_dataItems.get( id );
        if( dataItem != null )
        {
            return( dataItem.isCached( dataMask ) );
        }
        
        return false;
    }
    
    /**
     * Returns true if the list of data items is cached for the data given by dataMask.
     * This fails as soon as one of the data items is not cached.
     */
    protected synchronized boolean areDataItemsCached( String[] ids, int dataMask )
    {
        assert( ids != null):( getName()+
        ".areDataItemsCached()::id array is null." );
        
        for( int i = 0; i < ids.length; i++ )
        {
            if( !isDataItemCached( ids[i], dataMask ) )
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Returns whether the collection contains a StringDataItem with
     * the specified id
     */
    protected synchronized boolean contains( String id )
    {
        return m_dataItems.containsKey( id );
    }
    /**
     * Returns an increasing numeric stamp used to indicate events ordering.
     */
    protected int getCurrentUsageStamp( int timestamp ) 
    {        
        // A stamp older than the last sweep means an item that was stale has been used again. When
        // more than m_cacheSize of these accumulate, a sweep is triggered. With the default 5000,
        // the 5001st does it.
        if( timestamp < m_GCStamp )
        {
            m_numUpdatedDataItems += 1;
            if( m_cacheSize != UNSET_INT && m_numUpdatedDataItems > m_cacheSize )
            {
                garbageCollect();
            }
        }
        // Each call returns the next value of a shared counter, so items later compared against
        // m_GCStamp are ordered by last use.
        return m_currentStamp++;    
    }
    
    /**
     * Call periodically to clean up cache.
     */
    protected void garbageCollect() 
    {
        if( ( m_numUpdatedDataItems > m_cacheSize ) && !m_garbageCollecting )
        {
			m_garbageCollecting = true;
            new GCThread().start();
        }
    }

	class GCThread extends Thread{
		/**
         * Runs the garbage collection sweep on its own thread.
		 */
		public void run() {
			// The sweep holds the collection's lock, as its other users of stamps and items do.
			synchronized( StringDataItemCollection.this ) {
			// Cache this here
			int GCStamp = m_GCStamp;        
			int currentStamp = m_currentStamp;
			boolean looped = false;
			// The counter restarts at 1 above 2,000,000,000, so the int stamp does not overflow.
			// The looped flag then limits which items can be kept.
			if ( m_currentStamp > 2000000000 ) {
				// nearing rollover
				m_currentStamp = 1;
				looped = true;
			}
			// The stamp recorded now is the boundary the next sweep compares against.
			m_GCStamp = m_currentStamp;        
			m_numUpdatedDataItems = 0;
			// The first sweep only records a boundary. Items are removed from the second sweep on.
			if( GCStamp != 0 ) { // If there had been a previous GC
				Enumeration items = m_dataItems.elements();
				while( items.hasMoreElements() ) {
					StringDataItem item = (StringDataItem)
					items.nextElement();
					// Keep recently used items and items with pending fetches.
					if((((item.getUsageStamp() >= GCStamp) && 
						 (!looped || (item.getUsageStamp() <= m_cacheSize))) || 
						 (!item.isCached(item.getFetchedMask())))  
						) {
						// Survivors are restamped just below the cached current stamp, so they
						// count as recent in the next sweep.
						item.setUsageStamp( (currentStamp - 1) );                
					}
					else {
						m_dataItems.remove(item.getId());
					}
				}
			}
			m_garbageCollecting = false;
			}
		}
	}

    private ObservableHandler m_observableHandler = null;
    private Server m_server = null;
    private Hashtable m_dataItems = null;
    
    private int m_capacity = UNSET_INT;

    // Cache size of items in the collection.  Used with the usage stamps and GC.
    private int m_cacheSize= UNSET_INT;
    // Used for GC.  Whenever a usage stamp is less than this value, the
    // m_numUpdatedDataItems counter is increased.  Once it exceeds 
    // m_cacheSize, the garbage collector runs, sets m_GCStamp to 
    // m_currentStamp and resets m_numUpdatedDataItems to 0.  The sweep 
    // removes cached items whose usage stamp is older than the previous 
    // m_GCStamp.
    private int m_GCStamp = 0;
    private int m_currentStamp = 0;

    // The number of items updated since the last Garbage Collection Stamp...
    private int m_numUpdatedDataItems = 0;

    private int m_targetSize = 0;
    
    private boolean m_garbageCollecting = false;
}
