/*
 * Declares tunnel operations: connect, send and disconnect each take an options map and an
 * appletIn output stream, and may throw IOException.
 */
package com.selririx.themeapi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 *  Represents a tunneling API for WebApplet connections.
 */
public interface ThemeTunnel {

    void destroy();

    void connect(Map options, OutputStream appletIn, String host, String username, String password) throws IOException;

    void disconnect(Map options, OutputStream appletIn) throws IOException;

    void send(Map options, int appletBytes, InputStream appletOut, OutputStream appletIn) throws IOException;

}
