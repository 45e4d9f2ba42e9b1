/*
 * Holds the settings used to create or change a map and moves them between three forms: typed
 * getters and setters, a Hashtable of display strings through getValues and setValues, and a
 * binary stream through encode and decode. The string setters parse text and then call the typed
 * setters, which hold the range checks as assertions. Sources are kept as SourceSetupData objects
 * whose parent is set to this object. Their update schedules and the two map-level schedules can
 * name a predecessor by source name, and sourceNameChange and removeSourceAt keep those names in
 * step. Changes to the source list are announced to observers under SOURCES_INTEREST, and decode
 * starts from the defaults in clear so that fields a protocol version does not carry keep their
 * default values.
 */
package com.selririx.themeapi.data;

import com.selririx.themeapi.communication.MessageHandler;
import com.selririx.themeapi.communication.Server;
import com.selririx.themeapi.messages.Message;
import com.selririx.themeapi.util.Observable;
import com.selririx.themeapi.util.ObservableHandler;
import com.selririx.themeapi.util.Observer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// MapSetupData is a data class. Use it to store all the values needed to create a new
// map or to modify an existing one.
public class MapSetupData
        implements MessageHandler, Encodable, Observable {
    private static final Log log = LogFactory.getLog(MapSetupData.class);
    /**
     * This is the interest value that addSource, removeSourceAt and updateSources pass to
     * notifyObservers when they change the source list.
     */
    public static final int SOURCES_INTEREST = 1;

    // Hashtable key values
    public static final String SUMMARIZER = "SUMMARIZER";
    public static final String SUMMARY_SIZE = "SUMMARY_SIZE";
    public static final String PROCESSING_HINTS = "PROCESSING_HINTS";
    public static final String PROCESS_NOW = "PROCESS_NOW";
    public static final String USE_SCHEDULE = "USE_SCHEDULE";
    public static final String INCREMENTAL_UPDATE_SCHEDULE = "INCREMENTAL_UPDATE_SCHEDULE";
    public static final String FULL_PROCESS_SCHEDULE = "FULL_PROCESS_SCHEDULE";
    public static final String DISCLOSURE_ORDER = "DISCLOSURE_ORDER";
    public static final String BASE_DOCUMENTS = "BASE_DOCUMENTS";
    public static final String MAP_NAME = "MAP_NAME";
    public static final String MAP_PATH = "MAP_PATH";
    public static final String SERVER_NAME = "SERVER_NAME";
    public static final String SOURCE_LIST = "SOURCE_LIST";
    public static final String STOP_WORDS = "STOP_WORDS";
    public static final String EXCLUDE_NUMERIC = "EXCLUDE_NUMERIC";
    public static final String EXCLUDE_ALPHANUMERIC = "EXCLUDE_ALPHANUMERIC";
    public static final String EXCLUDE_GENETIC_SEQUENCES = "EXCLUDE_GENETIC_SEQUENCES";
    public static final String PUNCTUATION_MAPPING = "PUNCTUATION_MAPPING";
    public static final String LOWER_FREQ_PERCENT = "LOWER_FREQ_PERCENT";
    public static final String UPPER_FREQ_PERCENT = "UPPER_FREQ_PERCENT";

    // Disclosure Order
    public static final String DISCLOSE_SAMPLE = "are randomly sampled";
    public static final String DISCLOSE_RECENT = "are the most recent";
    public static final String DISCLOSE_LENGTH = "are the longest";
    /**
     * The position in this array is the integer held in m_disclosureOrdering and written by
     * encode. Reordering the entries changes the meaning of stored and sent values.
     * setDisclosureOrdering(String) maps text back to a position by exact string match.
     */
    private static final String DISCLOSURE_ORDERS[] = {
        DISCLOSE_SAMPLE, DISCLOSE_RECENT, DISCLOSE_LENGTH};

    // Summarizers
    public static final String DEFAULT_SUMMARIZER = "Default Summarizer";
    public static final String INXIGHT_SUMMARIZER = "InXight Summarizer";
    /**
     * The index here is the value held in m_summarizer. clear picks index 1, and
     * setSummarizer(int) asserts that the index lies inside this array.
     */
    private static final String SUMMARIZER_VALUES[] = {
        DEFAULT_SUMMARIZER, INXIGHT_SUMMARIZER};

    // Summary Units
    public static final String SUMMARY_UNITS_WORDS = "Words";
    public static final String SUMMARY_UNITS_SENTENCES = "Sentences";
    public static final String SUMMARY_UNITS_PHRASES = "Phrases";
    /**
     * The index here is the value held in m_summaryUnits. Each name is a single word, which
     * matters because setValues splits the SUMMARY_SIZE string on whitespace and takes the unit as
     * one token.
     */
    private static final String SUMMARY_UNIT_VALUES[] = {
        SUMMARY_UNITS_WORDS, SUMMARY_UNITS_SENTENCES, SUMMARY_UNITS_PHRASES};

    // Punctuation Mapping Options
    public static final String PUNCTUATION_SKIP = "Skip";
    public static final String PUNCTUATION_NO_CHANGE = "No Change";
    public static final String PUNCTUATION_END_TOKEN = "End of Token";
    /**
     * The index of each option is a punctuation action code stored in m_punctuationActions, and
     * setPunctuationMapping turns an option name back into its index with indexOf. The vector is
     * public and mutable, so reordering its entries changes what every stored action code means.
     */
    public static final Vector PUNCTUATION_OPTIONS = new Vector();
    static {
        PUNCTUATION_OPTIONS.addElement(PUNCTUATION_SKIP);
        PUNCTUATION_OPTIONS.addElement(PUNCTUATION_NO_CHANGE);
        PUNCTUATION_OPTIONS.addElement(PUNCTUATION_END_TOKEN);
    }

    public static final int MAX_SUMMARY_SIZE  = 30;
    public static final int MIN_SUMMARY_SIZE = 1;
    public static final int MIN_LOWER_FREQ_PERCENT = 0;
    public static final int MAX_LOWER_FREQ_PERCENT = 20;
    public static final int MIN_UPPER_FREQ_PERCENT = 5;
    public static final int MAX_UPPER_FREQ_PERCENT = 50;
    /**
     * clear gives both frequency percents this sentinel. At -1 it lies below both
     * MIN_LOWER_FREQ_PERCENT (0) and MIN_UPPER_FREQ_PERCENT (5), so it cannot be mistaken for a
     * real percent.
     */
    public static final int AUTO_FREQ_PERCENT = -1;
    public static final int AURIGIN_SUMMARY_SIZE = 30;

    /**
     * The handler is created on the first addObserver and set back to null once the last observer
     * is removed. While it is null, notifyObservers does nothing.
     */
    private ObservableHandler m_observableHandler;

    // This constructor can be used to create an empty set-up data object.
    // For instance, you might want to create a new map.
    public MapSetupData() {
        // The field initializer has already made m_sourceList an empty Vector before this runs.
        // clear then replaces it and every other field with its default.
        clear();
    }

    // We may want to create a MapSetupData Object when we get a message.
    public MapSetupData(DataInputStream is) throws MalformedDataException {
        // decode calls clear first, so this object starts from defaults before reading, and a read
        // failure surfaces as MalformedDataException.
        decode(is);
    }

    // Clear all values to common defaults.
    public void clear() {
        log.debug("MapSetupData.clear");
        m_mapName = "New Map";
        m_serverName = new String();
        m_mapDirectory = new String();
        m_disclosureOrdering = 0;
        m_baseDocumentCount = 500;
        // Index 1 selects "InXight Summarizer" in SUMMARIZER_VALUES.
        m_summarizer = 1;
        // Together with units index 1 below, this default shows as " 2 Sentences" in getValues.
        m_summarySize = 2;
        m_summaryUnits = 1;
        m_processNow = true;
        m_useSchedule = false;
        // Both map-level schedules start as fresh events that carry only their fixed names.
        // updateSources uses those names to route events that have no parent.
        m_incrementalProcessingSchedule = new ScheduleEvent();
        m_incrementalProcessingSchedule.setName(ScheduleEvent.INCREMENTAL_PROCESSING);
        m_fullProcessingSchedule = new ScheduleEvent();
        m_fullProcessingSchedule.setName(ScheduleEvent.FULL_PROCESSING);
        m_processingHints = 5;
        // New vectors are created rather than cleared, so a vector a caller got earlier from
        // getSourceList or getStopWords keeps its contents.
        m_sourceList = new Vector();
        m_stopWords = new Vector();
        m_excludeNumericTerms = true;
        m_excludeAlphanumericTerms = true;
        m_excludeGeneticSequences = true;
        // Both punctuation arrays start empty, so their lengths match as encode and
        // getPunctuationMappingAsString assert.
        m_punctuationCharacters = new char[0];
        m_punctuationActions = new int[0];
        m_lowerFreqPercent = AUTO_FREQ_PERCENT;
        m_upperFreqPercent = AUTO_FREQ_PERCENT;
    }

    // If we have just renamed a source, then make sure whatever wants to be
    // dependent on it is also updated.
    public void sourceNameChange(String oldName, String newName) {
        log.debug("sourceNameChange ");
        // Only one predecessor is renamed. The incremental schedule is checked first, then the
        // full schedule, then each source's update schedule in list order, and the search stops at
        // the first match. oldName must not be null because equals is called on it, while a null
        // predecessor simply fails to match.
        if (oldName.equals(m_incrementalProcessingSchedule.getPredecessor()))
            m_incrementalProcessingSchedule.setPredecessor(newName);
        else if (oldName.equals(m_fullProcessingSchedule.getPredecessor()))
            m_fullProcessingSchedule.setPredecessor(newName);
        else {
            Enumeration sources = m_sourceList.elements();
            while (sources.hasMoreElements()) {
                SourceSetupData source = (SourceSetupData) sources.nextElement();
                if (oldName.equals(source.getUpdateSchedule().getPredecessor())) {
                    source.getUpdateSchedule().setPredecessor(newName);
                    // break out of the while loop
                    break;
                }
            }
        }
    }

    // Update all the source data using the given collection of ScheduleEvent
    // objects.
    public void updateSources(Vector events) {
        // An event with no parent is map-level and is routed by its name. Every other event is
        // installed as its parent source's update schedule, and that source goes into the new list
        // in event order. A source with no event in the vector drops out of the list, and a source
        // whose event appears twice is added twice.
        log.debug("updateSources");
        // Build a new vector of source objects while we go.
        Vector sources = new Vector();
        Enumeration en = events.elements();
        while (en.hasMoreElements()) {
            ScheduleEvent event = (ScheduleEvent) en.nextElement();
            SourceSetupData source = event.getParent();
            if (source == null) {
                if (event.getName().equals(ScheduleEvent.INCREMENTAL_PROCESSING))
                    setIncrementalProcessingSchedule(event);
                else if (event.getName().equals(ScheduleEvent.FULL_PROCESSING))
                    setFullProcessingSchedule(event);
                else
                    assert false;
            } else {
                source.setUpdateSchedule(event);
                sources.addElement(source);
            }
        }
        // Replace the source list with the new list.
        m_sourceList.clear();
        m_sourceList = sources;

        // Let anybody who cares know things have changed.
        notifyObservers(SOURCES_INTEREST, this);
    }

    // MessageHandler implementation
    public void handleMessage(Message message) {
        // no messages are being sent yet.
        assert false : "no messages are being sent";
    }

    // Accessors
    public String getMapName() {
        return m_mapName;
    }

    public String getServerName() {
        return m_serverName;
    }

    public String getMapDirectory() {
        return m_mapDirectory;
    }

    // Return as an integer
    public int getDisclosureOrdering() {
        return m_disclosureOrdering;
    }

    // Return as a string (sampled, most recent, longest)
    public String getDisclosureOrderingAsString() {
        // The stored integer is used as an index, so 1 gives "are the most recent". A value
        // outside 0..2, which setDisclosureOrdering(int) and decode both store without a check,
        // throws ArrayIndexOutOfBoundsException here.
        return DISCLOSURE_ORDERS[getDisclosureOrdering()];
    }

    public int getBaseDocumentCount() {
        return m_baseDocumentCount;
    }

    public int getSummarizer() {
        return m_summarizer;
    }

    // Return as a string (Default, InXight)
    public String getSummarizerAsString() {
        // This indexes the same way as the disclosure order: 0 gives "Default Summarizer" and 1
        // gives "InXight Summarizer".
        return SUMMARIZER_VALUES[getSummarizer()];
    }

    // should return an integer in the range from MIN_SUMMARY_SIZE (1) to
    // MAX_SUMMARY_SIZE (30)
    public int getSummarySize() {
        return m_summarySize;
    }

    // should return an integer representing one of the ENUM values
    public int getSummaryUnits() {
        return m_summaryUnits;
    }

    // Return as a string (Words, Sentences, Phrases)
    public String getSummaryUnitsAsString() {
        // Index 0 gives "Words", 1 gives "Sentences" and 2 gives "Phrases"; any other value throws
        // ArrayIndexOutOfBoundsException.
        return SUMMARY_UNIT_VALUES[getSummaryUnits()];
    }

    // Should we initiate processing after creating the map?
    public boolean getProcessNow() {
        return m_processNow;
    }

    // If we don't process the map now, should it be updated according to the schedule?
    public boolean getUseSchedule() {
        return m_useSchedule;
    }

    // The schedule details for processing newly crawled data.
    public ScheduleEvent getIncrementalProcessingSchedule() {
        return m_incrementalProcessingSchedule;
    }

    // The schedule details for processing all the data at the map.
    public ScheduleEvent getFullProcessingSchedule() {
        return m_fullProcessingSchedule;
    }

    // A bitwise OR of processing hints.
    public int getProcessingHints() {
        return m_processingHints;
    }

    // Get a vector of SourceSetupData objects.
    public Vector getSourceList() {
        return m_sourceList;
    }

    // Get a platform-independent String of the sources at this map.
    public String getSourceListAsString() {
        // Joins every column of every source with newlines. For sources with columns {a, b} and
        // {c} the result is "a\nb\nc". A separator is still added after a source's last column
        // whenever another source follows, so if the final source has no columns the string ends
        // in "\n".
        String sourceString = new String();
        Enumeration sources = getSourceList().elements();
        while (sources.hasMoreElements()) {
            SourceSetupData source = (SourceSetupData) sources.nextElement();
            String[] columns = source.getColumns();
            for (int i = 0; i < columns.length; ++i) {
                sourceString += columns[i];
                if (i < columns.length - 1 || sources.hasMoreElements())
                    sourceString += "\n";
            }
        }
        return sourceString;
    }

    // This is a convenience method to get the source back by name
    public SourceSetupData getSourceByName(String name) {
        // A linear search that returns the first source whose name equals the argument, or null
        // when none matches. If names repeat, only the first source with that name can be found.
        Enumeration sources = getSourceList().elements();
        while (sources.hasMoreElements()) {
            SourceSetupData source = (SourceSetupData) sources.nextElement();
            if (source.getSourceName().equals(name))
                return source;
        }
        return null;
    }

    // Get a vector of all the schedule data together.
    public Vector getScheduleData() {
        log.debug("MapSetupData.getScheduleData");
        // The order is the full schedule, the incremental schedule, then one update schedule per
        // source in list order. updateSources accepts a vector of this shape and routes each event
        // by its parent and name rather than by its position.
        Vector result = new Vector();
        // The Map-level schedules
        result.addElement(getFullProcessingSchedule());
        result.addElement(getIncrementalProcessingSchedule());
        // The source-level schedules.
        Enumeration sources = getSourceList().elements();
        while (sources.hasMoreElements()) {
            SourceSetupData source = (SourceSetupData) sources.nextElement();
            result.addElement(source.getUpdateSchedule());
        }
        return result;
    }

    // A vector of strings.
    public Vector getStopWords() {
        return m_stopWords;
    }

    // A string of words
    public String getStopWordsAsString() {
        // Joins the words with newlines and no trailing newline, so [the, a] gives "the\na", which
        // setStopWords(String) splits back apart.
        return vectorAsString(getStopWords());
    }

    public boolean getExcludeNumericTerms() {
        return m_excludeNumericTerms;
    }

    public boolean getExcludeAlphanumericTerms() {
        return m_excludeAlphanumericTerms;
    }

    public boolean getExcludeGeneticSequences() {
        return m_excludeGeneticSequences;
    }

    // returns an array whose locations correspond to those found in getPunctuationActions
    public char[] getPunctuationCharacters() {
        return m_punctuationCharacters;
    }

    // returns an array of punctuation actions (indexes into PUNCTUATION_OPTIONS),
    // whose locations correspond to those found in getPunctuationCharacters.
    public int[] getPunctuationActions() {
        return m_punctuationActions;
    }

    public String getPunctuationMappingAsString() {
        // Writes two lines per pair, the character then its option name, each followed by "\n". A
        // comma with action 0 gives ",\nSkip\n", the format setPunctuationMapping parses. An
        // action outside 0..2, including the -1 that setPunctuationMapping stores for an unknown
        // name, makes elementAt throw ArrayIndexOutOfBoundsException.
        char[] characters = getPunctuationCharacters();
        int[] actions = getPunctuationActions();
        assert characters.length == actions.length : "Punctuation mapping out of sync";
        String result = new String();
        for (int i = 0; i < actions.length; ++i) {
            result += characters[i] + "\n" + PUNCTUATION_OPTIONS.elementAt(actions[i]) + "\n";
        }
        return result;
    }

    public int getLowerFreqPercent() {
        return m_lowerFreqPercent;
    }

    public int getUpperFreqPercent() {
        return m_upperFreqPercent;
    }

    // Mutators
    // The following methods assign any text-based value, regardless of whether
    // it is valid.
    public void setMapName(String aName) {
        // The literal text "NULL" stands for an empty name. A null argument throws
        // NullPointerException from equals.
        if (aName.equals("NULL")) {
            m_mapName = "";
        }
        else {
            m_mapName = aName;
        }
    }

    public void setServerName(String aServerName) {
        // Follows the same "NULL" rule as setMapName.
        if (aServerName.equals("NULL")) {
            m_serverName = "";
        }
        else {
            m_serverName = aServerName;
        }
    }

    public void setMapDirectory(String aDirectory) {
        // Follows the same "NULL" rule as setMapName.
        if (aDirectory.equals("NULL")) {
            m_mapDirectory = "";
        }
        else {
            m_mapDirectory = aDirectory;
        }
    }

    public void setDisclosureOrdering(int anOrdering) {
        // There is no range check here. An out-of-range value only fails later, when
        // getDisclosureOrderingAsString indexes the array with it.
        m_disclosureOrdering = anOrdering;
    }

    public void setDisclosureOrdering(String orderString) {
        // The match is exact and case-sensitive against DISCLOSURE_ORDERS. With assertions
        // disabled, an unknown string leaves the current ordering unchanged.
        for (int i = 0; i < DISCLOSURE_ORDERS.length; ++ i) {
            if (orderString.equals(DISCLOSURE_ORDERS[i])) {
                setDisclosureOrdering(i);
                return;
            }
        }
        assert false : "Invalid disclosure order string";
    }

    public void setBaseDocumentCount(int aDocumentCount) {
        m_baseDocumentCount = aDocumentCount;
    }

    public void setBaseDocumentCount(String countString) {
        // Integer.valueOf throws NumberFormatException for text that is not a plain decimal
        // integer, including padded text such as " 500".
        setBaseDocumentCount(Integer.valueOf(countString).intValue());
    }

    public void setSummarizer(int summarizer) {
        // The check is an assertion only. With assertions disabled any integer is stored, and
        // getSummarizerAsString may then throw.
        assert summarizer >= 0 && summarizer < SUMMARIZER_VALUES.length : "Invalid summarizer enumeration value";
        m_summarizer = summarizer;
    }

    public void setSummarizer(String summarizerString) {
        log.debug("MapSetupData.setSummarizer(" + summarizerString + ")");
        // Matches exactly against SUMMARIZER_VALUES. With assertions disabled, an unknown string
        // leaves the summarizer unchanged.
        for (int i = 0; i < SUMMARIZER_VALUES.length; ++ i) {
            if (summarizerString.equals(SUMMARIZER_VALUES[i])) {
                setSummarizer(i);
                return;
            }
        }
        assert false : "Invalid summarizer string";
    }

    public void setSummarySize(int summarySize) {
        // With assertions on, this accepts 1 through 50. With assertions off, any value is stored.
        assert summarySize > 0 && summarySize <= 50 : "Invalid Summary size";
        m_summarySize = summarySize;
    }

    public void setSummarySize(String sizeString) {
        // When called from setValues, this receives the first whitespace token of the SUMMARY_SIZE
        // string, with its padding space already removed by the tokenizer.
        setSummarySize(Integer.valueOf(sizeString).intValue());
    }

    public void setSummaryUnits(int summaryUnits) {
        assert summaryUnits >= 0 && summaryUnits < SUMMARY_UNIT_VALUES.length : "Invalid Summary Units Enumeration Value";
        m_summaryUnits = summaryUnits;
    }

    public void setSummaryUnits(String unitsString) {
        log.debug("MapSetupData.setSummaryUnits(" + unitsString + ")");
        // Matches exactly against SUMMARY_UNIT_VALUES. With assertions disabled, an unknown name
        // leaves the units unchanged.
        for (int i = 0; i < SUMMARY_UNIT_VALUES.length; ++i) {
            if (unitsString.equals(SUMMARY_UNIT_VALUES[i])) {
                setSummaryUnits(i);
                return;
            }
        }
        assert false : "Invalid summary unit string";
    }

    public void setProcessNow(boolean set) {
        m_processNow = set;
    }

    public void setProcessNow(String setString) {
        // Boolean.valueOf gives true only for "true" in any letter case. Any other text, and null,
        // gives false.
        setProcessNow(Boolean.valueOf(setString).booleanValue());
    }

    public void setUseSchedule(boolean set) {
        m_useSchedule = set;
    }

    public void setUseSchedule(String setString) {
        // Parses the text the same way as setProcessNow(String).
        setUseSchedule(Boolean.valueOf(setString).booleanValue());
    }

    public void setIncrementalProcessingSchedule(ScheduleEvent schedule) {
        // The event itself is kept, so changes the caller later makes to it show through here and
        // in encode.
        m_incrementalProcessingSchedule = schedule;
    }

    public void setIncrementalProcessingSchedule(String scheduleString) {
        setIncrementalProcessingSchedule(new ScheduleEvent(scheduleString));
    }

    public void setFullProcessingSchedule(ScheduleEvent schedule) {
        m_fullProcessingSchedule = schedule;
    }

    public void setFullProcessingSchedule(String scheduleString) {
        setFullProcessingSchedule(new ScheduleEvent(scheduleString));
    }

    public void setProcessingHints(int processingHints) {
        m_processingHints = processingHints;
    }

    public void setProcessingHints(String hintsString) {
        // Parses a decimal integer and throws NumberFormatException for anything else.
        setProcessingHints(Integer.valueOf(hintsString).intValue());
    }

    // Add a new source to this map.
    public void addSource(SourceSetupData source) {
        log.debug("MapSetupData.addSource");
        if (m_sourceList == null)
            m_sourceList = new Vector();
        // The parent is set before the source is added. This link is what lets updateSources hand
        // an event from getScheduleData back to its own source.
        source.setParent(this);
        m_sourceList.addElement(source);
        // Let anybody who cares know things have changed.
        notifyObservers(SOURCES_INTEREST, this);
    }

    // Remove the source number <index> from this map.
    // Also clear the source from the update schedule of a source that
    // depends on it.
    public void removeSourceAt(int index) {
        // An index outside the list throws ArrayIndexOutOfBoundsException. After removal, only the
        // first remaining source whose update schedule names the removed source as its predecessor
        // has that link cleared. The two map-level schedules are not examined.
        SourceSetupData source = (SourceSetupData) m_sourceList.elementAt(index);
        m_sourceList.removeElementAt(index);
        Enumeration sources = m_sourceList.elements();
        while (sources.hasMoreElements()) {
            SourceSetupData found = (SourceSetupData) sources.nextElement();
            ScheduleEvent updateEvent = found.getUpdateSchedule();
            if (updateEvent.getPredecessor() != null
                    && updateEvent.getPredecessor().equals(source.getSourceName())) {
                updateEvent.setPredecessor(null);
                break;
            }
        }
        // Let anybody who cares know things have changed.
        notifyObservers(SOURCES_INTEREST, this);
    }

    // Pass in a vector of strings.
    public void setStopWords(Vector aStopWordList) {
        assert aStopWordList != null;
        // The caller's Vector itself is kept, so later changes to it show in this object and in
        // what encode writes.
        m_stopWords = aStopWordList;
    }

    // Pass in a string of tokens
    public void setStopWords(String wordString) {
        assert wordString != null : null;
        Vector wordList = new Vector();
        // Splits on newlines only, so spaces stay inside a word. StringTokenizer skips empty
        // tokens, so blank lines vanish and an empty string gives an empty list.
        StringTokenizer tokenizer = new StringTokenizer(wordString,"\n");
        while (tokenizer.hasMoreElements()) {
            wordList.addElement(tokenizer.nextToken());
        }
        setStopWords(wordList);
    }

    // Use this one if you want to construct the list one token at a time.
    public void addStopWord(String aStopWord) {
        assert aStopWord != null && aStopWord.length() > 0;
        if (m_stopWords == null) {
            m_stopWords = new Vector();
        }
        // decode fills the stop-word list through this method, appending to the empty vector that
        // its call to clear created.
        m_stopWords.addElement(aStopWord);
    }

    public void setExcludeNumericTerms(boolean excludeNumericTerms) {
        m_excludeNumericTerms = excludeNumericTerms;
    }

    public void setExcludeNumericTerms(String setString) {
        assert setString != null && setString.length() > 0;
        setExcludeNumericTerms(Boolean.valueOf(setString).booleanValue());
    }

    public void setExcludeAlphanumericTerms(boolean excludeAlphaNumericTerms) {
        m_excludeAlphanumericTerms = excludeAlphaNumericTerms;
    }

    public void setExcludeAlphanumericTerms(String setString) {
        assert setString != null && setString.length() > 0;
        setExcludeAlphanumericTerms(Boolean.valueOf(setString).booleanValue());
    }

    public void setExcludeGeneticSequences(boolean excludeGeneticSequences) {
        m_excludeGeneticSequences = excludeGeneticSequences;
    }

    public void setExcludeGeneticSequences(String setString) {
        assert setString != null && setString.length() > 0;
        setExcludeGeneticSequences(Boolean.valueOf(setString).booleanValue());
    }

    // each entry in this array should correspond to punctuation actions in
    // setPunctuationActions().
    public void setPunctuationCharacters(char[] aPunctuationCharacterArray) {
        assert aPunctuationCharacterArray != null;
        // The array is stored by reference. encode and getPunctuationMappingAsString assert that
        // its length equals the actions array's length, so set both together.
        m_punctuationCharacters = aPunctuationCharacterArray;
    }

    // each entry is the action for the matching entry in setPunctuationCharacters().
    public void setPunctuationActions(int[] aPunctuationActionArray) {
        assert aPunctuationActionArray != null;
        m_punctuationActions = aPunctuationActionArray;
    }

    // Set both the punctuation character map and action map at once.
    public void setPunctuationMapping(String mappingString) {
        assert mappingString != null;
        // Reads tokens in pairs, a character line then an option line. For ",\nSkip\n;\nEnd of
        // Token\n" there are 4 tokens and so 2 mappings: ',' to action 0 and ';' to action 2. An
        // odd final token is dropped by the integer division, only the first character of each
        // character token is kept, and an option name not found in PUNCTUATION_OPTIONS is stored
        // as -1.
        StringTokenizer tokenizer = new StringTokenizer(mappingString, "\n");
        int numMappings = tokenizer.countTokens() / 2;
        char[] characters = new char[numMappings];
        int[] actions = new int[numMappings];
        for (int i = 0; i < numMappings; ++i) {
            characters[i] = tokenizer.nextToken().charAt(0);
            actions[i] = PUNCTUATION_OPTIONS.indexOf(tokenizer.nextToken());
        }
        setPunctuationCharacters(characters);
        setPunctuationActions(actions);
    }

    public void setLowerFreqPercent(int value) {
        // The value is stored without a range check. AUTO_FREQ_PERCENT (-1) is the default that
        // clear sets.
        m_lowerFreqPercent = value;
    }

    public void setLowerFreqPercent(String value) {
        setLowerFreqPercent(Integer.valueOf(value).intValue());
    }

    public void setUpperFreqPercent(int value) {
        m_upperFreqPercent = value;
    }

    public void setUpperFreqPercent(String value) {
        setUpperFreqPercent(Integer.valueOf(value).intValue());
    }

    // MapSetupData Encodable methods
    public void encode(DataOutputStream os) {
        // Writes the fields in a fixed order, and a reader that takes them by position needs the
        // same order. Adding, removing or moving a write shifts every field after it. Booleans are
        // written as one byte, 1 or 0, and lists as an int count followed by the items.
        os.writeString(getMapName());
        os.writeString(getServerName());
        os.writeString(getMapDirectory());
        os.writeInt(getDisclosureOrdering());
        os.writeInt(getBaseDocumentCount());
        os.writeInt(getSummarizer());
        log.debug("encode:SummarySize: " + getSummarySize());
        os.writeInt(getSummarySize());
        os.writeInt(getSummaryUnits());
        os.writeByte(getProcessNow() ? (byte) 1 : (byte) 0);
        os.writeByte(getUseSchedule() ? (byte) 1 : (byte) 0);
        // Each schedule writes its own encoding at this point, incremental before full.
        getIncrementalProcessingSchedule().encode(os);
        getFullProcessingSchedule().encode(os);
        os.writeInt(m_processingHints);
        // sources contain schedule events, too.
        Enumeration sources = getSourceList().elements();
        log.debug("encode:numSources: " + getSourceList().size());
        // The count comes before the sources so a reader knows how many SourceSetupData encodings
        // follow.
        os.writeInt(getSourceList().size());
        while (sources.hasMoreElements()) {
            SourceSetupData source = (SourceSetupData) sources.nextElement();
            source.encode(os);
        }
        os.writeInt(getStopWords().size());
        Enumeration words = getStopWords().elements();
        while (words.hasMoreElements()) {
            os.writeString((String) words.nextElement());
        }
        os.writeByte(getExcludeNumericTerms() ? (byte) 1 : (byte) 0);
        os.writeByte(getExcludeAlphanumericTerms() ? (byte) 1 : (byte) 0);
        // The genetic-sequence flag is written only for streams at COMM_PROTOCOL_8_0 or later.
        // decode makes the same version test before reading it.
        if (os.getCommVer() >= Server.COMM_PROTOCOL_8_0) {
            os.writeByte(getExcludeGeneticSequences() ? (byte) 1 : (byte) 0);
        }
        assert getPunctuationCharacters().length == m_punctuationActions.length: "Invalid mapping of punctuation characters to actions";
        os.writeInt(getPunctuationCharacters().length);
        for (int i = 0; i < getPunctuationCharacters().length; ++i) {
            // The receiver reads these as signed characters, so values
            // greater than 127 are sent as negative byte values.
            short asciiCode = (short) getPunctuationCharacters()[i];
            // For example, character 0xE9 (233) becomes 233 - 256 = -23, which fits a signed byte.
            // Characters above 0xFF are not brought into range by this step, and the byte cast
            // keeps only their low 8 bits.
            if (asciiCode > 0x7F)
                asciiCode -= 0x100;
            os.writeByte((byte) asciiCode);
        }
        // The actions are sent as a separate counted list of ints, not interleaved with the
        // characters.
        os.writeInt(getPunctuationActions().length);
        for (int i = 0; i < getPunctuationActions().length; ++i) {
            os.writeInt(getPunctuationActions()[i]);
        }
        // The two frequency percents, lower first, are written only from COMM_PROTOCOL_9_0 on,
        // under the same version test decode uses.
        if (os.getCommVer() >= Server.COMM_PROTOCOL_9_0) {
            os.writeInt(getLowerFreqPercent());
            os.writeInt(getUpperFreqPercent());
        }
    }

    public void decode(DataInputStream is)
    throws MalformedDataException {

        // clear runs first, so fields the stream's version does not carry keep their defaults.
        // These are the genetic flag before COMM_PROTOCOL_8_0 and the frequency percents before
        // COMM_PROTOCOL_9_0. clear also supplies a fresh empty source list and stop-word vector
        // for the loops below to append to, and observers are not notified that the source list
        // was replaced.
        clear();
        try {
            m_mapName = is.readString();
            m_serverName = is.readString();
            m_mapDirectory = is.readString();
            // These two values are assigned without a range check. The summarizer, size and units
            // that follow go through their setters and so get those setters' assertions.
            m_disclosureOrdering = is.readInt();
            m_baseDocumentCount = is.readInt();
            setSummarizer(is.readInt());
            setSummarySize(is.readInt());
            log.debug("decode:SummarySize: " + getSummarySize());
            setSummaryUnits(is.readInt());
            byte processNow = is.readByte();
            // processNow and useSchedule treat any nonzero byte as true. The exclude flags further
            // down require exactly 1.
            setProcessNow(processNow != 0);
            byte useSchedule = is.readByte();
            setUseSchedule(useSchedule != 0);
            // A zero flag means no schedule encodings follow. In that case both map-level
            // schedules are rebuilt as named defaults, the same way clear builds them.
            byte hasSchedule = is.readByte();
            log.debug("decode:hasSchedule: " + hasSchedule);
            if (hasSchedule != 0) {
                setIncrementalProcessingSchedule(new ScheduleEvent(is));
                setFullProcessingSchedule(new ScheduleEvent(is));
            }
            else {
                m_incrementalProcessingSchedule = new ScheduleEvent();
                m_incrementalProcessingSchedule.setName(ScheduleEvent.INCREMENTAL_PROCESSING);
                m_fullProcessingSchedule = new ScheduleEvent();
                m_fullProcessingSchedule.setName(ScheduleEvent.FULL_PROCESSING);
            }
            m_processingHints = is.readInt();
            int numSources = is.readInt();
            log.debug("decode:numSources: " + numSources);
            for (int i = 0; i < numSources; ++i) {
                // Each SourceSetupData reads its own fields from the stream. Setting the parent
                // lets updateSources route that source's schedule back to it.
                SourceSetupData source = new SourceSetupData(is);
                source.setParent(this);
                m_sourceList.addElement(source);
            }
            int numStopWords = is.readInt();
            // The stop-word count is checked only by an assertion, and a negative count simply
            // skips the loop.
            assert numStopWords >= 0 && numStopWords <= Integer.MAX_VALUE/10 : "Unreasonable number of stop words";
            for (int i = 0; i < numStopWords; ++i) {
                addStopWord(is.readString());
            }
            byte excludeNumeric = is.readByte();
            setExcludeNumericTerms(excludeNumeric == 1);
            byte excludeAlphaNumeric = is.readByte();
            setExcludeAlphanumericTerms(excludeAlphaNumeric == 1);
            if (is.getCommVer() >= Server.COMM_PROTOCOL_8_0) {
                byte excludeGeneticSequences = is.readByte();
                setExcludeGeneticSequences(excludeGeneticSequences == 1);
            }
            int numPunctuationCharacters = is.readInt();
            log.debug("Num punctuation chars = " + numPunctuationCharacters);
            // The 0xFFFF bound rejects negative or oversized counts before the array is allocated.
            // Such counts become a MalformedDataException instead of a NegativeArraySizeException
            // or a very large allocation.
            if (numPunctuationCharacters < 0 || numPunctuationCharacters > 0xFFFF) {
                throw new MalformedDataException("Unreasonable number of punctuation characters: " + numPunctuationCharacters);
            }
            char[] characters = new char[numPunctuationCharacters];
            for (int i = 0; i < numPunctuationCharacters; ++i) {
                // The sender writes these as signed characters, so negative
                // byte values are converted back to positive values.
                short asciiCode = is.readByte();
                // For example, byte -23 becomes 256 - 23 = 233, giving back the same char that
                // encode sent for any character up to 0xFF.
                if (asciiCode < 0)
                    asciiCode = (short) (0x100 + asciiCode);
                characters[i] = (char) asciiCode;
            }
            log.debug("Punctuation chars = " + characters);
            setPunctuationCharacters(characters);
            int numPunctuationActions = is.readInt();
            log.debug("Num punctuation actions = " + numPunctuationActions);
            // The action list uses the same bound. Its length is read separately and is not
            // compared with the character count.
            if (numPunctuationActions < 0 || numPunctuationActions > 0xFFFF) {
                throw new MalformedDataException("Unreasonable number of punctuation actions: " + numPunctuationActions);
            }
            int[] actions = new int[numPunctuationActions];
            for (int i = 0; i < numPunctuationActions; ++i) {
                actions[i] = is.readInt();
                log.debug("Punctuation action[" + i + "] = " + actions[i]);
            }
            log.debug("Punctuation actions = " + actions);
            setPunctuationActions(actions);
            if (is.getCommVer() >= Server.COMM_PROTOCOL_9_0) {
                int lowerFreqPercent = is.readInt();
                int upperFreqPercent = is.readInt();
                setLowerFreqPercent(lowerFreqPercent);
                setUpperFreqPercent(upperFreqPercent);
            }
        } catch (IOException e) {
            // Any IOException from the stream is rethrown as MalformedDataException carrying its
            // text. Fields read before the failure stay set, and the rest keep the defaults from
            // clear.
            throw new MalformedDataException(e.toString());
        }
    }

    public String toString() {
        // A debug dump with one labelled line per field. Enumerated settings appear as their
        // integer indexes, stop words print in Vector's bracketed list form, and each source uses
        // its own toString.
        String result = new String();
        result += "Map Name: " + getMapName() + "\n";
        result += "Server Name: " + getServerName() + "\n";
        result += "Directory: " + getMapDirectory() + "\n";
        result += "Ordering: " + getDisclosureOrdering() + "\n";
        result += "Base Doc Count: " + getBaseDocumentCount() + "\n";
        result += "Summarizer: " + getSummarizer() + "\n";
        result += "Summary Size: " + getSummarySize() + "\n";
        result += "Summary Units: " + getSummaryUnits() + "\n";
        result += "Process Now: " + getProcessNow() + "\n";
        result += "Use Schedule: " + getUseSchedule() + "\n";
        result += "Incremental Schedule: " + getIncrementalProcessingSchedule().toString() + "\n";
        result += "Full Process Schedule: " + getFullProcessingSchedule().toString() + "\n";
        result += "Processing Hints: " + getProcessingHints() + "\n";
        result += "Sources: \n";
        if (m_sourceList != null) {
            Enumeration sources = m_sourceList.elements();
            while (sources.hasMoreElements()) {
                SourceSetupData source = (SourceSetupData) sources.nextElement();
                result += source.toString();
            }
        }
        result += "StopWords: " + getStopWords().toString() + "\n";
        result += "ExcludeNumericTerms: " + getExcludeNumericTerms() + "\n";
        result += "ExcludeAlphanumericTerms: " + getExcludeAlphanumericTerms() + "\n";
        result += "ExcludeGeneticSequences: " + getExcludeGeneticSequences() + "\n";
        result += "PunctuationMapping: " + getPunctuationMappingAsString() + "\n";
        result += "LowerFreqPercent: " + getLowerFreqPercent() + "\n";
        result += "UpperFreqPercent: " + getUpperFreqPercent() + "\n";
        return result;
    }

    // MapSetupData Methods dealing directly with Hashtables.
    // All values are returned as strings.  These strings will be formatted the
    // same as they are when returned by the getters.
    public Hashtable getValues() {
        // Builds display strings keyed by the constants above. setValues reads the same keys back,
        // except SOURCE_LIST, which it ignores.
        Hashtable result = new Hashtable();
        result.put(MAP_NAME, getMapName());
        result.put(SERVER_NAME, getServerName());
        result.put(MAP_PATH, getMapDirectory());
        result.put(DISCLOSURE_ORDER, getDisclosureOrderingAsString());
        result.put(BASE_DOCUMENTS, String.valueOf(getBaseDocumentCount()));
        result.put(SUMMARIZER, getSummarizerAsString());
        // Single-digit summary sizes are padded with a leading space.
        int size = getSummarySize();
        String sizeString = new String();
        if (size < 10)
            sizeString = " ";
        sizeString += String.valueOf(size) + " ";
        result.put(SUMMARY_SIZE, sizeString + getSummaryUnitsAsString());
        result.put(PROCESS_NOW, String.valueOf(getProcessNow()));
        result.put(USE_SCHEDULE, String.valueOf(getUseSchedule()));
        result.put(INCREMENTAL_UPDATE_SCHEDULE, getIncrementalProcessingSchedule().toString());
        result.put(FULL_PROCESS_SCHEDULE, getFullProcessingSchedule().toString());
        result.put(PROCESSING_HINTS, String.valueOf(getProcessingHints()));
        // sources contain schedule events, too.
        result.put(SOURCE_LIST, getSourceListAsString());
        result.put(STOP_WORDS, getStopWordsAsString());
        result.put(EXCLUDE_NUMERIC, String.valueOf(getExcludeNumericTerms()));
        result.put(EXCLUDE_ALPHANUMERIC, String.valueOf(getExcludeAlphanumericTerms()));
        result.put(EXCLUDE_GENETIC_SEQUENCES, String.valueOf(getExcludeGeneticSequences()));
        result.put(PUNCTUATION_MAPPING, getPunctuationMappingAsString());
        result.put(LOWER_FREQ_PERCENT, String.valueOf(getLowerFreqPercent()));
        result.put(UPPER_FREQ_PERCENT, String.valueOf(getUpperFreqPercent()));
        return result;
    }

    public void setValues(Hashtable values) {
        // Only keys that are present are applied, so a partial table updates just those fields.
        // Every value is cast to String, so a value of any other type throws ClassCastException,
        // and each string goes through the matching string setter with that setter's parsing
        // rules.
        String mapName = (String)values.get(MAP_NAME);
        if (mapName != null) setMapName(mapName);
        String serverName = (String)values.get(SERVER_NAME);
        if (serverName != null) setServerName(serverName);
        String mapDirectory = (String)values.get(MAP_PATH);
        if (mapDirectory != null) setMapDirectory(mapDirectory);
        String disclosureOrder = (String)values.get(DISCLOSURE_ORDER);
        if (disclosureOrder != null) setDisclosureOrdering(disclosureOrder);
        String baseDocuments = (String)values.get(BASE_DOCUMENTS);
        if (baseDocuments != null) setBaseDocumentCount(baseDocuments);
        String summarizer = (String)values.get(SUMMARIZER);
        if (summarizer != null) setSummarizer(summarizer);
        String summarySize = (String)values.get(SUMMARY_SIZE);
        if (summarySize != null) {
            // Default whitespace splitting turns " 2 Sentences" into "2" and "Sentences". A value
            // with fewer than two tokens throws NoSuchElementException, and any tokens after the
            // second are ignored.
            StringTokenizer tokenizer = new StringTokenizer(summarySize);
            String size = tokenizer.nextToken();
            String units = tokenizer.nextToken();
            setSummarySize(size);
            setSummaryUnits(units);
        }
        String processNow = (String)values.get(PROCESS_NOW);
        if (processNow != null) setProcessNow(processNow);
        String useSchedule = (String)values.get(USE_SCHEDULE);
        if (useSchedule != null) setUseSchedule(useSchedule);
        String incrementalSchedule = (String)values.get(INCREMENTAL_UPDATE_SCHEDULE);
        if (incrementalSchedule != null) setIncrementalProcessingSchedule(incrementalSchedule);
        String fullProcessingSchedule = (String)values.get(FULL_PROCESS_SCHEDULE);
        if (fullProcessingSchedule != null) setFullProcessingSchedule(fullProcessingSchedule);
        String processingHints = (String)values.get(PROCESSING_HINTS);
        if (processingHints != null) setProcessingHints(processingHints);
        // don't set the source list; sources are added individually.
        String stopWords = (String)values.get(STOP_WORDS);
        // Stop words arrive newline-separated, in the form getStopWordsAsString produces.
        if (stopWords != null) setStopWords(stopWords);
        String excludeNumeric = (String)values.get(EXCLUDE_NUMERIC);
        if (excludeNumeric != null) setExcludeNumericTerms(excludeNumeric);
        String excludeAlphanumeric = (String)values.get(EXCLUDE_ALPHANUMERIC);
        if (excludeAlphanumeric != null) setExcludeAlphanumericTerms(excludeAlphanumeric);
        String excludeGenetic = (String)values.get(EXCLUDE_GENETIC_SEQUENCES);
        if (excludeGenetic != null) setExcludeGeneticSequences(excludeGenetic);
        String punctuationMapping = (String)values.get(PUNCTUATION_MAPPING);
        if (punctuationMapping != null) setPunctuationMapping(punctuationMapping);
        String lowerFreqPercent = (String) values.get(LOWER_FREQ_PERCENT);
        if (lowerFreqPercent != null) setLowerFreqPercent(lowerFreqPercent);
        String upperFreqPercent = (String) values.get(UPPER_FREQ_PERCENT);
        if (upperFreqPercent != null) setUpperFreqPercent(upperFreqPercent);
    }

    // Observable
    public synchronized void addObserver(Observer observer) {
        // Each observer method is synchronized on this object, so registration, removal and
        // notification do not interleave.
        if (m_observableHandler == null) {
            m_observableHandler = new ObservableHandler();
        }
        m_observableHandler.addObserver(observer);
    }

    public synchronized void addObserver(Observer observer, int interest) {
        if (m_observableHandler == null) {
            m_observableHandler = new ObservableHandler();
        }
        m_observableHandler.addObserver(observer, interest);
    }

    public synchronized void removeObserver(Observer observer) {
        if (m_observableHandler != null) {
            m_observableHandler.removeObserver(observer);
            // Dropping the empty handler lets addObserver start a new one later, and it makes
            // notifyObservers a no-op until then.
            if (m_observableHandler.getSize() == 0) {
                m_observableHandler = null;
            }
        }
    }

    public synchronized void removeObserver(Observer observer, int interest) {
        if (m_observableHandler != null) {
            m_observableHandler.removeObserver(observer, interest);
            if (m_observableHandler.getSize() == 0) {
                m_observableHandler = null;
            }
        }
    }

    public synchronized void removeAllObserversInterestedIn(int interest) {
        if (m_observableHandler != null) {
            m_observableHandler.removeAllObserversInterestedIn(interest);
            if (m_observableHandler.getSize() == 0) {
                m_observableHandler = null;
            }
        }
    }

    public synchronized void removeAllObservers() {
        if (m_observableHandler != null) {
            m_observableHandler.removeAllObservers();
            m_observableHandler = null;
        }
    }

    public synchronized void notifyObservers(int interest, Object source) {
        if (m_observableHandler != null) {
            // The handler is called while this object's monitor is held. Observer callbacks
            // therefore run under that lock, including when the change comes from addSource,
            // removeSourceAt or updateSources.
            m_observableHandler.notifyObservers(interest, source);
        }
    }

    public synchronized void notifyObservers(int interest) {
        notifyObservers(interest, this);
    }

    // Utility function
    private static String vectorAsString(Vector v) {
        // Puts "\n" between elements and none after the last. An empty vector gives "", and an
        // element that is not a String throws ClassCastException.
        String result = new String();
        Enumeration items = v.elements();
        while (items.hasMoreElements()) {
            result += (String) items.nextElement();
            if (items.hasMoreElements())
                result += "\n";
        }
        return result;
    }

    private String m_mapName;
    private String m_serverName;
    private String m_mapDirectory;
    /**
     * Index into DISCLOSURE_ORDERS.
     */
    private int m_disclosureOrdering;
    private int m_baseDocumentCount;
    /**
     * Index into SUMMARIZER_VALUES.
     */
    private int m_summarizer;
    private int m_summarySize;
    /**
     * Index into SUMMARY_UNIT_VALUES.
     */
    private int m_summaryUnits;
    private boolean m_processNow;
    private boolean m_useSchedule;
    private ScheduleEvent m_incrementalProcessingSchedule;
    private ScheduleEvent m_fullProcessingSchedule;
    private int m_processingHints;
    /**
     * Initialized here and again in clear. It holds SourceSetupData objects whose parent is this
     * map.
     */
    private Vector m_sourceList = new Vector();
    private Vector m_stopWords;
    private boolean m_excludeNumericTerms;
    private boolean m_excludeAlphanumericTerms;
    private boolean m_excludeGeneticSequences;
    // two arrays corresponding to index for punctuation character and punctuation action.
    private char[] m_punctuationCharacters;
    /**
     * Must have the same length as m_punctuationCharacters, and each entry indexes
     * PUNCTUATION_OPTIONS.
     */
    private int[] m_punctuationActions;
    /**
     * Both percents hold AUTO_FREQ_PERCENT (-1) until they are set or decoded from a
     * COMM_PROTOCOL_9_0 stream.
     */
    private int m_lowerFreqPercent;
    private int m_upperFreqPercent;
}
