package com.selririx.themeapi;

import com.selririx.themeapi.rest.MapsStatus;

import java.util.Iterator;
import java.util.List;

/**
 *  Represents a server object.
 */
public interface ThemeServer {

    /**
     *  Performs login with the Theme server or maps server.
     */
    void login(String user, String password);

    /**
     *  Performs logout from the Theme server or maps server.
     */
    void logout();

    /**
     *  Returns iterator over collection of ThemeMap objects.
     */
    Iterator<ThemeMap> mapIterator();

    /**
     *  Returns iterator over collection of ThemeMap objects
     *  from the map with the given id on.
     */
    Iterator<ThemeMap> mapIterator(String fromId);

    /**
     *  Returns iterator over collection of all ThemeMap objects,
     *  with their details if detailed is set.
     */
    Iterator<ThemeMap> mapIterator(boolean detailed);

    /**
     *  Returns iterator over collection of ThemeMap objects from the map with the given id on,
     *  with their details if detailed is set.
     */
    Iterator<ThemeMap> mapIterator(String fromId, boolean detailed);
    
    /**
     * Unlike the iterator methods, this returns a materialized list.
     */
    List<ThemeMap> getAllMaps();

    /**
     *  Gets the existing ThemeMap object by its URL or null if map is not found.
     */
    ThemeMap lookupMap(String mapUrl);

    /**
     *  Creates a new ThemeMap object with given name.
     */
    ThemeMap createMap(String name);

    /**
     *  Creates a new ThemeMap object with given values.
     */
    ThemeMap createMap(String guid, String name, ThemeMap.MapState state, String status, int docCount);

    /**
     *  Creates a new ThemeMap object with given values.
     */
    ThemeMap createMap(String guid, String path, String name, ThemeMap.MapState state, String status, int docCount);

    /**
     *  Gets the value of the ServerName property.
     */
    String getHost();

    /**
     *  Sets value of the ServerName property.
     */
    void setHost(String host);

    /**
     *  Returns value of the PortNo property.
     */
    int getPort();

    /**
     *  Sets value of the PortNo property.
     */
    void setPort(int port);

    /**
     *  Indicates whether the object is connected to the server.
     */
    boolean isConnected();

    /**
     *  Returns the rest call response timeout.
     */
    int getResponseTimeout();

    /**
     *  Sets the rest call response timeout.
     */
    void setResponseTimeout(int milliseconds);

    /**
     *  Returns the rest api version.
     */
    int getCommVersion();
    
    /**
     *  Returns the user.
     */
    String getUser();
    
    /**
     *  Returns the password.
     */
    String getPassword();
    
    /**
     *  Creates a group for the given map.
     */
    boolean createGroup(String mapId, String groupInfo);
    
    /**
     *  Returns the status information of the given maps.
     */
    MapsStatus getMapsStatus(String mapIds);
    
    /**
     *  Deletes all groups of the given map.
     */
    void deleteAllGroups(String mapId);
}
