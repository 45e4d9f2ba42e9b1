/*
 * Loads one map's setup from the server, lets callers change it in memory, and sends it back. The
 * constructor opens a map-specific connection on top of the server's logged-in connection, fetches
 * the MapSetupData and wraps each of its sources by name. Nearly every getter and setter reads or
 * writes that shared data object directly, translating punctuation actions and summary units
 * between the wire form and the API enums. save() then checks the sources, sends the whole object
 * and closes the connection. Calls are therefore expected in the order construct, edit, save or
 * close.
 */
package com.selririx.themeapi.imp;

import com.selririx.themeapi.ThemeDataSource;
import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeMap;
import com.selririx.themeapi.ThemeMapSetup;
import com.selririx.themeapi.data.MapData;
import com.selririx.themeapi.data.MapSetupData;
import com.selririx.themeapi.data.SourceSetupData;
import com.selririx.themeapi.messages.MapSetupDataResponseMessage;
import com.selririx.themeapi.messages.RequestMapSetupDataMessage;
import com.selririx.themeapi.messages.SetMapSetupDataMessage;
import com.selririx.themeapi.util.ReversibleHashMap;
import com.selririx.themeapi.util.ReversibleMap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ThemeMapSetupImpl implements ThemeMapSetup {

    /**
     * Maps the position of each punctuation option in MapSetupData.PUNCTUATION_OPTIONS to its enum
     * value. get turns a stored int into an action, and rget turns an action back into that int.
     */
    static ReversibleMap<Integer, PunctuationAction> PUNCTUATIONS_MAPPINGS = new ReversibleHashMap<Integer, PunctuationAction>();

    static {
        PUNCTUATIONS_MAPPINGS.put(MapSetupData.PUNCTUATION_OPTIONS.indexOf(MapSetupData.PUNCTUATION_SKIP), PunctuationAction.SKIP);
        PUNCTUATIONS_MAPPINGS.put(MapSetupData.PUNCTUATION_OPTIONS.indexOf(MapSetupData.PUNCTUATION_NO_CHANGE), PunctuationAction.NO_CHANGE);
        PUNCTUATIONS_MAPPINGS.put(MapSetupData.PUNCTUATION_OPTIONS.indexOf(MapSetupData.PUNCTUATION_END_TOKEN), PunctuationAction.END_TOKEN);
    }

    /**
     * Pairs the string form of summary units held in MapSetupData with the enum, read with get and
     * written back with rget.
     */
    static ReversibleMap<String, SummaryUnit> SUMMARY_UNITS_MAPPINGS;

    static {
        SUMMARY_UNITS_MAPPINGS = new ReversibleHashMap<String, SummaryUnit>();
        SUMMARY_UNITS_MAPPINGS.put(MapSetupData.SUMMARY_UNITS_WORDS, SummaryUnit.SUMMARY_UNITS_WORDS);
        SUMMARY_UNITS_MAPPINGS.put(MapSetupData.SUMMARY_UNITS_SENTENCES, SummaryUnit.SUMMARY_UNITS_SENTENCES);
        SUMMARY_UNITS_MAPPINGS.put(MapSetupData.SUMMARY_UNITS_PHRASES, SummaryUnit.SUMMARY_UNITS_PHRASES);
    }
    /**
     * Setup fetched in the constructor. Every property accessor and save() work on this one
     * instance.
     */
    private MapSetupData data;
    /**
     * Connection bound to this map. It is opened in the constructor and closed by save(), close()
     * or finalize().
     */
    private ThemeConnection connection;
    /**
     * Sources keyed by name, filled from the fetched setup and by addDataSource. save() walks its
     * values.
     */
    private Map<String, ThemeDataSource> sources = new HashMap<String, ThemeDataSource>();
    private ThemeMap map;

    /**
     * Uses the encoding that the server object holds.
     */
    ThemeMapSetupImpl(ThemeMap map, MapData mapData) {
        this(map, mapData, null);
    }

    ThemeMapSetupImpl(ThemeMap map, MapData mapData, String encoding) {

        this.map = map;
        try {
            ThemeServerImpl server = (ThemeServerImpl) map.getServer();

            // An explicit encoding wins. A null one falls back to the server's own encoding.
            if (encoding != null) {
                connection = new ThemeConnection(server.getConnection(), mapData, encoding);
            } else {
                connection = new ThemeConnection(server.getConnection(), mapData, server.getEncoding());
            }

            RequestMapSetupDataMessage setupRequest = new RequestMapSetupDataMessage(mapData);
            // The response is cast to the setup reply type, so any other reply type fails here and
            // is wrapped below.
            MapSetupDataResponseMessage setupResponse = (MapSetupDataResponseMessage) connection.send(setupRequest);
            data = setupResponse.getMapSetupData();
            for (SourceSetupData sourceData : (Vector<SourceSetupData>) data.getSourceList()) {
                ThemeDataSource source = new ThemeDataSourceImpl(sourceData);
                sources.put(sourceData.getSourceName(), source);
            }
        } catch (Throwable ex) {
            // Any failure, including a server that is not a ThemeServerImpl, closes a connection
            // already opened and is rethrown as a ThemeException wrapping the cause.
            if (connection != null) {
                connection.close();
                connection = null;
            }
            throw new ThemeException(ex);
        }

    }

    /**
     * Closes a connection still left open when the object is collected.
     */
    public void finalize() {
        // do the cleanup if needed
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    @Override
    public String toString() {
        return "setup for thw map: " + map + " connection: " + connection;
    }

    /**
     * Duplicates are judged against the fetched setup data, not the local map. An existing name
     * throws before anything is created.
     */
    public ThemeDataSource addDataSource(String name, ThemeDataSource.SourceType sourceType) {
        if (data.getSourceByName(name) != null) {
            throw new ThemeException("Source " + name + " already exists");
        }
        ThemeDataSource source = new ThemeDataSourceImpl(data, name, sourceType);
        sources.put(name, source);
        return source;
    }

    public ThemeDataSource getSource(String name) {
        return sources.get(name);
    }

    public Map<String, ThemeDataSource> getSources() {
        return sources;
    }

    /**
     * Checks all sources first. It then needs an open connection, sends the setup and closes the
     * connection in every case, including a failed check, so a second save() finds the connection
     * closed.
     */
    public void save() {
        try {
            for (ThemeDataSource source : sources.values()) {
                if (source.getSourceType() == ThemeDataSource.SourceType.WWW_SOURCE || source.getSourceType() == ThemeDataSource.SourceType.XML_SOURCE) {
                    try {
                        URL url = new URL(source.getHarvestUrl());
                        if ((url.getHost() == null) || (url.getHost().length() == 0)) {
                            throw new ThemeException("Invalid harvest url: " + source.getHarvestUrl());
                        }
                    } catch (MalformedURLException ex) {
                        throw new ThemeException("Invalid harvest url: " + source.getHarvestUrl());
                    }
                }
                // An XML source needs at least one doc set, and its doc set XML is refreshed
                // before sending.
                if (source.getSourceType() == ThemeDataSource.SourceType.XML_SOURCE) {
                    if (!source.docSetIterator().hasNext()) {
                        throw new IllegalStateException("Setup is not complete, no doc sets defined for the source " + source.getName());
                    }
                    ((ThemeDataSourceImpl) source).updateDocSetXML();
                }
            }

            if (!connection.isOpen()) {
                throw new IllegalStateException("Connection is already closed");
            }

            SetMapSetupDataMessage setSetupRequest = new SetMapSetupDataMessage(data);
            connection.send(setSetupRequest);
        } finally {
            // Runs even when a check threw, so this setup object cannot send again afterwards.
            connection.close();
        }
    }

    /**
     * Closing twice does nothing the second time.
     */
    public void close() {
        if (!connection.isOpen()) {
            return;
        }
        connection.close();
    }

    public String getDirectory() {
        return data.getMapDirectory();
    }

    public void setDirectory(String directory) {
        data.setMapDirectory(directory);
    }

    public String getServerName() {
        return data.getServerName();
    }

    /**
     * Unlike the other setters, this one refuses changes once the connection is closed, for
     * example after save().
     */
    public void setServerName(String serverName) {
        if (!connection.isOpen()) {
            throw new IllegalStateException("Connection is already closed");
        }
        data.setServerName(serverName);
    }

    public String getMapName() {
        return data.getMapName();
    }

    public void setMapName(String mapName) {
        data.setMapName(mapName);
    }

    /**
     * Pairs chars[i] with actions[i] by index. A character listed twice keeps its last action.
     */
    public Map<Character, PunctuationAction> getPunctuationActions() {
        char[] chars = data.getPunctuationCharacters();
        int[] actions = data.getPunctuationActions();
        assert chars.length == actions.length;
        Map<Character, PunctuationAction> map = new HashMap<Character, PunctuationAction>();
        for (int i = 0; i < chars.length; i++) {
            map.put(chars[i], PUNCTUATIONS_MAPPINGS.get(actions[i]));
        }
        return map;
    }

    /**
     * Both arrays are filled in the map's key order, so each character stays at the same index as
     * its action.
     */
    public void setPunctuationActions(Map<Character, PunctuationAction> map) {
        char[] chars = new char[map.size()];
        int[] actions = new int[map.size()];
        int i = 0;
        for (Character character : map.keySet()) {
            char c = character.charValue();
            PunctuationAction action = map.get(c);
            chars[i] = c;
            actions[i++] = PUNCTUATIONS_MAPPINGS.rget(action);
        }
        data.setPunctuationActions(actions);
        data.setPunctuationCharacters(chars);
    }

    /**
     * Looks up the enum from the stored string form. setSummaryUnits performs the reverse lookup.
     */
    public SummaryUnit getSummaryUnits() {
        return SUMMARY_UNITS_MAPPINGS.get(data.getSummaryUnitsAsString());
    }

    public void setSummaryUnits(SummaryUnit summaryUnits) {
        data.setSummaryUnits(SUMMARY_UNITS_MAPPINGS.rget(summaryUnits));
    }

    public boolean isExcludeAlphaNumeric() {
        return data.getExcludeAlphanumericTerms();
    }

    public void setExcludeAlphaNumeric(boolean excludeAlphaNumeric) {
        data.setExcludeAlphanumericTerms(excludeAlphaNumeric);
    }

    public boolean isExcludeGeneticSequences() {
        return data.getExcludeGeneticSequences();
    }

    public void setExcludeGeneticSequences(boolean excludeGeneticSequences) {
        data.setExcludeGeneticSequences(excludeGeneticSequences);
    }

    public boolean isExcludeNumeric() {
        return data.getExcludeNumericTerms();
    }

    public void setExcludeNumeric(boolean excludeNumeric) {
        data.setExcludeNumericTerms(excludeNumeric);
    }

    /**
     * Trims each stored word and drops blank ones, so [" a ", "  "] becomes ["a"].
     */
    public List<String> getStopWords() {
        List<String> list = new LinkedList<String>();
        Vector words = data.getStopWords();
        for (int i = 0; i < words.size(); i++) {
            String word = (String) words.elementAt(i);
            String trimmed = word.trim();
            if (trimmed.length() == 0) {
                continue;
            }
            list.add(trimmed);
        }
        return list;
    }

    /**
     * Applies the same trimming and blank removal before storing, so the getter and setter agree.
     */
    public void setStopWords(List<String> stopWords) {
        Vector v = new Vector();
        for (String token : stopWords) {
            String trimmed = token.trim();
            if (trimmed.length() == 0) {
                continue;
            }
            v.add(trimmed);
        }
        data.setStopWords(v);
    }

    public int getSummarySize() {
        return data.getSummarySize();
    }

    public void setSummarySize(int summarySize) {
        data.setSummarySize(summarySize);
    }

    public ThemeMap getMap() {
        return map;
    }

    public int getLowerFrequencyPercent() {
        return data.getLowerFreqPercent();
    }

    public void setLowerFrequencyPercent(int lowerFrequencyPercent) {
        data.setLowerFreqPercent(lowerFrequencyPercent);
    }

    public int getUpperFrequencyPercent() {
        return data.getUpperFreqPercent();
    }

    public void setUpperFrequencyPercent(int upperFrequencyPercent) {
        data.setUpperFreqPercent(upperFrequencyPercent);
    }

    /**
     * Reflects the map connection, which is closed after save().
     */
    public boolean isOpen() {
        return connection.isOpen();
    }
}
