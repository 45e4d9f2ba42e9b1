/*
 * Client-side handle to a theme server. It stores the host, port, encoding and response timeout
 * until login() opens the shared ThemeConnection. getAllMaps, lookupMap and createMap send
 * messages over that connection and wrap the replies as ThemeMapImpl objects that point back here.
 * ThemeMapSetupImpl also builds its map-specific connections on it through getConnection(). login
 * must therefore come before map operations, and logout or finalize releases the connection.
 */
package com.selririx.themeapi.imp;

import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeMap;
import com.selririx.themeapi.ThemeServer;
import com.selririx.themeapi.communication.Server;
import com.selririx.themeapi.data.MapData;
import com.selririx.themeapi.data.MapSetupData;
import com.selririx.themeapi.data.PublisherMap;
import com.selririx.themeapi.messages.AllMapsResponseMessage;
import com.selririx.themeapi.messages.CreateMapMessage;
import com.selririx.themeapi.messages.MapAccessibleResponseMessage;
import com.selririx.themeapi.messages.MapInfoResponseMessage;
import com.selririx.themeapi.messages.MapSetupDataResponseMessage;
import com.selririx.themeapi.messages.RequestAllMapsMessage;
import com.selririx.themeapi.messages.RequestMapInfoMessage;
import com.selririx.themeapi.messages.RequestMapSetupDataMessage;
import com.selririx.themeapi.messages.SetMapSetupDataMessage;
import com.selririx.themeapi.rest.MapsStatus;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ThemeServerImpl implements ThemeServer {

    /**
     * Text that lookupMap looks for in a server error to treat it as "map not found".
     */
    static final String MAP_NOT_FOUND_ERROR = "Unable to access specified database.";

    private String host;

    /**
     * Creates a new instance of ThemeServerImpl
     */
    ThemeServerImpl() {
    }
    /**
     * Creates a new instance of ThemeServerImpl
     */
    ThemeServerImpl(String encoding) {
        // A null encoding is passed through unchanged to login and map connections.
        this.encoding = encoding;
    }

    /**
     * Gives "host:port.user" after login and "host:port" otherwise.
     */
    public String toString() {
        return host + ":" + port + (connection != null ? "." + connection.getUser() : "");
    }

    /**
     * Any previous connection is closed first, so only one is held. The stored timeout is applied
     * to the new connection.
     */
    public void login(String user, String password) {
        if (connection != null) {
            connection.close();
        }
        connection = new ThemeConnection(host, port, user, password, encoding);
        connection.setResponseTimeout(responseTimeout);
    }

    /**
     * Nulling the field makes the map operations report "Not connected".
     */
    public void logout() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public void finalize() {
        // do the cleanup if needed
        logout();
    }

    /**
     * Each published map is wrapped with a reference to this server.
     */
    public List<ThemeMap> getAllMaps() {
        if (connection == null) {
            throw new IllegalStateException("Not connected");
        }

        RequestAllMapsMessage request = new RequestAllMapsMessage();
        AllMapsResponseMessage response = (AllMapsResponseMessage) connection.send(request);

        List<ThemeMap> list = new LinkedList<ThemeMap>();
        for (PublisherMap pubMap : response.getMaps()) {
            list.add(new ThemeMapImpl(pubMap, this));
        }
        return list;
    }

    /**
     * Both the prefix and the connection are checked before anything is sent.
     */
    public ThemeMap lookupMap(String mapUrl) {
        if (!mapUrl.startsWith("map://")) {
            throw new IllegalArgumentException("Map url must start with map:// prefix");
        }
        if (connection == null) {
            throw new IllegalStateException("Not connected");
        }
        int lastSlashPos = mapUrl.lastIndexOf("/");
        MapData data = new MapData(mapUrl.substring(lastSlashPos + 1), "");
        RequestMapInfoMessage request = new RequestMapInfoMessage(data);
        try {
            MapInfoResponseMessage response = (MapInfoResponseMessage) connection.send(request);
            return new ThemeMapImpl(response.getMapInfo(), this);
        } catch (ThemeException e) {
            // A server error naming an inaccessible database yields null. Every other
            // ThemeException is rethrown.
            if (e.toString() != null && e.toString().indexOf(MAP_NOT_FOUND_ERROR) != -1) {
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Builds a map in a fixed sequence. It fetches the default setup over a map connection with no
     * name, adjusts it, and asks the main connection to create the map. It then stores the setup
     * under the path the server returned and reads back the map info.
     */
    public ThemeMap createMap(String name) {
        if (name == null || name.trim().length() == 0) {
            throw new IllegalArgumentException("Invalid name");
        }
        // create connection to the newly created map
        MapData emptyMap = new MapData("", "");
        // Separate connection for setup messages, closed in the finally block whether creation
        // succeeds or fails.
        ThemeConnection mapConnection = new ThemeConnection(connection, emptyMap);

        try {
            MapData newMap = new MapData("", "");

            RequestMapSetupDataMessage setupRequest = new RequestMapSetupDataMessage(newMap);
            MapSetupDataResponseMessage setupResponse = (MapSetupDataResponseMessage) mapConnection.send(setupRequest);

            MapSetupData setupData = setupResponse.getMapSetupData();
            // Punctuation defaults are overridden by character: double quote and both parentheses
            // end a token, and a hyphen is skipped.
            char[] chars = setupData.getPunctuationCharacters();
            int[] actions = setupData.getPunctuationActions();
            for (int i = 0; i < chars.length; i++) {
                switch (chars[i]) {
                    case '"':
                        actions[i] = MapSetupData.PUNCTUATION_OPTIONS.indexOf(MapSetupData.PUNCTUATION_END_TOKEN);
                        break;
                    case '(':
                        actions[i] = MapSetupData.PUNCTUATION_OPTIONS.indexOf(MapSetupData.PUNCTUATION_END_TOKEN);
                        break;
                    case ')':
                        actions[i] = MapSetupData.PUNCTUATION_OPTIONS.indexOf(MapSetupData.PUNCTUATION_END_TOKEN);
                        break;
                    case '-':
                        actions[i] = MapSetupData.PUNCTUATION_OPTIONS.indexOf(MapSetupData.PUNCTUATION_SKIP);
                        break;
                }
            }

            setupData.setExcludeAlphanumericTerms(true);
            setupData.setExcludeGeneticSequences(true);


            setupData.setSummarizer(MapSetupData.DEFAULT_SUMMARIZER);
            setupData.setSummaryUnits(MapSetupData.SUMMARY_UNITS_WORDS);
            setupData.setSummarySize(30);

            // The directory is built from the default setup's map name and is replaced below by
            // the path the server returns.
            String path = "localhost::/" + setupData.getMapName();

            setupData.setServerName(connection.getServer().getAddress());
            setupData.setMapDirectory(path);
            newMap.setName(name);
            newMap.setPath(path);

            CreateMapMessage createRequest = new CreateMapMessage(newMap);
            // Map creation goes over the logged-in connection, not the map connection.
            MapAccessibleResponseMessage createResponse = (MapAccessibleResponseMessage) connection.send(createRequest);

            // The server's returned path replaces the provisional directory before the setup is
            // saved.
            setupData.setMapDirectory(createResponse.getMap().getPath());
            SetMapSetupDataMessage setSetupRequest = new SetMapSetupDataMessage(setupData);
            mapConnection.send(setSetupRequest);


            // Reading the info back produces the map object that is returned.
            RequestMapInfoMessage mapRequest = new RequestMapInfoMessage(createResponse.getMap());
            MapInfoResponseMessage mapResponse = (MapInfoResponseMessage) mapConnection.send(mapRequest);

            return new ThemeMapImpl(mapResponse.getMapInfo(), this);
        } finally {
            if (mapConnection != null) {
                mapConnection.close();
            }
        }
    }

    public boolean createGroup(String mapId, String groupInfo) {
        return true;
    }

    // ///////// properties
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
    /**
     * Used only when login() opens a connection, so changing it later does not affect an open
     * connection.
     */
    private int port = Server.DEFAULT_PORT;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
    /**
     * Null until login() and again after logout().
     */
    private ThemeConnection connection;

    public ThemeConnection getConnection() {
        return connection;
    }

    /**
     * True only when logged in with a connection that is still open.
     */
    public boolean isConnected() {
        return connection != null && connection.isOpen();
    }
    /**
     * 10 * 60 * 1000 = 600000, applied to each connection at login.
     */
    private int responseTimeout = 10 * 60 * 1000;

    public int getResponseTimeout() {
        return responseTimeout;
    }

    /**
     * Also updates a connection that is already open, so the change applies without logging in
     * again.
     */
    public void setResponseTimeout(int responseTimeout) {
        this.responseTimeout = responseTimeout;
        if (connection != null) {
            connection.setResponseTimeout(responseTimeout);
        }
    }
    /**
     * Set only by the constructor that takes an encoding, otherwise null.
     */
    private String encoding;

    public String getEncoding() {
        return encoding;
    }

    public int getCommVersion() {
        if (connection == null) {
            throw new IllegalStateException("Not connected");
        }
        // Like getUser and getPassword, reads from the connection's server object and needs a
        // prior login.
        return connection.getServer().getCommVersion();
    }

    public String getUser() {
        if (connection == null) {
            throw new IllegalStateException("Not connected");
        }
        return connection.getServer().getUserName();
    }

    public String getPassword() {
        if (connection == null) {
            throw new IllegalStateException("Not connected");
        }
        return connection.getServer().getPassword();
    }

    /**
     * Fetches the full map list eagerly and iterates over the copy.
     */
    public Iterator<ThemeMap> mapIterator() {
        return getAllMaps().iterator();
    }

    public Iterator<ThemeMap> mapIterator(String fromId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ThemeMap createMap(String guid, String name, ThemeMap.MapState state, String status, int docCount) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ThemeMap createMap(String guid, String path, String name, ThemeMap.MapState state, String status, int docCount) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Iterator<ThemeMap> mapIterator(boolean detailed) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Iterator<ThemeMap> mapIterator(String fromId, boolean detailed) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public MapsStatus getMapsStatus(String mapIds) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void deleteAllGroups(String mapId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
