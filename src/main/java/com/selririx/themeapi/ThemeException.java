package com.selririx.themeapi;

/**
 *  Represents an error condition in ThemeAPI library.
 */
public class ThemeException extends RuntimeException {

    /**
     * Unchecked, so callers are not forced to catch it. The Throwable form keeps the underlying
     * cause.
     */
    public ThemeException() {
        super();
    }

    public ThemeException(String msg) {
        super(msg);
    }

    public ThemeException(Throwable ex) {
        super(ex);
    }

}
