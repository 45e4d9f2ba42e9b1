package com.selririx.themeapi.communication;

import com.selririx.themeapi.data.DataInputStream;
import com.selririx.themeapi.data.DataOutputStream;
import com.selririx.themeapi.data.MapData;
import com.selririx.themeapi.data.User;
import com.selririx.themeapi.messages.ErrorMessage;
import com.selririx.themeapi.messages.HandshakeMessage;
import com.selririx.themeapi.messages.HandshakeResponseMessage;
import com.selririx.themeapi.messages.MapServiceResponseMessage;
import com.selririx.themeapi.messages.Message;
import com.selririx.themeapi.messages.RawMessage;
import com.selririx.themeapi.messages.RawResponseMessage;
import com.selririx.themeapi.messages.RequestMapServiceMessage;
import com.selririx.themeapi.messages.RequestUsersMessage;
import com.selririx.themeapi.messages.UserDataResponseMessage;
import com.selririx.themeapi.util.Queue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.UnknownHostException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides client communication with the server
 */

public class Server implements ConnectionReplyHandler, Runnable,
		MessageHandler {

	private static final Log log = LogFactory.getLog(Server.class);

	/**
	 * constants
	 */
	public static final int DEFAULT_PORT = 4911;
	/**
	 * Checked at open, send and close; changing it while a connection is open can give close() a
	 * log stream that was never opened.
	 */
	public static boolean LOG_MESSAGES = false;
	private static int SERVER_ID = 0;

	// Communication protocol versions
	public static final int COMM_PROTOCOL_1_0 = 0;
	/**
	 * Each constant is an index into the protocol string arrays below; all three arrays must keep
	 * one entry per version in this order.
	 */
	public static final int COMM_PROTOCOL_2_0 = 1;
	public static final int COMM_PROTOCOL_3_0 = 2;
	public static final int COMM_PROTOCOL_4_0 = 3;
	public static final int COMM_PROTOCOL_5_0 = 4;
	public static final int COMM_PROTOCOL_6_0 = 5;
	public static final int COMM_PROTOCOL_7_0 = 6;
	public static final int COMM_PROTOCOL_8_0 = 7;
	public static final int COMM_PROTOCOL_9_0 = 8;

	private static final String[] READER_PROTOCOL = { "reader service 1.0",
			"reader service 2.0", "reader service 3.0", "reader service 4.0",
			"reader service 5.0", "reader service 6.0", "reader service 7.0",
			"reader service 8.0", "reader service 9.0" };
	private static final String[] PUBLISHER_PROTOCOL = {
			"publisher service 1.0", "publisher service 2.0",
			"publisher service 3.0", "publisher service 4.0",
			"publisher service 5.0", "publisher service 6.0",
			"publisher service 7.0", "publisher service 8.0",
            "publisher service 9.0" };
	private static final String[] DIRSERVICE_PROTOCOL = {
			"directory service 1.0", "directory service 2.0",
			"directory service 3.0", "directory service 4.0",
			"directory service 5.0", "directory service 6.0",
			"directory service 7.0", "directory service 8.0",
            "directory service 9.0" };

	/**
	 * Creates a disconnected server
	 */
	public Server() {

		log.debug("CONSTRUCTING SERVER");
		m_connection = new Connection(this);

		m_runner = new Thread(this);
		m_runner.start();

	}

	/**
	 * Creates a connected server
	 * 
	 * @param address
	 * @param port
	 * @throws java.io.IOException
	 * @throws java.net.UnknownHostException
	 * @throws java.lang.InterruptedException
	 */
	public Server(String address, int port) throws java.io.IOException,
			java.net.UnknownHostException, java.lang.InterruptedException {
		this();
		log.debug("CONSTRUCTING SERVER");
		open(address, port);
	}

	/**
	 * Gets the server that handles the requested map
	 * 
	 * @param map
	 * @return
	 * @throws java.io.IOException
	 * @throws java.net.UnknownHostException
	 * @throws java.lang.InterruptedException
	 */
	public synchronized Server getMapServer(MapData map)
			throws java.io.IOException, java.net.UnknownHostException,
			java.lang.InterruptedException {
		// Cleared before sending so that the wait loop below blocks until handleMessage stores the
		// reply for this request, for at most 30 one-second waits; an interrupt ends the wait.
		m_mapServiceResponse = null;

		log.debug("sending map service request");
		m_mapServiceUID = send(new RequestMapServiceMessage(map), this);
		for (int waits = 0; m_mapServiceResponse == null && waits < 30; waits++) {
			wait(1000);
		}
		m_mapServiceUID = -1;
		if (m_mapServiceResponse == null) {
			throw new IOException("The server did not respond to the map service request.");
		}
		assert m_mapServiceResponse instanceof MapServiceResponseMessage
				|| m_mapServiceResponse instanceof ErrorMessage;
		if (m_mapServiceResponse instanceof ErrorMessage) {
			throw new IOException(((ErrorMessage) m_mapServiceResponse)
					.getString());
		}

		MapServiceResponseMessage mapServiceResponse = (MapServiceResponseMessage) m_mapServiceResponse;
		log
				.debug("map service response: " + mapServiceResponse.getHost()
						+ ":" + mapServiceResponse.getPort());

		// Construct another client and have it connect to the returned address
		Server mapServer = new Server();
		String hostName = getAddress();
		// An empty host in the reply means the map service runs on the same host as this
		// connection.
		if (mapServiceResponse.getHost().length() > 0) {
			hostName = mapServiceResponse.getHost();
		}
		// The new Server reuses this connection's credentials; it has its own connection and
		// runner thread, which the caller must shut down, and which are shut down here if it
		// cannot be opened.
		try {
			mapServer.open(hostName, mapServiceResponse.getPort(), m_user, m_password);
		} catch (Exception e) {
			mapServer.shutdown();
			throw e;
		}

		return mapServer;
	}

	/**
	 * Before sending a protocol management message to the server, we need to get a valid (non-anon)
	 * user ID. The server will tell us any of those.
	 *
	 * @return a valid (non-anon) user id
	 * @throws java.io.IOException
	 */
	public synchronized String getPrimaryAdminUserID() throws java.io.IOException{
		m_userListResponse = null;

		log.debug("sending map service request");
		m_userListUID = send(new RequestUsersMessage(), this);
		try {
			for (int waits = 0; m_userListResponse == null && waits < 30; waits++) {
				wait(1000);
			}
		} catch (InterruptedException e) {
			throw new java.io.InterruptedIOException();
		}
		m_userListUID = -1;
		if (m_userListResponse == null) {
			throw new IOException("The server did not respond to the user list request.");
		}
		assert m_userListResponse instanceof UserDataResponseMessage
				|| m_userListResponse instanceof ErrorMessage;
		if (m_userListResponse instanceof ErrorMessage) {
			throw new IOException(((ErrorMessage) m_userListResponse)
					.getString());
		}

		UserDataResponseMessage userListResponse = (UserDataResponseMessage) m_userListResponse;
		User[] users=userListResponse.getUsers();
		// An empty list is reported as an IOException rather than returned as null.
		if(users.length>0){
			return users[0].getId();
		}
		throw new IOException("Server user list is empty");
	}

	/**
	 * Shuts down this server
	 */
	public void shutdown() {
		// The connection is closed before the runner is interrupted, so any send still in progress
		// fails against the closed connection.
		close();
		m_runner.interrupt();
	}

	/**
	 * Returns the current server address
	 * 
	 * @return
	 */
	public String getAddress() {
		log.debug("Returning server address: " + m_serverAddress);
		return m_serverAddress;
	}

	/**
	 * Returns the current server port
	 * 
	 * @return
	 */
	public int getPort() {
		log.debug("Returning server port: " + m_serverPort);
		return m_serverPort;
	}

	/**
	 * Returns the current user name
	 * 
	 * @return
	 */
	public String getUserName() {
		log.debug("Returning user name: " + m_user);
		return m_user;
	}

	/**
	 * Returns the password
	 * 
	 * @return
	 */
	public String getPassword() {
		log.debug("Returning user password ");
		return m_password;
	}

	/**
	 * Set user name
	 * 
	 * @param user
	 */
	public void setUserName(String user) {
		m_user = user;
	}

	/**
	 * Set user password
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		m_password = password;
	}

	/**
	 * check if a user can create a new map
	 * 
	 * @return
	 */
	public boolean isNewMapAllowed() {
		log.debug("Returning user new map permissions ");
		return m_bAllowNew;
	}

	/**
	 * Determine state of file source
	 * 
	 * @return
	 */
	public boolean isFileSourceEnabled() {
		log.debug("Returning File Source state ");
		return m_bFileSourceEnabled;
	}

	/**
	 * check the current protocol in use by the client.
	 * 
	 * @return the service protocol
	 */
	public String getServiceProtocol() {
		log.debug("Returning service protocol=" + m_serviceProtocol);
		return m_serviceProtocol;
	}

	/**
	 * gets the comm protocol (version #) in use by the client.
	 * 
	 * @return
	 */
	public int getCommVersion() {
		log.debug("Returning Comm version=" + m_version);
		return m_version;
	}

	/**
	 * Sets the encoding type for strings
	 * 
	 * @param encoding
	 */
	public void setEncoding(String encoding) {
		m_connection.setEncoding(encoding);
	}

	/**
	 * Send a message to the server
	 * 
	 * @param message
	 *            Message to send
	 * @param handler
	 *            message handler
	 * @returns UID associated with the message
	 */
	public int send(Message message, MessageHandler handler) {
		message.setUID(assignUID(handler));
		if (log.isDebugEnabled()) {
			log.debug("<- UID: " + message.getUID() + " Msg: " + message
					+ " Handler: " + handler);
		}

		processOutgoingMessage(message);
		return message.getUID();
	}

	/**
	 * Process the reply message
	 * 
	 * @param mis
	 */
	public void handleReply(DataInputStream mis) {

		try {
			Message message = null;
			if (m_proxyMode) {
				// Proxy replies skip type parsing and message logging.
				message = new RawResponseMessage(mis);
			} else {
				int messageType = mis.readUnsignedShort();
				message = m_messageFactory.createMessage(messageType,
						getServiceProtocol(), mis);

				if (LOG_MESSAGES) {
					try {
						MessageWrapper.logIncomingMessage(m_messageLog,
								message, mis);
					} catch (Exception e) {
						log.error("!! Error while writing to log file: ", e);
					}
				}
			}

			processIncomingMessage(message);
		} catch (java.io.IOException e) {
			log.error("Corrupted message data: ", e);
		} catch (java.lang.ClassNotFoundException e) {
			log.error("MessageTypeNotFound: ", e);
		}
	}

	/**
	 * Disconnect
	 */
	public void handleDisconnect() {

	}

	/**
	 * Removes the specified handler from handler table
	 * 
	 * @param handlerUID
	 */
	public synchronized void removeHandler(int handlerUID) {
		m_handlerTable[handlerUID] = null;
	}

	/**
	 * Removes all handlers that are being represented by the indicated object
	 * from the handler table
	 * 
	 * @param handler
	 */
	public synchronized void removeHandler(MessageHandler handler) {
		// Scans from the top and stops at the first match, so only one slot is freed per call even
		// if the handler holds several.
		for (int i = m_handlerTable.length - 1; i >= 0; i--) {
			if (m_handlerTable[i] == handler) {
				removeHandler(i);
				break;
			}
		}
	}

	/**
	 * Registers the given message handler to receive all messages of the given
	 * class
	 * 
	 * @param cls
	 *            an instance of java.lng.Class that represents the subclass of
	 *            the Message class
	 * @param handler
	 */
	public synchronized void registerMessageClassHandler(Class cls,
			MessageHandler handler) {
		m_classHandlers.put(cls, handler);
	}

	/**
	 * Removes the given message handler as a class handler for the given class
	 * 
	 * @param cls
	 * @param handler
	 */
	public synchronized void unregisterMessageClassHandler(Class cls,
			MessageHandler handler) {
		MessageHandler aHandler = (MessageHandler) m_classHandlers.get(cls);
		if (handler == aHandler) {
			m_classHandlers.remove(cls);
		}
	}

	/**
	 * opens this client connection to the server
	 * 
	 * @param address
	 * @param port
	 */
	public void open(String address, int port) throws IOException,
			UnknownHostException, InterruptedException {
		open(address, port, "", "");
	}

	/**
	 * opens this client connection to the server
	 * 
	 * @param address
	 * @param port
	 * @param user
	 * @param password
	 */

	public synchronized void open(String address, int port, String user,
			String password) throws IOException, UnknownHostException,
			InterruptedException {

		// Null credentials become empty strings so that the handshake message always carries
		// strings.
		if (user == null) {
			user = "";
		}
		if (password == null) {
			password = "";
		}

		// Closing first resets the stored address, credentials and pending UIDs, so a failed open
		// leaves the Server closed rather than holding the previous connection's state.
		close();
		log.debug("|||||||||||OPENING CONNECTION  " + address + ":" + port
				+ ", user=" + user + "|||||||||||");
		if (LOG_MESSAGES) {
			SERVER_ID++;
			try {
				m_messageLog = new PrintStream(new FileOutputStream("log_"
						+ SERVER_ID + ".msg"));
			} catch (Exception e) {
				log.error("!! Error while initializing message log: ", e);
			}
		}

		m_connection.setCommVersion(m_version); // set communication protocol
		// (version #)
		// try connection

		HandshakeResponseMessage hselected = null;

		try {
			m_connection.connect(address, port);
			m_proxyMode = false;
		} catch (UnknownHostException e) {
			log.error("Throwing unknown host exception while connecting to server: ", e);
			throw e;
		} catch (IOException e) {
			log.error("Throwing IO Exception while connecting to server: ", e);
			throw e;
		}
		// Each pass of this loop sends one handshake at m_version; on a mismatch m_version is
		// lowered to a version whose publisher or directory string equals the server's reply, and
		// the handshake is resent. The loop ends once m_version reaches 0 with no match.
		do {
			m_handshakeResponse = null;
			log.debug("handshaking: protocol=" + getProtocol(m_version)+", publisher="+isPublisher());
			m_handshakeUID = send(new HandshakeMessage(user, password,
					getLocalHost(), getProtocol(m_version), isPublisher()), this);
	                int handshakeWaits = 0;
			while (m_handshakeResponse == null && handshakeWaits < 30) {
			    // wait(1000) releases this monitor, which lets handleMessage (also synchronized)
			    // deliver the reply and call notifyAll.
			    wait(1000); // one second per wait, up to 30 waits
		            handshakeWaits++;
		            if(m_handshakeResponse == null) {
		                log.warn("No handshake response in " + handshakeWaits + " seconds - still waiting");
		            }
	                }
			// After 30 one-second waits with no reply, the runner thread is replaced so that a
			// sender blocked on the dead connection cannot hold up later opens. The error message
			// is stored so that a late handleMessage does not leave a stale null behind.
			if(m_handshakeResponse == null) {
			    log.debug("No handshake response-- interrupting thread");
			    m_runner.interrupt();
			    log.debug("Closing connection");
			    close();
			    log.debug("Starting new runner thread");
	                    m_runner = new Thread(this);
	                    m_runner.start();
			    log.debug("Throwing IO handshake exception");
			    m_handshakeResponse = new ErrorMessage("The server did not respond to client handshaking.");
			    throw new HandshakeException("basic",
				    "An error occurred while handshaking with the server.");
			}
			m_handshakeUID = -1;
			assert m_handshakeResponse instanceof HandshakeResponseMessage
					|| m_handshakeResponse instanceof ErrorMessage;
			if (m_handshakeResponse instanceof ErrorMessage) {
			        log.debug("Recieved an error message not a handshake");
			        m_connection.disconnect();
				ErrorMessage errMsg = (ErrorMessage) m_handshakeResponse;
				throw new IOException(
						"An error occurred while handshaking with the server:"
								+ errMsg.getString());
			}

			// parse handshaking response message
			hselected = (HandshakeResponseMessage) m_handshakeResponse;
			log.debug("handshake response: compatible= "
					+ hselected.isCompatible());
			log.debug("handshaking response protocol = "
					+ hselected.getProtocol());
			// Success needs a compatible reply whose protocol string equals either the publisher
			// string or the directory service string for the current version; any other reply
			// falls through to the downgrade below.
			if (hselected.isCompatible()
					&& (hselected.getProtocol().compareTo(
							getProtocol(m_version)) == 0 || hselected
							.getProtocol().compareTo(
									DIRSERVICE_PROTOCOL[m_version]) == 0)) {
				// isCompatible() is already true inside this branch, so this check cannot fire
				// here.
				if (!hselected.isCompatible()) {
					m_connection.disconnect();

					throw new HandshakeException(hselected.getProtocol(),
							"The ThemeServer version you are connecting to is incompatible with this version of ThemePublisher. Please contact your ThemeServer administrator about upgrading the ThemeServer.");
				}
				if (!hselected.isLoggedOn()) {
					m_connection.disconnect();
					throw new HandshakeException(
							hselected.getProtocol(),
							"Unable to authenticate the email address " + user
									+ ". Please verify your email address and password.");
				}
				// Connection details are stored only after a logged-on, matching handshake;
				// close() has already cleared them for every failure path.
				m_serverAddress = address;
				m_serverPort = port;
				m_user = user;
				m_password = password;
				m_bAllowNew = hselected.isNewMapAllowed();
				m_bFileSourceEnabled = hselected.isFileSourceEnabled();

				m_serviceProtocol = hselected.getProtocol();
				return;
			}

			// try a lower level communication protocol
			m_version--;
			m_connection.setCommVersion(m_version);
			log.debug("handshaking response protocol = "
					+ hselected.getProtocol());
			// Stops at 0 without checking index 0; the outer loop checks it.
			while (m_version > 0) {
				log.debug("compare to handshaking protocol = "
						+ getProtocol(m_version));
				if (hselected.getProtocol().compareTo(getProtocol(m_version)) == 0
						|| hselected.getProtocol().compareTo(
								DIRSERVICE_PROTOCOL[m_version]) == 0)
					break;
				m_version--;
			}

		} while (m_version > 0 || (m_version == 0 && (hselected.getProtocol().compareTo(getProtocol(0)) == 0
				|| hselected.getProtocol().compareTo(DIRSERVICE_PROTOCOL[0]) == 0)));

		m_connection.disconnect();

		throw new HandshakeException(hselected.getProtocol(),
				"The ThemeServer version you are connecting to is incompatible with this version of ThemePublisher. Please contact your ThemeServer administrator about upgrading the ThemeServer.");
	}

	public synchronized void connectAsProxy(String address, int port) throws IOException, UnknownHostException {

		close();

		if (LOG_MESSAGES) {
			SERVER_ID++;
			try {
				m_messageLog = new PrintStream(new FileOutputStream("log_"
						+ SERVER_ID + ".msg"));
			} catch (Exception e) {
				log.error("!! Error while initializing message log: ", e);
			}
		}

		m_connection.setCommVersion(m_version); // set communication protocol
		// (version #)
		// try connection

		try {
			m_connection.connect(address, port);
			// In proxy mode no handshake is done and incoming replies are wrapped as
			// RawResponseMessage without decoding; translateMessage decodes them later.
			m_proxyMode = true;
		} catch (UnknownHostException e) {
			log.error("Throwing unknown host exception while connecting to server: ", e);
			throw e;
		} catch (IOException e) {
			log.error("Throwing IO Exception while connecting to server: ", e);
			throw e;
		}

	}

	public Message translateMessage(RawMessage rawMessage) throws IOException,
			ClassNotFoundException {
		// The raw data begins with a variable-length size and a short UID before the body, and
		// both must be read past before the factory parses the message.
		DataInputStream dis = new DataInputStream(rawMessage.getData(), 0,
				rawMessage.getData().length);
		// skip the size and UID fields that precede the message body
		dis.readVariableLengthSize();
		dis.readShort();
		return m_messageFactory.createMessage(rawMessage.getType(),
				getServiceProtocol(), dis);
	}

	/**
	 * Implements the MessageHandler interface. Typically used for error
	 * processing
	 */
	public synchronized void handleMessage(Message message) {
		log.debug("SERVER RECEIVED: " + message.getClass() + ":" + message);

		// Replies are matched by UID against the pending synchronous requests; a UID of -1 means
		// that request is not pending.
		if (message.getUID() == m_handshakeUID) {
			m_handshakeResponse = message;
			notifyAll();
		} else if (message.getUID() == m_mapServiceUID) {
			m_mapServiceResponse = message;
			notifyAll();
		} else if (message.getUID() == m_userListUID) {
			m_userListResponse = message;
			notifyAll();
		}
		// Removes only the highest-index slot held by this Server. Other slots this Server
		// registered stay taken until clearUIDs runs.
		removeHandler(this);
	}

	/**
	 * close this client connection
	 * 
	 */
	public void close() {
		log.debug("||||||||||||||CLOSING CONNECTION|||||||||||||||||");
		m_serverAddress = null;
		m_serverPort = -1;
		m_user = null;
		m_password = null;
		m_bAllowNew = false;
		m_bFileSourceEnabled = false;
		m_serviceProtocol = null;
		clearUIDs();
		m_connection.disconnect();
		// m_messageLog is only created when LOG_MESSAGES was set at open time, so it may be null
		// here; the catch absorbs that case.
		if (LOG_MESSAGES) {
			try {
				m_messageLog.close();
			} catch (Exception e) {
				log.error("Error while closing log file: ", e);
			}
		}
	}

	/**
	 * handles message queue sending
	 */
	public void run() {
		Message message;

		// Runs until interrupted while idle; an interrupt is only seen during wait(100), not while
		// messages are being sent.
		while (true) {
			synchronized (this) {
				while (!queueHasMoreMessages()) {
					try {
						wait(100);
					} catch (InterruptedException e) {
						log.debug("Killing runner thread");
						return;
					}
				}
			}

			do {
				// The queue is drained in strict priority order, so low-priority messages wait
				// while any higher queue is non-empty.
				message = popFromMessageQueue();
				DataOutputStream mStream = m_connection
						.createDataOutputStream();

				try {
					// If encode fails, the message is logged and the stream is still closed, so
					// the message is dropped without retry.
					message.encode(mStream);
				} catch (IOException e) {
					log.error("IOException while sending.", e);
				}
				if (LOG_MESSAGES) {
					try {
						MessageWrapper.logOutgoingMessage(m_messageLog,
								message, mStream);
					} catch (Exception e) {
						log.error("!! Error while writing to log file: ", e);
					}
				}
				// Close the stream: force it to send
				try {
					// Closing the stream is what pushes the encoded message to the connection.
					mStream.close();
				} catch (IOException e) {
					log.error("Error closing stream", e);
				} catch (Exception e) {
					log.error("Error closing stream", e);
				}
			} while (queueHasMoreMessages());
		}
	}

	public boolean isOpen() {
		return m_connection.isConnected();
	}

	protected void processOutgoingMessage(Message message) {
		addMessageToQueue(message);
	}

	protected void processIncomingMessage(Message message) {
		MessageHandler mHandler = null;

		// The UID comes from the wire, so it is bounds-checked before indexing. When no per-UID
		// handler exists, the handler registered for the message's class is used.
		if (message.getUID() >= 0 && message.getUID() < m_handlerTable.length) {
			mHandler = m_handlerTable[message.getUID()];
		}

		if (mHandler == null) {
			mHandler = (MessageHandler) m_classHandlers.get(message.getClass());
		}

		log.debug("-> UID: " + message.getUID() + " InMsg: " + message
				+ " Handler: " + mHandler);

		if (mHandler != null) {
			mHandler.handleMessage(message);
		} else {
			log.error("NO HANDLER FOR MESSAGE: " + message);
		}
	}

	private void clearUIDs() {
		synchronized (m_handlerTableLock) {
			// Only the contents are reset; the array keeps its current length, including any
			// growth.
			m_handlerTable = new MessageHandler[m_handlerTable.length];
		}
	}

	/*
	 * variable length m_handlerTable size with growth to 64500
	 */

	private synchronized int assignUID(MessageHandler mHandler) {
		int startingID = m_currentUID;

		// Searches circularly for a free slot after the last UID given out. If it comes back to
		// the start, every slot is taken and the table grows.
		m_currentUID = (m_currentUID + 1) % m_handlerTable.length;

		while (m_handlerTable[m_currentUID] != null
				&& startingID != m_currentUID)
			m_currentUID = (m_currentUID + 1) % m_handlerTable.length;

		if (startingID == m_currentUID) {
			// adjusting m_handlerTable size
			log
					.debug("+++++++++++++++++++++Increasing handler table size+++++++++++++++++++++");
			assert m_handlerTable.length < 64500 : "We have way too many handlers!";
			// Doubling is capped at 64500; once the table is that size, a full table can grow no
			// further.
			int newSize = Math.min(m_handlerTable.length * 2, 64500);
			MessageHandler[] newHandlerTable = new MessageHandler[newSize];

			System.arraycopy(m_handlerTable, 0, newHandlerTable, 0,
					m_handlerTable.length);

			// After growth, the first new index (the old length) is free, so the handler goes
			// there. Example: with 1000 slots full, the table becomes 2000 and the UID returned is
			// 1000.
			m_currentUID = m_handlerTable.length;
			m_handlerTable = newHandlerTable;
			m_handlerTable[m_currentUID] = mHandler;
			return m_currentUID;
		}
		m_handlerTable[m_currentUID] = mHandler;
		return m_currentUID;
	}

	private boolean queueHasMoreMessages() {
		return !m_maximumPriorityQ.isEmpty() || !m_highPriorityQ.isEmpty()
				|| !m_normalPriorityQ.isEmpty() || !m_lowPriorityQ.isEmpty();
	}

	private Message popFromMessageQueue() {
		if (!m_maximumPriorityQ.isEmpty()) {
			return (Message) m_maximumPriorityQ.pop();
		} else if (!m_highPriorityQ.isEmpty()) {
			return (Message) m_highPriorityQ.pop();
		} else if (!m_normalPriorityQ.isEmpty()) {
			return (Message) m_normalPriorityQ.pop();
		} else if (!m_lowPriorityQ.isEmpty()) {
			return (Message) m_lowPriorityQ.pop();
		} else {
			return null;
		}
	}

	/**
	 * Messages are queued without holding this monitor; only the notifyAll that wakes the runner
	 * is synchronized.
	 */
	private void addMessageToQueue(Message message) {
		switch (message.getPriority()) {
		case Message.NORMAL_PRIORITY:
			m_normalPriorityQ.add(message);
			break;

		case Message.HIGH_PRIORITY:
			m_highPriorityQ.add(message);
			break;

		case Message.MAXIMUM_PRIORITY:
			m_maximumPriorityQ.add(message);
			break;

		default:
			m_lowPriorityQ.add(message);
			break;
		}

		synchronized (this) {
			notifyAll();
		}
	}

	static public boolean isPublisher() {
		return true;
	}

	private String getProtocol(int version) {
		return (isPublisher()) ? PUBLISHER_PROTOCOL[version]
				: READER_PROTOCOL[version];
	}

	private String getLocalHost() {
		return "?";
	}

	/**
	 * variables
	 */
	Object m_handlerTableLock = new Object();
	/**
	 * UIDs are indexes into this table; its initial size of 1000 sets the wraparound point until
	 * it grows.
	 */
	MessageHandler[] m_handlerTable = new MessageHandler[1000];
	Hashtable m_classHandlers = new Hashtable();

	Queue m_lowPriorityQ = new Queue();
	Queue m_normalPriorityQ = new Queue();
	Queue m_highPriorityQ = new Queue();
	Queue m_maximumPriorityQ = new Queue();
	AbstractConnection m_connection = null;
	Thread m_runner;

	String m_serverAddress = null;
	int m_serverPort = -1;
	String m_user = null;
	String m_password = null;
	boolean m_bAllowNew = false;
	boolean m_bFileSourceEnabled = false;

	private String m_serviceProtocol = null;

	int m_currentUID = 0;

	// For handshaking
	private int m_handshakeUID = -1;
	private Message m_handshakeResponse;

	// For map service
	private int m_mapServiceUID = -1;
	private Message m_mapServiceResponse;

	// For user list
	private int m_userListUID = -1;
	private Message m_userListResponse;

	private PrintStream m_messageLog;

	/**
	 * Starts at the newest version. Downgrades persist across later open() calls on the same
	 * Server, so a reused Server never negotiates upward again.
	 */
	private int m_version = COMM_PROTOCOL_9_0;

	private MessageFactory m_messageFactory = new MessageFactory();

	private boolean m_proxyMode = false;
}
