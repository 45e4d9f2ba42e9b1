/*
 * Accepts each connection on its own daemon thread, reads one frame at a time, and dispatches it
 * by message type while holding the server's lock, so all sessions share the map store one request
 * at a time. A Session remembers the logged-on user and the last map opened or whose setup was
 * read; setup saves, document requests and publishing act on that map. Frame lets setup and map
 * data be encoded and decoded in memory. Documents are sent at most 50 per frame, and the last
 * frame also lists the requested ids that were out of range.
 */
package com.selririx.stubs;

import com.selririx.themeapi.communication.Server;
import com.selririx.themeapi.data.DataInputOutput;
import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MapData;
import com.selririx.themeapi.data.MapSetupData;
import com.selririx.themeapi.data.PublisherMap;
import com.selririx.themeapi.data.SourceSetupData;
import com.selririx.themeapi.data.User;
import com.selririx.themeapi.messages.ConfirmationResponseMessage;
import com.selririx.themeapi.messages.CreateMapMessage;
import com.selririx.themeapi.messages.ErrorMessage;
import com.selririx.themeapi.messages.HandshakeMessage;
import com.selririx.themeapi.messages.MapAccessibleResponseMessage;
import com.selririx.themeapi.messages.MapServiceResponseMessage;
import com.selririx.themeapi.messages.Message;
import com.selririx.themeapi.messages.ProcessMapMessage;
import com.selririx.themeapi.messages.RemoveMapMessage;
import com.selririx.themeapi.messages.RequestDocumentDataMessage;
import com.selririx.themeapi.messages.RequestMapInfoMessage;
import com.selririx.themeapi.messages.RequestMapSetupDataMessage;
import com.selririx.themeapi.messages.ResetMapStateMessage;
import com.selririx.themeapi.messages.SaveMapEntryMessage;
import com.selririx.themeapi.messages.UpdateDirEntryPropertiesMessage;
import com.selririx.themeapi.messages.UpdateRefCountRequestMessage;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * STAND-IN for the map server's binary socket service (the directory service and the map service),
 * for the tests and the README's example; it is not the real map server.
 *
 * It speaks the frames of communication.Connection on one loopback port and keeps its state in
 * memory: the users and passwords it is given, and the maps with their setup, state, status,
 * reference count, properties and documents. Processing does only the plain part of the real work:
 * it collects the map's documents from its setup (each WWW source's site list, each XML source's
 * doc ids); nothing is harvested, analysed or drawn. The map service is served on the same port.
 *
 * Start: SocketMapServer PORT USER=PASSWORD [USER=PASSWORD ...]
 */
public class SocketMapServer implements Runnable {

	private static final String PROTOCOL = "publisher service 9.0";
	private static final String MAP_NOT_FOUND = "Unable to access specified database.";
	private static final int COMM_VERSION = Server.COMM_PROTOCOL_9_0;
	private static final int DOCS_PER_FRAME = 50;

	/** A map as this stand-in keeps it. */
	private static class StoredMap {
		String name;
		String path;
		String fullPath;
		boolean published;
		byte state = PublisherMap.CREATED;
		String status = "";
		Date created = new Date();
		Date modified = new Date();
		int refCount;
		String properties = "";
		String owner;
		MapSetupData setup;
		List<String> docs = new ArrayList<String>();
	}

	private final ServerSocket serverSocket;
	private final Map<String, String> users;
	private final Map<String, StoredMap> maps = new LinkedHashMap<String, StoredMap>();
	private int lastMapNumber;

	/**
	 * Listens on the given port of this machine's loopback address (0 picks a free one).
	 * @param users each user's email and password
	 */
	public SocketMapServer(int port, Map<String, String> users) throws IOException {
		this.users = new LinkedHashMap<String, String>(users);
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, "SocketMapServer");
		thread.setDaemon(true);
		thread.start();
	}

	/** Starts on the first free port from 'from' to 'to', which 4910 to 4999 holds for the socket client. */
	public static SocketMapServer onFreePort(int from, int to, Map<String, String> users) throws IOException {
		for (int port = from; ; port++) {
			try {
				return new SocketMapServer(port, users);
			} catch (IOException taken) {
				if (port >= to) {
					throw taken;
				}
			}
		}
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> users = new LinkedHashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			users.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		SocketMapServer server = new SocketMapServer(Integer.parseInt(args[0]), users);
		System.out.println("Socket map server stand-in listening on port " + server.getPort());
		Thread.currentThread().join();
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				Thread thread = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, "SocketMapServer connection");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException closed) {
				return;
			}
		}
	}

	/** The frames of one connection: a length header of 7 bit groups, then the message. */
	private static class Link implements DataInputOutput {
		private final InputStream in;
		private final OutputStream out;

		Link(InputStream in, OutputStream out) {
			this.in = in;
			this.out = out;
		}

		public int writeDataHeaderSize() {
			return 3;
		}

		public void writeData(byte[] buf, int offset, int len) throws IOException {
			int body = offset + 3;
			int length = len - 3;
			int start = body;
			int rest = length;
			do {
				buf[--start] = (byte) ((rest & 0x7f) | (start == body - 1 ? 0 : 0x80));
				rest >>>= 7;
			} while (rest > 0 && start > offset);
			if (rest > 0) {
				throw new IOException("Message too long");
			}
			out.write(buf, start, body - start + length);
			out.flush();
		}

		public int readDataLength() throws IOException {
			int b = read();
			int length = b & 0x7f;
			while ((b & 0x80) != 0) {
				b = read();
				length = (length << 7) | (b & 0x7f);
			}
			return length;
		}

		public void readData(byte[] data, int offset, int length) throws IOException {
			while (length > 0) {
				int n = in.read(data, offset, length);
				if (n < 0) {
					throw new EOFException();
				}
				offset += n;
				length -= n;
			}
		}

		private int read() throws IOException {
			int b = in.read();
			if (b < 0) {
				throw new EOFException();
			}
			return b;
		}
	}

	/** Bytes held in memory, read or written as one frame. */
	public static class Frame implements DataInputOutput {
		public byte[] data;

		public Frame(byte[] data) {
			this.data = data;
		}

		public int writeDataHeaderSize() {
			return 0;
		}

		public void writeData(byte[] buf, int offset, int length) {
			data = Arrays.copyOfRange(buf, offset, offset + length);
		}

		public int readDataLength() {
			return data.length;
		}

		public void readData(byte[] buf, int offset, int length) {
			System.arraycopy(data, 0, buf, offset, length);
		}
	}

	/** What one client connection has told this server. */
	private class Session {
		final Link link;
		String user;
		StoredMap openMap;

		Session(Link link) {
			this.link = link;
		}

		DataOutputStream reply(int type, int uid, boolean complete) {
			DataOutputStream dos = new DataOutputStream(COMM_VERSION, link, null);
			dos.writeUnsignedShort(type);
			dos.writeUnsignedShort(uid);
			dos.writeUnsignedByte(Message.NORMAL_PRIORITY | (complete ? Message.COMPLETE_FLAG : Message.INCOMPLETE_FLAG));
			return dos;
		}

		void send(Message message, int uid) throws IOException {
			message.setUID(uid);
			DataOutputStream dos = new DataOutputStream(COMM_VERSION, link, null);
			message.encode(dos);
			dos.close();
		}

		void confirm(Message request) throws IOException {
			send(new ConfirmationResponseMessage(request), request.getUID());
		}
	}

	private void serve(Socket socket) {
		try {
			Session session = new Session(new Link(socket.getInputStream(), socket.getOutputStream()));
			while (true) {
				DataInputStream dis = new DataInputStream(COMM_VERSION, session.link, null);
				int type = dis.readUnsignedShort();
				synchronized (this) {
					handle(session, type, dis);
				}
			}
		} catch (IOException closed) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void handle(Session session, int type, DataInputStream dis) throws IOException {
		switch (type) {
		case Message.HandshakeMessageID:
			handshake(session, new HandshakeMessage(dis));
			return;
		case Message.RequestMapServiceMessageID:
			session.send(new MapServiceResponseMessage("", getPort()), dis.readUnsignedShort());
			return;
		case Message.RequestAllMapsMessageID: {
			int uid = dis.readUnsignedShort();
			DataOutputStream dos = session.reply(Message.AllMapsResponseMessageID, uid, true);
			dos.writeUnsignedShort(maps.size());
			for (StoredMap map : maps.values()) {
				writePublisherMap(dos, map);
			}
			dos.close();
			return;
		}
		case Message.RequestMapInfoMessageID: {
			RequestMapInfoMessage request = new RequestMapInfoMessage(dis);
			StoredMap map = find(session, request.getMap(), request.getUID());
			if (map == null) {
				return;
			}
			DataOutputStream dos = session.reply(Message.MapInfoResponseMessageID, request.getUID(), true);
			writePublisherMap(dos, map);
			dos.close();
			return;
		}
		case Message.RequestUsersMessageID: {
			DataOutputStream dos = session.reply(Message.UserDataResponseMessageID, dis.readUnsignedShort(), true);
			dos.writeInt(users.size());
			for (String email : users.keySet()) {
				new User(email, null).encode(dos);
			}
			dos.close();
			return;
		}
		case Message.CreateMapMessageID:
			createMap(session, new CreateMapMessage(dis));
			return;
		case Message.RequestMapSetupDataMessageID: {
			RequestMapSetupDataMessage request = new RequestMapSetupDataMessage(dis);
			StoredMap map = maps.get(request.getMap().getPath());
			MapSetupData setup = defaultSetup();
			if (map != null) {
				session.openMap = map;
				setup = map.setup;
			}
			DataOutputStream dos = session.reply(Message.MapSetupDataResponseMessageID, request.getUID(), true);
			dos.write(withScheduleFlag(encode(setup)));
			dos.close();
			return;
		}
		case Message.SetMapSetupDataMessageID:
			saveSetup(session, dis);
			return;
		case Message.OpenMapMessageID: {
			// The client sends PublisherMap.encode: the map data and the process recommendation.
			int uid = dis.readUnsignedShort();
			dis.readUnsignedByte();
			StoredMap map = find(session, new MapData(dis), uid);
			if (map == null) {
				return;
			}
			session.openMap = map;
			DataOutputStream dos = session.reply(Message.OpenMapResponseMessageID, uid, true);
			dos.writeInt(0); // maximum disclosure
			dos.writeInt(map.docs.size());
			dos.writeInt(0); // base documents
			dos.writeInt(0); // base labels
			dos.writeInt(0); // contours
			dos.writeInt(0); // topics
			dos.writeString(""); // content index page
			dos.writeInt(0); // time slices
			dos.writeInt(0); // groups
			dos.writeLong(map.created.getTime() / 1000);
			dos.writeLong(map.modified.getTime() / 1000);
			dos.writeByte((byte) 0); // map type
			dos.close();
			return;
		}
		case Message.RequestDocumentDataMessageID:
			sendDocuments(session, new RequestDocumentDataMessage(dis));
			return;
		case Message.ProcessMapMessageID: {
			ProcessMapMessage request = new ProcessMapMessage(dis);
			StoredMap map = find(session, request.getMap(), request.getUID());
			if (map == null) {
				return;
			}
			process(map);
			session.confirm(request);
			return;
		}
		case Message.PublishMapMessageID:
			publish(session, dis.readUnsignedShort());
			return;
		case Message.RemoveMapMessageID: {
			RemoveMapMessage request = new RemoveMapMessage(dis);
			if (maps.remove(request.getMap().getPath()) == null) {
				session.send(new ErrorMessage(MAP_NOT_FOUND), request.getUID());
			} else {
				session.confirm(request);
			}
			return;
		}
		case Message.ResetMapStateMessageID: {
			ResetMapStateMessage request = new ResetMapStateMessage(dis);
			StoredMap map = find(session, request.getMap(), request.getUID());
			if (map == null) {
				return;
			}
			map.docs.clear();
			map.state = PublisherMap.READY_TO_PROCESS;
			map.status = "";
			map.modified = new Date();
			session.confirm(request);
			return;
		}
		case Message.SaveMapEntryMessageID: {
			SaveMapEntryMessage request = new SaveMapEntryMessage(dis);
			StoredMap map = find(session, request.getSource(), request.getUID());
			if (map == null) {
				return;
			}
			map.name = request.getSource().getName();
			map.modified = new Date();
			session.confirm(request);
			return;
		}
		case Message.UpdateCustomPropertiesMessageID: {
			UpdateDirEntryPropertiesMessage request = new UpdateDirEntryPropertiesMessage(dis);
			StoredMap map = find(session, request.getSource(), request.getUID());
			if (map == null) {
				return;
			}
			map.properties = request.getData();
			session.confirm(request);
			return;
		}
		case Message.UpdateRefCountMessageID: {
			UpdateRefCountRequestMessage request = new UpdateRefCountRequestMessage(dis);
			StoredMap map = find(session, request.getSource(), request.getUID());
			if (map == null) {
				return;
			}
			map.refCount += request.getIncrement();
			session.confirm(request);
			return;
		}
		default:
			session.send(new ErrorMessage("Unsupported message type " + type), dis.readUnsignedShort());
		}
	}

	/** The map the request names, or null after an error reply saying it is not there. */
	private StoredMap find(Session session, MapData data, int uid) throws IOException {
		StoredMap map = maps.get(data.getPath());
		if (map == null) {
			session.send(new ErrorMessage(MAP_NOT_FOUND), uid);
		}
		return map;
	}

	private void handshake(Session session, HandshakeMessage request) throws IOException {
		String password = users.get(request.getUser());
		boolean loggedOn = password != null && password.equals(request.getPassword());
		if (loggedOn) {
			session.user = request.getUser();
		}
		// Flags: compatible, logged on, new maps allowed.
		DataOutputStream dos = session.reply(Message.HandshakeResponseMessageID, request.getUID(), true);
		dos.writeUnsignedByte(1 | (loggedOn ? 2 | 4 : 0));
		dos.writeString(PROTOCOL);
		dos.close();
	}

	private void createMap(Session session, CreateMapMessage request) throws IOException {
		StoredMap map = newMap(request.getMap().getName(), session.user);
		session.send(new MapAccessibleResponseMessage(true, mapData(map)), request.getUID());
	}

	private StoredMap newMap(String name, String owner) {
		StoredMap map = new StoredMap();
		map.name = name;
		map.path = "map" + (++lastMapNumber);
		map.fullPath = "localhost::/maps/" + map.path;
		map.owner = owner;
		map.setup = defaultSetup();
		maps.put(map.path, map);
		return map;
	}

	private void saveSetup(Session session, DataInputStream dis) throws IOException {
		int uid = dis.readUnsignedShort();
		dis.readUnsignedByte();
		int start = dis.getLength() - dis.getBytesAvailable();
		byte[] body = Arrays.copyOfRange(dis.getBuffer(), start, dis.getLength());
		MapSetupData setup = new MapSetupData(new DataInputStream(COMM_VERSION, new Frame(withScheduleFlag(body)), null));
		StoredMap map = session.openMap != null ? session.openMap : maps.get(setup.getMapDirectory());
		if (map == null) {
			session.send(new ErrorMessage(MAP_NOT_FOUND), uid);
			return;
		}
		map.setup = setup;
		if (map.state == PublisherMap.CREATED) {
			map.state = PublisherMap.READY_TO_PROCESS;
		}
		map.modified = new Date();
		DataOutputStream dos = session.reply(Message.ConfirmationResponseMessageID, uid, true);
		dos.close();
	}

	private void process(StoredMap map) {
		map.docs.clear();
		for (Object item : map.setup.getSourceList()) {
			SourceSetupData source = (SourceSetupData) item;
			String type = source.getSourceTypeAsString();
			if (SourceSetupData.WWW_SOURCE.equals(type)) {
				for (Object site : source.getWWWSiteList()) {
					map.docs.add((String) site);
				}
			} else if (SourceSetupData.XML_SOURCE.equals(type)) {
				map.docs.addAll(docIds(source.getDocFieldListSetup()));
			}
		}
		map.modified = new Date();
		if (map.docs.isEmpty()) {
			map.state = PublisherMap.FAILED_PROCESS;
			map.status = ": No documents found";
		} else {
			map.state = PublisherMap.READY;
			map.status = "Processed " + statusDate(map.modified);
		}
	}

	/** A date as the clients read it from a "Processed ..." or "Published ..." status. */
	static String statusDate(Date date) {
		return new SimpleDateFormat("dd MMM yy, hh:mma", Locale.ENGLISH).format(date);
	}

	/** The ids of the doc elements in a source's doc set XML. */
	static List<String> docIds(String docSetXml) {
		List<String> ids = new ArrayList<String>();
		try {
			NodeList docs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader("<setup>" + docSetXml + "</setup>")))
					.getElementsByTagName("doc");
			for (int i = 0; i < docs.getLength(); i++) {
				ids.add(((Element) docs.item(i)).getAttribute("id"));
			}
		} catch (Exception ex) {
			throw new IllegalArgumentException("Bad doc set XML", ex);
		}
		return ids;
	}

	private void publish(Session session, int uid) throws IOException {
		StoredMap source = session.openMap;
		if (source == null || source.state != PublisherMap.READY) {
			session.send(new ErrorMessage("The map is not ready to be published."), uid);
			return;
		}
		StoredMap copy = newMap(source.name, session.user);
		copy.setup = source.setup;
		copy.docs.addAll(source.docs);
		copy.published = true;
		copy.state = PublisherMap.PUBLISHED;
		copy.status = "Published " + statusDate(copy.created);
		session.send(new MapAccessibleResponseMessage(true, mapData(copy)), uid);
	}

	private void sendDocuments(Session session, RequestDocumentDataMessage request) throws IOException {
		int[] ids = request.getIds();
		List<Integer> invalid = new ArrayList<Integer>();
		List<Integer> valid = new ArrayList<Integer>();
		for (int id : ids) {
			if (session.openMap != null && id >= 0 && id < session.openMap.docs.size()) {
				valid.add(id);
			} else {
				invalid.add(id);
			}
		}
		int from = 0;
		do {
			int to = Math.min(from + DOCS_PER_FRAME, valid.size());
			boolean last = to == valid.size();
			DataOutputStream dos = session.reply(Message.DocumentDataResponseMessageID, request.getUID(), last);
			dos.writeInt(to - from);
			for (int id : valid.subList(from, to)) {
				String url = session.openMap.docs.get(id);
				dos.writeInt(id);
				dos.writeShort((short) Math.min(url.length(), Short.MAX_VALUE));
				dos.writeString(url);
			}
			dos.writeInt(last ? invalid.size() : 0);
			if (last) {
				for (int id : invalid) {
					dos.writeInt(id);
				}
			}
			dos.close();
			from = to;
		} while (from < valid.size());
	}

	private static MapSetupData defaultSetup() {
		MapSetupData setup = new MapSetupData();
		char[] chars = "\"()-.,;:!?".toCharArray();
		int[] actions = new int[chars.length];
		Arrays.fill(actions, MapSetupData.PUNCTUATION_OPTIONS.indexOf(MapSetupData.PUNCTUATION_NO_CHANGE));
		setup.setPunctuationCharacters(chars);
		setup.setPunctuationActions(actions);
		return setup;
	}

	/** The setup as MapSetupData.encode writes it. */
	private static byte[] encode(MapSetupData setup) throws IOException {
		Frame frame = new Frame(null);
		DataOutputStream dos = new DataOutputStream(COMM_VERSION, frame, null);
		setup.encode(dos);
		dos.close();
		return frame.data;
	}

	/**
	 * MapSetupData.encode writes no "has schedule" byte after the use-schedule byte, while
	 * MapSetupData.decode reads one; this puts it in, so encoded setup data can be decoded.
	 */
	private static byte[] withScheduleFlag(byte[] encoded) throws IOException {
		DataInputStream dis = new DataInputStream(COMM_VERSION, new Frame(encoded), null);
		dis.readString(); // map name
		dis.readString(); // server name
		dis.readString(); // directory
		for (int i = 0; i < 5; i++) {
			dis.readInt(); // ordering, base count, summarizer, summary size and units
		}
		dis.readByte(); // process now
		dis.readByte(); // use schedule
		int at = encoded.length - dis.getBytesAvailable();
		byte[] result = new byte[encoded.length + 1];
		System.arraycopy(encoded, 0, result, 0, at);
		result[at] = 1;
		System.arraycopy(encoded, at, result, at + 1, encoded.length - at);
		return result;
	}

	private static void writeMapData(DataOutputStream dos, StoredMap map) {
		dos.writeString(map.name);
		dos.writeString(map.path);
		dos.writeString(map.fullPath);
	}

	/** The map's name, path and full path as a MapData, read back from its record since MapData sets no full path. */
	private static MapData mapData(StoredMap map) throws IOException {
		Frame frame = new Frame(null);
		DataOutputStream dos = new DataOutputStream(COMM_VERSION, frame, null);
		writeMapData(dos, map);
		dos.close();
		return new MapData(new DataInputStream(COMM_VERSION, frame, null));
	}

	/** The full record that PublisherMap(DataInputStream) reads. */
	private static void writePublisherMap(DataOutputStream dos, StoredMap map) {
		writeMapData(dos, map);
		dos.writeByte(map.published ? PublisherMap.PUBLISHED_MASK : 0);
		dos.writeByte(PublisherMap.PROCESS_AUTO);
		dos.writeInt(map.docs.size());
		dos.writeLong(0L); // map size
		// PublisherMap reads the status as "step,info,text,info,info".
		dos.writeString("0,," + map.status + ",,");
		dos.writeByte(map.state);
		dos.writeLong(map.created.getTime() / 1000);
		dos.writeLong(map.modified.getTime() / 1000);
		dos.writeInt(map.refCount);
		dos.writeString(map.properties);
		dos.writeString(map.owner != null ? map.owner : "");
	}
}
