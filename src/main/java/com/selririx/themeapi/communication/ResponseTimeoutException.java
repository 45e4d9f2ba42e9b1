package com.selririx.themeapi.communication;

/**
* <CODE>ResponseTimeoutException</CODE> is thrown when a response
* is expected but is not received before the request times out on
* a reply wait.
*/

public class ResponseTimeoutException extends Exception {

    /**
    * Creates a <CODE>ResponseTimeoutException</CODE> with no
    * specific message attached.
    */
    public ResponseTimeoutException() {}
    
    /**
    * Creates a <CODE>ResponseTimeoutException</CODE> with a
    * specific message attached.
    */
    public ResponseTimeoutException(String s) {
        super(s);
    }

    /**
     * Creates a <CODE>ResponseTimeoutException</CODE> with the
     * given cause.
     */
    public ResponseTimeoutException(Throwable ex) {
        super(ex);
    }
    
} // End class ResponseTimeoutException
