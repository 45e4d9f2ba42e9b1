package com.selririx.themeapi;

import java.util.List;

/**
 *  Defines a document filter on a map.
 */
public interface ThemeFilter {

    /**
     *  Returns value of the MinWords filter parameter.
     */
    int getMinWords();

    /**
     *  Sets value of the MinWords filter parameter.
     */
    void setMinWords(int value);

    /**
     *  Returns value of the MaxWords filter parameter.
     */
    int getMaxWords();

    /**
     *  Sets value of the MaxWords filter parameter.
     */
    void setMaxWords(int value);

    /**
     *  Returns value of the UniqueWordsRatio filter parameter.
     */
    int getUniqueWordRatio();

    /**
     *  Sets value of the UniqueWordsRatio filter parameter.
     */
    void setUniqueWordRatio(int value);

    /**
     *  Returns value of the IncludedWords filter parameter.
     *
     *  This member is DEPRECATED.
     */
    @Deprecated
    String getIncludedWords();

    /**
     *  Sets value of the IncludedWords filter parameter.
     *
     *  This member is DEPRECATED.
     */
    @Deprecated
    void setIncludedWords(String value);

    /**
     *  Returns value of the ExcludedWords filter parameter.
     *
     *  This member is DEPRECATED.
     */
    @Deprecated
    String getExcludedWords();

    /**
     *  Sets value of the ExcludedWords filter parameter.
     *
     *  This member is DEPRECATED.
     */
    @Deprecated
    void setExcludedWords(String value);

    /**
     *  Returns list of the included words.
     */
    List<String> getIncludedWordList();

    /**
     *  Sets list of the included words.
     */
    void setIncludedWordList(List<String> value);

    /**
     *  Returns list of the excluded words.
     */
    List<String> getExcludedWordList();

    /**
     *  Sets list of the excluded words.
     */
    void setExcludedWordList(List<String> value);
}
