package com.selririx.themeapi;

/**
 *  Represents an individual field (option) of a document.
 */
public interface ThemeField {
    /**
     * Field value type. Only text and date are supported.
     */
    enum Type {
        TEXT_TYPE, DATE_TYPE
    }

    /**
     *  Gets the unique identifier for this field.
     */
    String getId();

    /**
     *  Sets the unique identifier for this field.
     */
    void setId(String id);

    /**
     *  Gets the display name for this field.
     */
    String getDisplayName();

    /**
     *  Sets the display name for this field.
     */
    void setDisplayName(String value);

    /**
     *  Returns value of the Type property for this field.
     */
    Type getType();

    /**
     *  Sets value of the Type property for this field.
     */
    void setType(Type value);

    /**
     *  Returns value of the RequestLimit property for this field.
     */
    int getRequestLimit();

    /**
     *  Sets value of the RequestLimit property for this field.
     */
    void setRequestLimit(int limit);

    /**
     *  Returns whether the field is Cacheable.
     */
    boolean isCacheable();

    /**
     *  Sets whether the field is Cacheable.
     */
    void setCacheable(boolean value);

    /**
     *  Returns whether the field is Analyzable.
     */
    boolean isAnalyzable();

    /**
     *  Sets whether the field is Analyzable.
     */
    void setAnalyzable(boolean value);

    /**
     *  Returns whether the field is Summarizable.
     */
    boolean isSummarizable();

    /**
     *  Sets whether the field is Summarizable.
     */
    void setSummarizable(boolean value);

    /**
     *  Returns whether the field is Identity.
     */
    boolean isIdentity();

    /**
     *  Sets whether the field is Identity.
     */
    void setIdentity(boolean value);

    /**
     *  Returns whether the field is Large.
     */
    boolean isLarge();

    /**
     *  Sets whether the field is Large.
     */
    void setLarge(boolean value);
}
