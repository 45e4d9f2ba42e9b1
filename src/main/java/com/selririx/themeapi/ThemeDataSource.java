package com.selririx.themeapi;

import java.util.Iterator;
import java.util.List;

/**
 *  Represents a data source on a map.
 */
public interface ThemeDataSource {
    /**
     * The kind of source harvested. It is fixed per source, because the interface offers a getter
     * but no setter.
     */
    enum SourceType {
        WWW_SOURCE, FTP_SOURCE, FILE_SOURCE, EMAIL_SOURCE, ODBC_SOURCE, XML_SOURCE
    }

    /**
     *  Returns ThemeFilter object for this data source.
     */
    ThemeFilter getFilter();

    /**
     *  Returns harvest depth used for this data source.
     */
    int getHarvestDepth();

    /**
     *  Sets harvest depth used for this data source.
     */
    void setHarvestDepth(int depth);

    /**
     *  Returns the list of stop-words used for this data source.
     */
    List<String> getStopWords();

    /**
     *  Sets the list of stop-words used for this data source.
     */
    void setStopWords(List<String> words);

    /**
     *  Gets name for this data source.
     */
    String getName();

    /**
     *  Returns value of harvest URL for this data source.
     */
    String getHarvestUrl();

    /**
     *  Sets value of harvest URL for this data source.
     */
    void setHarvestUrl(String harvestUrl);

    /**
     *  Returns SourceType value for this data source.
     */
    SourceType getSourceType();

    /**
     *  Get document separator pattern for this data source.
     */
    String getDocSeparator();

    /**
     *  Sets document separator pattern for this data source.
     */
    void setDocSeparator(String docSep);

    /**
     *  Returns list of file extensions for this data source.
     */
    List<String> getExtensions();

    /**
     *  Sets list of file extensions for this data source.
     */
    void setExtensions(List<String> extensions);

    /**
     *  Returns list of include-words for this data source.
     */
    List<String> getIncludeWords();

    /**
     *  Sets list of include-words for this data source.
     */
    void setIncludeWords(List<String> words);

    /**
     *  Returns list of exlude-words for this data source.
     */
    List<String> getExludeWords();

    /**
     *  Sets list of exlude-words for this data source.
     */
    void setExludeWords(List<String> words);

    /**
     *  Returns minimum word count for this data source.
     */
    int getMinimumWords();

    /**
     *  Sets minimum word count for this data source.
     */
    void setMinimumWords(int limit);

    /**
     *  Returns maximum word count for this data source.
     */
    int getMaximumWords();

    /**
     *  Sets maximum word count for this data source.
     */
    void setMaximumWords(int limit);

    /**
     *  Returns minimum distinct-word count for this data source.
     */
    int getMinimumTerms();

    /**
     *  Sets minimum distinct-word count for this data source.
     */
    void setMinimumTerms(int limit);

    /**
     *  Returns maximum distinct-word count for this data source.
     */
    int getMaximumTerms();

    /**
     *  Sets maximum distinct-word count for this data source.
     */
    void setMaximumTerms(int limit);

    /**
     *  Returns unique-word ratio for this data source.
     */
    int getUniqueWordRatio();

    /**
     *  Sets unique-word ratio for this data source.
     */
    void setUniqueWordRatio(int limit);

    /**
     *  Returns word-to-link ratio for this data source.
     */
    int getWordToLinkRatio();

    /**
     *  Sets word-to-link ratio for this data source.
     */
    void setWordToLinkRatio(int limit);

    /**
     *  Creates a new ThemeDocSet for this data source.
     */
    ThemeDocSet newDocSet(String type);

    /**
     *  Returns iterator over the collection of ThemeDocSet objects.
     */
    Iterator<ThemeDocSet> docSetIterator();

}
