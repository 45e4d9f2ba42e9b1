/*
 * Receives a Message through its single callback, handleMessage.
 */
package com.selririx.themeapi.communication;

import com.selririx.themeapi.messages.Message;

public
interface MessageHandler {
    public void handleMessage(Message message);
}
