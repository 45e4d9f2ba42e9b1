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
     *  Returns iterator over collection of ThemeMap objects in 
     *  group without traversal of the subgroups.
     */
    Iterator<ThemeMap> mapIterator(String group);

    /**
     *  Returns iterator over collection of all ThemeMap objects in 
     *  all groups.
     */
    Iterator<ThemeMap> mapIterator(boolean all);

    /**
     *  Returns iterator over collection of ThemeMap objects in the specified group.
     */
    Iterator<ThemeMap> mapIterator(String group, boolean all);
    
    /**
     * Unlike the iterator methods, this returns a materialized list.
     */
    List<ThemeMap> getAllMaps();

    /**
     *  Gets the existing ThemeMap object by name or null if map is not found.
     */
    ThemeMap lookupMap(String name);

    /**
     *  Creates a new ThemeMap object with given name.
     */
    ThemeMap createMap(String name);

    /**
     *  Creates a new ThemeMap object with given values.
     */
    ThemeMap createMap(String name, String title, ThemeMap.MapState state, String description, int userId);

    /**
     *  Creates a new ThemeMap object with given values.
     */
    ThemeMap createMap(String name, String group, String title, ThemeMap.MapState state, String description, int userId);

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
     *  Creates a group.
     */
    boolean createGroup(String group, String description);
    
    /**
     *  Returns the map status information.
     */
    MapsStatus getMapsStatus(String sortBy);
    
    /**
     *  Deletes all groups.
     */
    void deleteAllGroups(String group);
}
