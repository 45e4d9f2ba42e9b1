package com.selririx.themeapi.imp;

import com.selririx.themeapi.ThemeException;
import com.selririx.themeapi.communication.MessageHandler;
import com.selririx.themeapi.communication.Server;
import com.selririx.themeapi.data.MapData;
import com.selririx.themeapi.messages.ErrorMessage;
import com.selririx.themeapi.messages.MapServiceResponseMessage;
import com.selririx.themeapi.messages.Message;
import com.selririx.themeapi.messages.RequestMapServiceMessage;

/**
 * This class is used to facilitate theme
 * connections.  The settings that it manages include
 * the theme server address, port number, user name (email) and password.
 *
 */
@SuppressWarnings("all")
public class ThemeConnection {

    private Server server;

    /**
     * Creation of a connection.
     *
     * @param host the host address of the service server.
     * @param port the port number to access the service server.
     * @param user the user's email
     * @param password the password for the user.
     */
     ThemeConnection(String host, int port, String user, String password) {
        // Package-private: the directory connection is opened with credentials and the default
        // encoding.
        this(host, port, user, password, null);
     }

    /**
     * Creation of a connection.
     *
     * @param host the host address of the service server.
     * @param port the port number to access the service server.
     * @param user the user's email
     * @param password the password for the user.
     */
    ThemeConnection(String host, int port, String user, String password, String encoding) {
		server = new Server();
		try {
            // The encoding must be set before open so the connection uses it from the start.
            if (encoding != null)
                server.setEncoding(encoding);
            // The timestamp is taken before opening, so it is set even if open throws.
            timestamp = System.currentTimeMillis();
            server.open(host, port, user, password);
		} catch (Exception ex) {
			// Every failure, checked or not, comes out as the unchecked ThemeException, and the
			// object is not usable, so its server is shut down.
			server.shutdown();
			throw new ThemeException(ex);
		}
	}

    /**
     * Creation of a proxy connection.
     *
     * @param host the host address of the service server.
     * @param port the port number to access the service server.
     */
     public ThemeConnection(String host, int port) {
        this(host, port, null);
     }

    /**
     * Creation of a proxy connection.
     *
     * @param host the host address of the service server.
     * @param port the port number to access the service server.
     */
    public ThemeConnection(String host, int port, String encoding) {
		server = new Server();
		try {
            if (encoding != null)
                server.setEncoding(encoding);
            timestamp = System.currentTimeMillis();
            // A proxy connection opens without credentials, so getUser returns whatever the server
            // reports.
            server.connectAsProxy(host, port);
		} catch (Exception ex) {
			server.shutdown();
			throw new ThemeException(ex);
		}
	}

    /**
     * Connection to map server.
     *
     * @param directoryService Connection to Directory server.
     * @param map The map to connect with.
     */
    public ThemeConnection(ThemeConnection directoryService, MapData map) {
        this(directoryService, map, null);
    }
    
    /**
     * Connection to map server.
     *
     * @param directoryService Connection to Directory server.
     * @param map The map to connect with.
     */
    public ThemeConnection(ThemeConnection directoryService, MapData map, String encoding) {
		// The timeout is copied first so that later send calls on the new map connection use the
		// same timeout as the directory connection.
		setResponseTimeout(directoryService.getResponseTimeout());
		RequestMapServiceMessage request = new RequestMapServiceMessage(map);
		// This blocks on the directory connection and throws ThemeException on timeout or an error
		// reply before any Server is created.
		MapServiceResponseMessage response = (MapServiceResponseMessage) directoryService.send(request);
		server = new Server();
		// An empty host in the reply means the map service is on the same address as the directory
		// server.
		String host = (response.getHost().length() == 0) ? directoryService.getServer().getAddress() : response.getHost();
		try {
            if (encoding != null)
                server.setEncoding(encoding);
            timestamp = System.currentTimeMillis();
			// The map server is opened with the directory connection's credentials.
			server.open(host, response.getPort(), directoryService.getServer().getUserName(), directoryService.getServer().getPassword());
            timestamp = System.currentTimeMillis();
		} catch (Exception ex) {
			server.shutdown();
			throw new ThemeException(ex);
		}
	}

	public String toString() {
		if (server == null)
			return "(closed)";
		return
			server.getAddress() + ":" + server.getPort() +
			" user: " + server.getUserName() +
			" protocol: " + server.getServiceProtocol() +
			(server.isOpen() ? " (open)" : " (closed)");
	}

    /**
     * This method closes the connection with the server when the
     * object is garbage collected.
     */
	public void finalize() {
        // Closing here also runs during garbage collection; close tolerates being called twice
        // because server is set to null.
        close();
	}

    /**
     * Closes the connection with the server.
     */
    public void close() {
        if (server != null) {
            server.shutdown();
		    // Once cleared, send and getServer fail or return null; isOpen and getUser check for
		    // null.
		    server = null;
        }
    }

    /**
     * Sends the specified message to the server and will wait
     * for the response to be received or a timeout to occur.
     *
     * @param request The message to send to the server.
     * @return A message that is the server response.
     * @exception ThemeException if response times out or if the server
     * responds with an error message.
     */
    public Message send(final Message request) {

        timestamp = System.currentTimeMillis();
        
		// A one-element array lets the anonymous handler hand a reply back to this thread. Its
		// monitor guards both the write and the wait.
		final Message[] response = new Message[1];
		server.send(request, new MessageHandler() {
			public void handleMessage(Message message) {
				synchronized (response) {
					response[0] = message;
					response.notifyAll();
					// The handler stays registered until a complete message arrives, so partial
					// messages may overwrite response[0] first.
					if (message.isComplete())
						server.removeHandler(request.getUID());
				}
			}
		});

		int waitTime = responseTimeout;
		// The loop ends as soon as any message arrives, even one that is not complete. A timeout
		// of zero or less skips waiting altogether. The reply is checked under the same lock the
		// handler sets it under, so one that lands before the wait begins is not missed.
		synchronized (response) {
		while ((response[0] == null) && (waitTime > 0)) {
            long start = System.currentTimeMillis();
			try {
					response.wait(waitTime);
			} catch (InterruptedException ex) {
				throw new ThemeException(ex);
			}
            long end = System.currentTimeMillis();
            // Elapsed time is subtracted so spurious wakeups do not extend the total wait. For
            // example, with 600000 ms and a wakeup after 1000 ms, the next wait is 599000 ms.
            waitTime -= end - start;
		}
		}

		if (response[0] == null)
			throw new ThemeException("Response timeout");
		// An ErrorMessage reply is turned into an exception, so callers never receive one as a
		// return value.
		if (response[0] instanceof ErrorMessage) {
			throw new ThemeException(response[0].toString());
		}

		return response[0];
	}

    /**
     * Sends the specified message to the server and immediately
     * return.  The provided message handler will be used to handle
     * the response.
     *
     * @param request The message to send to the server.
     * @param handler The handler the the response from the server.
     */
    public void send(Message request, MessageHandler handler) {
        // Returns at once; replies go only to the given handler, and errors are not converted to
        // exceptions.
        timestamp = System.currentTimeMillis();
        server.send(request, handler);
    }

    /**
     * Returns the server object of the connection.
     * <p>
     * Allows the caller access to the communication
     * layer when needed.
     *
     * @return The underlying server.
     */
    public Server getServer() {
        return server;
    }
    /**
     * Returns the open (connected) state of the server.
     *
     * @return <code>true</code> if open.  Otherwise, <code>false</code>.
     */
    public boolean isOpen() {
        return (server != null) ? server.isOpen() : false;
    }
    
    /**
     * The response timeout in milliseconds.
     * <p>
     * The default is 600 seconds.
     */
    private int responseTimeout = 600000;
    
    /**
     * Gets the current response timeout in milliseconds.
     * @return The response timeout in milliseconds.
     */
    public int getResponseTimeout() {
        return responseTimeout;
    }
    
    /**
     * Sets the response timeout.
     *
     * @param responseTimeout The response timeout in milliseconds.
     */
    public final void setResponseTimeout(int responseTimeout) {
        this.responseTimeout = responseTimeout;
    }
    
	/**
	 * @return Returns the user.
	 */
	public String getUser() {
        return (server != null)	? server.getUserName() : null;
	}
    
    /**
     * The time that the connection last sent a message.
     */
    private long timestamp;

    /**
     * Getter for property timestamp.
     * @return Value of property timestamp.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Setter for property timestamp.
     * @param timestamp New value of property timestamp.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
