package com.selririx.themeapi;

/**
 *  Represents a processed document on a map.
 */
public interface ThemeDoc {
    /**
     *  Gets document's id.
     */
    String getId();
}
