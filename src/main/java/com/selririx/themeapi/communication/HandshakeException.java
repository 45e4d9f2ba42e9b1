/*
 * An IOException that also carries the protocol string it was raised for, which getProtocol
 * returns.
 */
package com.selririx.themeapi.communication;

import java.io.IOException;

public class HandshakeException extends IOException  
{
    public HandshakeException(String protocol, String s) {
        super(s);
        m_protocol = protocol;
    }
    public String getProtocol() {
        return m_protocol;
    }
    private String m_protocol;
} //End HandshakeException class
