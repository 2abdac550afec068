package com.zaltatro.framework.musichunter.fp2013.stop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The fingerprint client's connection to the recognition server. */
@RunWith(RobolectricTestRunner.class)
public class SocketHttpClientTest {

	@Test
	public void aConnectionMadeAfterTheTimeIsUpIsClosed() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(5000);
		try {
			SocketHttpClient client = new SocketHttpClient();
			// the time given for the request has already run out
			client.connect("http://127.0.0.1:" + server.getLocalPort() + "/v1/fp", System.nanoTime());
			Socket peer = server.accept();
			peer.setSoTimeout(5000);
			// the client does not keep the connection, so the server sees it end
			assertEquals(-1, peer.getInputStream().read());
			peer.close();
		} finally {
			server.close();
		}
	}
}
