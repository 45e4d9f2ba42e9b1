/*
 * Writes sent and received messages to a PrintStream as plain-text records and reads such records
 * back. A record is a series of "Label: value" lines for Name, Direction, UID, Type, Priority and
 * Complete, and ends with a blank line. Outgoing records also get a Message line with the encoded
 * bytes in lowercase hex. The stream constructor parses one record per call in that same order
 * and, for outgoing records, rebuilds the body as a MessageRaw. Messages with a UID of 1 or less
 * are never logged.
 */
package com.selririx.themeapi.communication;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.messages.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageWrapper implements Serializable
{
    public static void logOutgoingMessage(PrintStream stream, Message message, DataOutputStream dos) throws IOException {
        // Uses the same UID cutoff as logIncomingMessage, so low-numbered messages never reach the
        // log.
        if (message.getUID() <= 1)
            return;
        synchronized (stream) {
            String name = message.getClass().getName();
            name = name.substring(name.lastIndexOf('.') + 1);
            stream.print("Name: " + name + "\n");
            stream.print("Direction: Outgoing\n");
            logRootMessage(stream, message);
            stream.print("Message: ");
            // Only bytes from index 8 up to getLength() are dumped, so neither the hex text nor
            // the MessageRaw body parsed from it contains the first 8 bytes of the buffer.
            byte[] ba = dos.getBuffer();
            final int offset = 8;
            int length = dos.getLength() - offset;
            for (int i = 0; i < length; ++i) {
                // Converts a nibble to a hex digit: '0' plus the value, and for 10 to 15 a further
                // 'a' - '9' - 1 = 39 to skip the characters between '9' and 'a'. Byte 0x3F gives
                // '3', then 15 + 48 = 63, which is over '9' (57), plus 39 gives 102, 'f'. The &
                // 0x0f drops the sign bits that >> copies in for negative bytes.
                int ch = ((ba[offset + i] >> 4) & 0x0f) + '0';
                if (ch > '9')
                    ch += 'a' - '9' - 1;
                stream.write(ch);
                ch = (ba[offset + i] & 0x0f) + '0';
                if (ch > '9')
                    ch += 'a' - '9' - 1;
                stream.write(ch);
            }
            stream.print("\n\n");
        }
    }
    
    public static void logIncomingMessage(PrintStream stream, Message message, DataInputStream dis) throws IOException {
        if (message.getUID() <= 1)
            return;
        synchronized (stream) {
            String name = message.getClass().getName();
            name = name.substring(name.lastIndexOf('.') + 1);
            stream.print("Name: " + name + "\n");
            stream.print("Direction: Incoming\n");
            logRootMessage(stream, message);
            stream.print("\n");
        }
    }
    
    /**
     * Writes the fields in the order the stream constructor parses them; Complete prints as true
     * or false.
     */
    private static void logRootMessage(PrintStream stream, Message message) {
        stream.print("UID: " + message.getUID() + "\n");
        stream.print("Type: " + message.getType() + "\n");
        stream.print("Priority: " + message.getPriority() + "\n");
        stream.print("Complete: " + message.isComplete() + "\n");
    }
    
    public MessageWrapper(BufferedInputStream stream) throws IOException, ClassNotFoundException {
        int ch;
        // Skips whitespace and blank lines between records. The first other character is consumed,
        // which does no harm since it belongs to the Name label that SkipFieldName discards.
        for (;;) {
            switch (ch = stream.read()) {
            case -1:
                throw new IOException("End of file");
            case ' ':
            case '\t':
            case '\n':
                continue;
            }
            break;
        }
        m_name = ParseString(stream);
        // Only the value's first letter counts: 'I' sets incoming and 'O' sets outgoing. Any other
        // letter is logged and leaves m_direction at false, which reads as outgoing, and an empty
        // value makes charAt(0) throw StringIndexOutOfBoundsException.
        switch (ParseString(stream).charAt(0)) {
        case 'I':
            m_direction = INCOMING;
            break;
        case 'O':
            m_direction = OUTGOING;
            break;
        default:
            log.error("Bad formatted message direction");
            break;
        }
        // Fields are read in a fixed order and must appear in the same order as the log writes
        // them; the log writes no single flag.
        m_uid = ParseInt(stream);
        m_type = ParseInt(stream);
        m_priority = ParseInt(stream);
        m_complete = ParseBoolean(stream);
        // Only outgoing records carry a body; for incoming ones m_message stays null and
        // getMessage returns null.
        if (isOutgoing()) {
            SkipFieldName(stream);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // hex encoded message body, ended by an empty line or end of file
            label:
            for (ch = stream.read();; ) {
                switch (ch) {
                case -1:
                case '\n':
                    break label;
                default:
                    int ch2;
                    // Reverses the logOutgoingMessage encoding: subtracting '0', and 39 more for
                    // letters, maps '0'-'9' to 0-9 and 'a'-'f' to 10-15, so letters must be
                    // lowercase.
                    ch -= '0';
                    if (ch > 9)
                        ch -= 'a' - '9' - 1;
                    ch2 = stream.read() - '0';
                    if (ch2 > 9)
                        ch2 -= 'a' - '9' - 1;
                    baos.write((ch << 4) | ch2);
                    // End of input ends the body. After a newline one more character is read: a
                    // second newline ends the body at the outer switch, and anything else goes on
                    // decoding. So "3f0a\n\n" gives bytes 0x3F and 0x0A and consumes both
                    // newlines.
                    ch = stream.read();
                    switch (ch) {
                    case -1:
                        break label;
                    case '\n':
                        ch = stream.read();
                        // fall through
                    default:
                        continue;
                    }
                }
            }
            m_message = new MessageRaw(
                m_uid,
                m_type,
                m_priority,
                m_single,
                m_complete,
                baos.toByteArray()
            );
        }
    }
    
    public MessageWrapper(MessageWrapper mw) {
        m_direction = mw.isOutgoing();
        m_uid = mw.getUID();
        m_type = mw.getType();
        m_name = mw.getName();
        if (isIncoming()) {
            m_message = mw.getMessage();
        } else {
            m_complete = mw.isComplete();
        }
    }
    
    public boolean isOutgoing() {
        return !m_direction;
    }
    
    public boolean isIncoming() {
        return m_direction;
    }
    
    public Message getMessage() {
        return m_message;
    }
    
    public int getUID() {
        return m_uid;
    }
    
    public int getType() {
        return m_type;
    }
    
    public String getName() {
        return m_name;
    }

    public boolean isComplete() {
    	return m_complete;
    }

    public String toString() {
        if (isOutgoing()) {
            return "Out Msg: " + getName();
        } else {
            return "In Msg: UID: " + getUID() + " msgId: " + getType();
        }
    }
    
    /**
     * Looks at the first character only, the 't' or 'f' of the printed true or false; anything
     * else is logged and gives false. The rest of the line is skipped.
     */
    private boolean ParseBoolean(BufferedInputStream stream) throws IOException {
        SkipFieldName(stream);
        boolean b = false;
        switch (stream.read()) {
        case 't':
            b = true;
            break;
        case 'f':
            b = false;
            break;
        default:
            log.error("Bad formatted message boolean");
            break;
        }
        SkipLine(stream);
        return b;
    }
    
    /**
     * Builds the value digit by digit, so "42" gives 4 then 42, and stops at the first non-digit,
     * so "-3" yields 0. Values past int range wrap silently. The rest of the line is skipped
     * unless the stop character ended it.
     */
    private int ParseInt(BufferedInputStream stream) throws IOException {
        SkipFieldName(stream);
        int i = 0;
        int ch;
        while ((ch = stream.read()) >= '0' && ch <= '9') {
            i = i * 10 + (ch - '0');
        }
        switch (ch) {
        case -1:
        case '\n':
            break;
        default:
            SkipLine(stream);
            break;
        }
        return i;
    }
    
    private String ParseString(BufferedInputStream stream) throws IOException {
        SkipFieldName(stream);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (;;) {
            int ch = stream.read();
            switch (ch) {
            default:
                baos.write(ch);
                continue;
            case -1:
            case '\n':
                break;
            }
            break;
        }
        return baos.toString();
    }
    
    private void SkipFieldName(BufferedInputStream stream) throws IOException {
        for (;;) {
            switch (stream.read()) {
            case -1:
                return;
            case ':':
                if (stream.read() != ' ') {
                    log.error("Bad formatted message, expected space after colon");
                }
                return;
            }
        }
     }
    
    private void SkipLine(BufferedInputStream stream) throws IOException {
        for (;;) {
            switch (stream.read()) {
            case -1:
            case '\n':
                return;
            }
        }
    }
    
    private static final Log log = LogFactory.getLog(MessageWrapper.class);
    
    private static final boolean INCOMING = true;
    private static final boolean OUTGOING = false;
        
    private String m_name;
    private boolean m_direction;
    private int m_uid;
    private int m_type;
    private int m_priority;
    private boolean m_single;
    private boolean m_complete;
    private Message m_message;
} // End class MessageWrapper
