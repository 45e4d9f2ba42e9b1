package com.selririx.themeapi;

import java.util.Iterator;

/**
 *  Represents a set of documents of one type on a map.
 */
public interface ThemeDocSet {

    /**
     * Format of the response fetched from the docId URL. The docId XPath is used only with XML.
     */
    enum FetchFormat {
        TEXT, XML
    }

    /**
     *  Gets document set type value.
     */
    String getType();

    /**
     *  Sets document set type value.
     */
    void setType(String val);

    /**
     *  Returns iterator over the collection of document Ids.
     */
    Iterator<String> docIdIterator();

    /**
     *  Adds a new document id into collection for this document set.
     */
    void addDocId(String docId);

    /**
     *  Sets URL to be used for fetching docId values for this document set.
     */
    void setDocIdFetchUrl(String url);

    /**
     *  Sets document format to be used for fetching docId values for this document set.
     */
    void setDocIdFetchFormat(FetchFormat format);

    /**
     *  Sets xPath string to be used for parsing docId values for this document set (for XML format).
     */
    void setDocIdXPath(String xPath);

    /**
     *  Returns iterator over the collection of document fields.
     */
    Iterator<ThemeField> fieldIterator();

    /**
     *  Creates a new field in this document set with given name.
     */
    ThemeField newField(String name);
}
