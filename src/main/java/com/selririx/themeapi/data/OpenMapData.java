package com.selririx.themeapi.data;

import com.selririx.themeapi.util.Observable;
import com.selririx.themeapi.util.ObservableHandler;
import com.selririx.themeapi.util.Observer;

/**
 * Holds the user's choices for opening a map and notifies observers when the server, map or secure
 * settings change.
 */
public class OpenMapData implements Observable
{

   // @see Observable
   //user has selected a server
   public static final int SELECTED_SERVER      = 0x02;
   //user has selected a map
   public static final int SELECTED_MAP         = 0x04;
   //server is ready to serve secure maps
   public static final int SECURE_MAPS_AVAILABLE = 0x08;
   //user wants secure connection
   public static final int SECURE = 0x10;

   private String m_selectedAddress;


   public OpenMapData()
   {
      // Field initializers have already run. The port stays -1 and the user and password start as
      // "".
      m_selectedAddress       = null;
      m_selectedMap           = null;
      m_secureMapsAvailable = false;
      m_secure = false;
      m_user                  = "";
      m_password              = "";
   }


   //set the server user has selected
   public void  setSelectedServer(String address) {
      // -1 means no port was given.
      setSelectedServer( address, -1 );
   }

   public void  setSelectedServer(String address, int port)
   {
      assert (address != null);

      //set it
      m_selectedAddress=address;
      m_selectedPort = port;
      //notify people
      notifyObservers(SELECTED_SERVER, null);
   }

   public String getSelectedAddress()
   {
      return m_selectedAddress;
   }
   public int getSelectedPort()
   {
      return m_selectedPort;
   }



   //set the map the user has selected and notify observers
   public void             setSelectedMap(MapData map)
   {
      //set the map
      m_selectedMap =map;
      //notify people
      notifyObservers(SELECTED_MAP, null);
   }

   public MapData               getSelectedMap()
   {
      return m_selectedMap;
   }


   //whether the server can serve secure maps
   public void                      setSecureMapsAvailable(boolean available) {
      m_secureMapsAvailable = available;
      // Observers are notified on every call, even if the value did not change.
      notifyObservers( SECURE_MAPS_AVAILABLE, null );
   }
   public boolean                   isSecureMapsAvailable() {
      return m_secureMapsAvailable;
   }


   //is secure mode on?
   public void                      setSecure(boolean secure) {
      m_secure = secure;
      notifyObservers( SECURE, null );
   }
   public boolean                   isSecure() {
      return m_secure;
   }

   //set the user name for opening the map
   public void             setUser(String user) { m_user=user; }
   public String           getUser() { return m_user; }

   //set the password for opening the map
   public void             setPassword(String password) { m_password=password; }
   public String           getPassword() { return m_password; }

    /** Add a listener for all interests (if multiple interests, use addObserver( obs, (i1|i2|i3...) instead)
     *
     * @param observer the observer to add
     */
    public void addObserver( Observer observer )
    {
        m_observableHandler.addObserver( observer );
    }

    /** Add a listener for specified interest
     *
     * @param observer the observer to add
     * @param interest the interests of the observer (can be OR'ed if more than one)
     */
    public void addObserver( Observer observer, int interest )
    {
        m_observableHandler.addObserver( observer, interest );
    }

    /** Remove the specified listener from all interests of its
     *
     * @param observer the observer to remove
     */
    public void removeObserver( Observer observer )
    {
        m_observableHandler.removeObserver( observer );
    }

    /** Remove the specified listener from specified interest
     *
     * @param observer the observer to remove
     * @param interest the interests from which to remove the observer (can be OR'ed if more than one)
     */
    public void removeObserver( Observer observer, int interest )
    {
        m_observableHandler.removeObserver( observer, interest );
    }

    /** Remove all listeners interested in specified interests
     *
     * @param interest the used to determine which observers to remove (can be OR'ed if more than one)
     */
    public void removeAllObserversInterestedIn( int interest )
    {
        m_observableHandler.removeAllObserversInterestedIn( interest );
    }

    /** Remove all listeners from all interests of its
     */
    public void removeAllObservers()
    {
        m_observableHandler.removeAllObservers();
    }

    /** Notify all registered observers with the specified interest
     *
     * @param interest the interests of the observers being notified  (can be OR'ed if more than one)
     * @param event the event to pass to the observers
     */
    public void notifyObservers( int interest, Object event )
    {
        m_observableHandler.notifyObservers( interest, event );
    }

    private int m_selectedPort = -1;
    private MapData                 m_selectedMap;
    private boolean                 m_secureMapsAvailable = false;
    private boolean                 m_secure = false;
    private String                  m_user;
    private String                  m_password;
    private ObservableHandler m_observableHandler = new ObservableHandler();
}
