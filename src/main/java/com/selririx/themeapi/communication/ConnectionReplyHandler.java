/*
 * Callbacks for each received message stream and for a lost connection.
 */
package com.selririx.themeapi.communication;

import com.selririx.themeapi.data.DataInputStream;

public interface ConnectionReplyHandler {
    public void handleReply(DataInputStream dis);

    public void handleDisconnect();
}
