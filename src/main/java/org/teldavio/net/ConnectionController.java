/*
 * Opens a client socket to a port on localhost, retrying every 100 ms until it connects or the
 * counted wait reaches 1500 ms, and offers helpers that test whether a port can be bound and scan
 * upward for the first bindable one. The socket and port are static and shared by all callers:
 * getSocket closes any socket it opened before, and getPortNumber reports the port last passed to
 * getSocket, or 15599 before any call.
 */
package org.teldavio.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * Manage connection to socket
 */
public class ConnectionController {

	private static Socket mySocket = null;
	private static final String myURL = "localhost";
	private static int myPort = 15599;
	// Timeout, ms
	private static final int TIMEOUT = 1500;
	private static final Logger LOG = Logger.getLogger(ConnectionController.class);

	private ConnectionController() {
	}

	/**
	 * Returns Socket on the local host
	 */
	public static Socket getSocket(int port) throws IOException {
		myPort = port;
		int totalTime = 0;
		try {
			if (mySocket != null) {
				mySocket.close();
			}
		} catch (IOException e) {
			LOG.error("Can't connect to profiler", e);
			throw e;
		}
		mySocket = null;
		while (mySocket == null) {
			try {
				mySocket = new Socket(myURL, myPort);
			} catch (UnknownHostException e) {
				// retried until the timeout is reached
			} catch (IOException e) {
				// retried until the timeout is reached
			}
			// Attempts happen at counted times 0, 100, … 1500 ms, so 16 fail before the throw; an
			// interrupted sleep still adds 100 to the count.
			if (mySocket == null) {
				if (totalTime >= TIMEOUT) {
					LOG.error("Can't connect to profiler");
					throw new UnknownHostException();
				}
				try {
					totalTime += 100;
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// ignored
				}
			}
		}
		return mySocket;
	}

	public static int getPortNumber() {
		return myPort;
	}

	public static boolean isPortFree(int port) {
		try {
			ServerSocket serverSocket = new ServerSocket(port);
			serverSocket.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static int getFreePort(int basePort) {
		for (int i = basePort; i < 65536; ++i) {
			if (isPortFree(i)) {
				return i;
			}
		}
		throw new RuntimeException("Free ports not available");
	}
}
