/*
 * Connection contract: connect to a host and port, disconnect, report state, create output
 * streams, and set the communication version and encoding those streams use.
 */
package com.selririx.themeapi.communication;

import com.selririx.themeapi.data.DataOutputStream;

import java.io.IOException;

interface AbstractConnection 
{
    public void connect(String hostname, int port) throws IOException;

    public void disconnect();

    public boolean isConnected();

    public DataOutputStream createDataOutputStream();

    public void setCommVersion(int commVer);
    
    public void setEncoding(String encoding);
} //End Abstract Connection
