/*
 * Checks that getSocket connects once a local server socket listens on the port, and that the port
 * helpers see a bound port as taken.
 */
package org.teldavio.tests;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.teldavio.log.LogConfigurator;
import org.teldavio.net.ConnectionController;

public class TestConnectionController {

	private static final Logger LOG = Logger.getLogger(TestConnectionController.class);

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		LogConfigurator.configure(LogConfigurator.LoggerConfiguration.JUNIT);
	}

	@Test
	public void testGetSocket() throws Exception {
		LOG.debug("Starting resolving host");
		// getPortNumber returns the port last given to getSocket, or 15599 before any call,
		// matching the port requested below.
		ServerSocket ss = new ServerSocket(ConnectionController.getPortNumber());
		Socket s = null;
		try {
			s = ConnectionController.getSocket(15599);
		} catch (IOException e) {
			LOG.error("Host has'nt been found.", e);
			Assert.fail();
			return;
		}
		LOG.debug("Host has been found");
		Assert.assertTrue(s != null);
		ss.close();
	}

	@Test
	public void testGetFreePort() throws Exception {
		// Port 0 has the system pick any free port; the test assumes the next port up is unbound.
		ServerSocket held = new ServerSocket(0);
		try {
			int port = held.getLocalPort();
			Assert.assertFalse(ConnectionController.isPortFree(port));
			Assert.assertEquals(port + 1, ConnectionController.getFreePort(port));
		} finally {
			held.close();
		}
	}
}
