/*
 * Holds an editable copy of a map's setup as received from the server, plus a name-keyed index of
 * its data sources. Getters and setters read and write the RestSetup directly, and nothing is sent
 * until save PUTs the whole setup as XML to the map's setup resource. addDataSource appends to
 * both the setup's source list and the index, so the two stay in step. The open flag turns false
 * after a successful save or after close; no method here checks it.
 */
package com.selririx.themeapi.rest;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.selririx.themeapi.ThemeDataSource;
import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeMap;
import com.selririx.themeapi.ThemeMapSetup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public class ThemeMapSetupImpl implements ThemeMapSetup {
    
    private final WebResource service;
    private boolean open;
    private RestSetup data;
    /**
     * Built from the setup's source list in the constructor; if two sources share a name, the
     * later one replaces the earlier one in this index.
     */
    private Map<String, ThemeDataSource> sources = new HashMap<String, ThemeDataSource>();
    private ThemeMap map;

    /**
     * Package-private; created by ThemeMapImpl.openSetup, and it starts open.
     */
    ThemeMapSetupImpl(WebResource service, ThemeMap map, RestSetup restSetup)
    {
        this.service = service;
        this.map = map;
        this.data = restSetup;
        this.open = true;
        for (RestSource src : restSetup.getSources()) 
        {
            this.sources.put(src.getName(), src);
        }
    }
    
    @Override
    public String toString()
    {
        return "setup for the map: " + map;
    }

    @Override
    public final ThemeDataSource addDataSource(String name,
            ThemeDataSource.SourceType sourceType) {
        // A name already in the index is rejected; a new source goes into both the setup list that
        // save sends and this index.
        if (sources.containsKey(name))
            throw new ThemeException("Source "+name+" already exists");
        RestSource source = new RestSource();
        source.setName(name);
        source.setType(sourceType);
        data.getSources().add(source);
        sources.put(name, source);
        return source;
    }
    
    @Override
    public ThemeDataSource getSource(String name)
    {
        return sources.get(name);
    }

    @Override
    public Map<String, ThemeDataSource> getSources() {
        // Returns the live index itself; putting entries into it does not add them to the setup
        // list that save sends.
        return sources;
    }

    @Override
    public void save() {
        // Builds the path from map.getPath(), which is the full path (path/id), while ThemeMapImpl
        // uses the bare id. On a failed status the exception leaves open set to true.
        ClientResponse response = service.path("maps").path(map.getPath()).path("setup").
            type(MediaType.APPLICATION_XML).put(ClientResponse.class,data);
        response.close();
        if (response.getStatus() != 200 && response.getStatus() != 204)
            throw new ThemeException("Failed : HTTP error code : " + response.getStatus());
        this.open = false;
    }

    @Override
    public void close() {
        // Only marks the setup closed; edits already made stay in the local data but are not sent.
        this.open = false;
    }

    @Override
    public String getDirectory()
    {
        return data.getMapDirectory();
    }

    @Override
    public void setDirectory(String directory) {
        data.setMapDirectory(directory);
    }

    @Override
    public String getServerName() {
        // Taken from the host of the map's server; setServerName does not change it.
        return map.getServer().getHost();
    }

    @Override
    public void setServerName(String serverName) {
        // Ignored: the server name always comes from the map's server.
    }

    @Override
    public String getMapName()
    {
        return map.getName();
    }

    @Override
    public void setMapName(String mapName) {
        // Sets the name in the map's local snapshot only; it reaches the server through the map's
        // publish or its PUT-based setters.
        map.setName(mapName);
    }

    @Override
    public Map<Character, PunctuationAction> getPunctuationActions() {
        return data.getPunctuationActions();
    }

    @Override
    public void setPunctuationActions(Map<Character, PunctuationAction> map) {
        data.setPunctuationActions(map);
    }

    @Override
    public SummaryUnit getSummaryUnits() {
        return data.getSummaryUnits();
    }

    @Override
    public void setSummaryUnits(SummaryUnit summaryUnits) {
        data.setSummaryUnits(summaryUnits);
    }

    @Override
    public boolean isExcludeAlphaNumeric() {
        return data.getExcludeAlphanumericTerms();
    }

    @Override
    public void setExcludeAlphaNumeric(boolean excludeAlphaNumeric)
    {
        data.setExcludeAlphanumericTerms(excludeAlphaNumeric);
    }

    @Override
    public boolean isExcludeGeneticSequences() {
        return data.getExcludeGeneticSequences();
    }

    @Override
    public void setExcludeGeneticSequences(boolean excludeGeneticSequences) {
        data.setExcludeGeneticSequences(excludeGeneticSequences);
    }

    @Override
    public boolean isExcludeNumeric() {
        return data.getExcludeNumericTerms();
    }

    @Override
    public void setExcludeNumeric(boolean excludeNumeric) {
        data.setExcludeNumericTerms(excludeNumeric);
    }

    @Override
    public List<String> getStopWords() {
        return data.getStopWords();
    }

    @Override
    public void setStopWords(List<String> stopWords) {
        data.setStopWords(stopWords);
    }

    @Override
    public int getSummarySize() {
        return data.getSummarySize();
    }

    @Override
    public void setSummarySize(int summarySize) {
        data.setSummarySize(summarySize);
    }

    @Override
    public ThemeMap getMap() {
        return map;
    }

    @Override
    public int getLowerFrequencyPercent() {
        return data.getLowerFreqPercent();
    }

    @Override
    public void setLowerFrequencyPercent(int lowerFrequencyPercent) {
        data.setLowerFreqPercent(lowerFrequencyPercent);
    }

    @Override
    public int getUpperFrequencyPercent() {
        return data.getUpperFreqPercent();
    }

    @Override
    public void setUpperFrequencyPercent(int upperFrequencyPercent) {
        data.setUpperFreqPercent(upperFrequencyPercent);
    }

    @Override
    public boolean isOpen() {
        return open;
    }
    
}
