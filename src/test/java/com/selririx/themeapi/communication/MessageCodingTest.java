/*
 * Logs a message once as outgoing with its encoded bytes and once as incoming, reads both records
 * back with MessageWrapper, and checks direction, UID, type and that re-encoding gives identical
 * bytes; also checks that a raw reply with only a type is rejected.
 */
package com.selririx.themeapi.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MalformedDataException;
import com.selririx.themeapi.messages.ErrorMessage;
import com.selririx.themeapi.messages.Message;
import com.selririx.themeapi.messages.RawResponseMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The message log that Server writes when LOG_MESSAGES is set, read back by MessageWrapper, and
 * the tunnel's reader of raw replies.
 */
public class MessageCodingTest {

	/**
	 * Copies only the first getLength bytes of the backing buffer, so two encodings compare by
	 * content alone.
	 */
	private static byte[] bytes(DataOutputStream dos) {
		return Arrays.copyOf(dos.getBuffer(), dos.getLength());
	}

	@Test
	public void loggedMessagesAreReadBackAndReplayed() throws Exception {
		Message message = new ErrorMessage("no such map");
		// UID 7 is set before encoding so the incoming record can later be checked for it.
		message.setUID(7);
		DataOutputStream sent = new Connection().createDataOutputStream();
		message.encode(sent);
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream(log);
		MessageWrapper.logOutgoingMessage(stream, message, sent);
		// The incoming record gets no stream, so the log holds two records, outgoing then
		// incoming, read back in that order.
		MessageWrapper.logIncomingMessage(stream, message, null);
		stream.flush();

		// Both wrappers read one shared stream: the first consumes the outgoing record and leaves
		// the incoming one for the second.
		BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(log.toByteArray()));
		MessageWrapper outgoing = new MessageWrapper(in);
		MessageWrapper incoming = new MessageWrapper(in);
		assertTrue(outgoing.isOutgoing());
		assertTrue(outgoing.isComplete());
		DataOutputStream replayed = new Connection().createDataOutputStream();
		outgoing.getMessage().encode(replayed);
		assertArrayEquals(bytes(sent), bytes(replayed));
		assertTrue(incoming.isIncoming());
		assertEquals(7, incoming.getUID());
		assertEquals(Message.ErrorMessageID, incoming.getType());

		// A copy runs the other way: an incoming copy keeps the message, an outgoing one the flag.
		MessageWrapper copy = new MessageWrapper(outgoing);
		assertTrue(copy.isIncoming());
		assertSame(outgoing.getMessage(), copy.getMessage());
		copy = new MessageWrapper(incoming);
		assertTrue(copy.isOutgoing());
		assertTrue(copy.isComplete());
	}

	@Test
	public void aTruncatedRawReplyIsMalformed() throws Exception {
		// A zero byte then the error type id, with nothing after; the constructor is expected to
		// throw MalformedDataException instead of building a reply.
		byte[] typeOnly = { 0, (byte) Message.ErrorMessageID };
		try {
			new RawResponseMessage(new DataInputStream(typeOnly, 0, typeOnly.length));
			fail();
		} catch (MalformedDataException expected) {
		}
	}
}
