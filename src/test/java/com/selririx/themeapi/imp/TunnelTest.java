/*
 * Drives the theme tunnel the way an applet would: connect gets a handle from an "OK <handle>"
 * reply, send relays framed messages and returns the server's replies, and disconnect ends the
 * handle. frame builds the bytes a client sends, and replies splits the tunnel's mixed text and
 * binary output back into messages. connect must run first, because the one parameter map it
 * returns carries the host, port and handle into every later send and disconnect. The server side
 * is the inherited stub and server fields.
 */
package com.selririx.themeapi.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.ThemeFactory;
import com.selririx.themeapi.ThemeTunnel;
import com.selririx.themeapi.communication.MessageFactory;
import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.messages.AllMapsResponseMessage;
import com.selririx.themeapi.messages.HandshakeMessage;
import com.selririx.themeapi.messages.HandshakeResponseMessage;
import com.selririx.themeapi.messages.Message;
import com.selririx.themeapi.messages.RequestAllMapsMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The tunnel relays an applet's raw frames to the socket stand-in and hands back its replies.
 */
public class TunnelTest extends SocketStubSupport {

	private final ThemeTunnel tunnel = ThemeFactory.newInstance().getTunnel();

	/** The frame the client's Connection writes: a length header, then the encoded message. */
	static byte[] frame(Message message) throws Exception {
		// The body is encoded on its own first, so its length is known before the header is
		// written.
		DataOutputStream body = new DataOutputStream(64);
		message.encode(body);
		DataOutputStream frame = new DataOutputStream(64);
		frame.writeVariableLengthSize(body.getLength());
		frame.write(body.getBuffer(), 0, body.getLength());
		// The buffer can be larger than what was written, so only getLength bytes are kept.
		return Arrays.copyOf(frame.getBuffer(), frame.getLength());
	}

	/** Decodes each "MORE" reply of a send's output, which must end with "OK". */
	static List<Message> replies(byte[] output) throws Exception {
		List<Message> messages = new ArrayList<Message>();
		// ISO-8859-1 maps each byte to one char, so an index into text is the same byte offset
		// into output, and the binary bodies can be stepped over by index.
		String text = new String(output, "ISO-8859-1");
		int pos = 0;
		while (text.startsWith("MORE\r\n", pos)) {
			// Steps over the six chars of "MORE\r\n".
			pos += 6;
			DataInputStream header = new DataInputStream(output, pos, output.length - pos);
			int length = header.readVariableLengthSize();
			// Moves past the size header by the bytes it used, measured as how far the header
			// stream has advanced.
			pos += header.getLength() - header.getBytesAvailable();
			DataInputStream dis = new DataInputStream(output, pos, length);
			// The first unsigned short of each body is the message type, which picks the decoder.
			messages.add(new MessageFactory().createMessage(dis.readUnsignedShort(), "publisher service 9.0", dis));
			pos += length;
		}
		// Whatever follows the last reply must be exactly OK, so stray or truncated bytes fail the
		// test.
		assertEquals("OK", text.substring(pos));
		return messages;
	}

	Map<String, String> connect() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("theme_server_host", "localhost");
		params.put("theme_server_port", String.valueOf(stub.getPort()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		tunnel.connect(params, out, null, "ann@example.com", "secret");
		assertTrue(out.toString(), out.toString().startsWith("OK "));
		// The handle is the text after "OK ", and later send and disconnect calls find the
		// connection by it.
		params.put("handle", out.toString().substring(3));
		return params;
	}

	List<Message> send(Map<String, String> params, byte[] data, int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// size is the declared input size: the refusal test shows that a value not matching the
		// data's length is an error, while the second send below shows that 0 is accepted.
		tunnel.send(params, size, new ByteArrayInputStream(data), out);
		return replies(out.toByteArray());
	}

	@Test
	public void relaysHandshakeAndRequestsUntilDisconnected() throws Exception {
		server.createMap("Tunnelled");
		Map<String, String> params = connect();
		byte[] handshake = frame(new HandshakeMessage("applet", "", "?", "publisher service 9.0", true));
		// The handshake gets a single reply, read as the first element.
		HandshakeResponseMessage accepted = (HandshakeResponseMessage) send(params, handshake, handshake.length).get(0);
		assertTrue(accepted.isCompatible() && accepted.isLoggedOn());

		// A declared size of 0 is accepted even though the frame is not empty.
		List<Message> replies = send(params, frame(new RequestAllMapsMessage()), 0);
		assertEquals(1, replies.size());
		assertEquals("Tunnelled", ((AllMapsResponseMessage) replies.get(0)).getMaps()[0].getMap().getName());
		// An empty send relays nothing and returns no replies, yet its output still ends with OK.
		assertEquals(0, send(params, new byte[0], 0).size());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		tunnel.disconnect(params, out);
		assertEquals("OK", out.toString());
		// A second disconnect of the same handle must fail, which shows that the first one removed
		// the connection.
		try {
			tunnel.disconnect(params, new ByteArrayOutputStream());
			fail();
		} catch (ThemeException expected) {
			assertTrue(expected.getMessage().contains("Connection not found"));
		}
	}

	@Test
	public void refusesABadHandleAndAWrongSize() throws Exception {
		Map<String, String> params = connect();
		byte[] request = frame(new RequestAllMapsMessage());
		try {
			// A declared size one byte larger than the data must be refused.
			send(params, request, request.length + 1);
			fail();
		} catch (ThemeException expected) {
			assertTrue(expected.getMessage().contains("does not match the declared input size"));
		}
		// An unknown handle must be refused even when the size is correct.
		params.put("handle", "no-such-handle");
		try {
			send(params, request, request.length);
			fail();
		} catch (ThemeException expected) {
			assertTrue(expected.getMessage().contains("Connection not found"));
		}
	}
}
