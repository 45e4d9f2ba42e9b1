package com.selririx.themeapi;

import java.util.List;
import java.util.Map;

/**
 *  Represents a wizard object for setting up data source parameters.
 */
public interface ThemeMapSetup {
    // special value of AutoFreq property
    int AUTO_FREQ_PERCENT = -1;

    /**
     * What the tokenizer does with a given punctuation character: drop it, keep it, or end the
     * current token there.
     */
    enum PunctuationAction {
        SKIP, NO_CHANGE, END_TOKEN
    }

    /**
     * Unit in which SummarySize is counted: words, sentences or phrases.
     */
    enum SummaryUnit {
        SUMMARY_UNITS_WORDS, SUMMARY_UNITS_SENTENCES, SUMMARY_UNITS_PHRASES
    }

    /**
     *  Creates a new data source with given name and type on this map setup.
     */
    ThemeDataSource addDataSource(String name, ThemeDataSource.SourceType sourceType);

    /**
     *  Retreives an existing data source with given name on this map setup.
     */
    ThemeDataSource getSource(String sourceName);

    /**
     *  Returns a collection of existing data sources with their names on this map setup.
     */
    Map<String,ThemeDataSource> getSources();

    /**
     *  Saves all configurations to the server.
     */
    void save();

    /**
     *  Closes the object.
     */
    void close();

    /**
     *  Retreives the value of a Directory property for this map setup.
     */
    String getDirectory();

    /**
     *  Sets the value of a Directory property for this map setup.
     */
    void setDirectory(String value);

    /**
     *  Retreives the value of a Server property for this map setup.
     */
    String getServerName();

    /**
     *  Sets the value of a Server property for this map setup.
     */
    void setServerName(String value);

    /**
     *  Retreives the value of a MapName property for this map setup.
     */
    String getMapName();

    /**
     *  Sets the value of a MapName property for this map setup.
     */
    void setMapName(String value);

    /**
     *  Gets collection of punctuation actions.
     */
    Map<Character,PunctuationAction> getPunctuationActions();

    /**
     *  Sets collection of punctuation actions.
     */
    void setPunctuationActions(Map<Character,PunctuationAction> value);

    /**
     *  Retreives the SummaryUnits as ENUM value.
     */
    SummaryUnit getSummaryUnits();

    /**
     *  Sets the SummaryUnits as ENUM value.
     */
    void setSummaryUnits(SummaryUnit units);

    /**
     *  Reads the ExcludeAlphaNumeric flag.
     */
    boolean isExcludeAlphaNumeric();

    /**
     *  Sets the ExcludeAlphaNumeric flag.
     */
    void setExcludeAlphaNumeric(boolean value);

    /**
     *  Reads the ExcludeGeneticSequences flag.
     */
    boolean isExcludeGeneticSequences();

    /**
     *  Sets the ExcludeGeneticSequences flag.
     */
    void setExcludeGeneticSequences(boolean value);

    /**
     *  Reads the ExcludeNumeric flag.
     */
    boolean isExcludeNumeric();

    /**
     *  Sets the ExcludeNumeric flag.
     */
    void setExcludeNumeric(boolean value);

    /**
     *  Retreives the value of a StopWords for this map setup.
     */
    List<String> getStopWords();

    /**
     *  Sets the value of a StopWords for this map setup.
     */
    void setStopWords(List<String> value);

    /**
     *  Returns value of the MapSetup's SummarySize property.
     */
    int getSummarySize();

    /**
     *  Sets value of the MapSetup's SummarySize property.
     */
    void setSummarySize(int size);

    /**
     *  Returns ThemeMap handle for which this setup was opened.
     */
    ThemeMap getMap();

    /**
     *  Returns LowerFreqPercent property.
     */
    int getLowerFrequencyPercent();

    /**
     *  Sets LowerFreqPercent property.
     */
    void setLowerFrequencyPercent(int percent);

    /**
     *  Returns UpperFreqPercent property.
     */
    int getUpperFrequencyPercent();

    /**
     *  Sets UpperFreqPercent property.
     */
    void setUpperFrequencyPercent(int percent);

    /**
     *  Returns whether this map config is open
     */
    boolean isOpen();
}
