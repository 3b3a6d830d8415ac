// Test helper for the stand-in dealer backend (Server.java): starts it once on a free port of
// 127.0.0.1 and points the app at it through the system property dealer.server.
package com.dalritor.dealer.server;

public class TestServer {
	private static Server server;

	public static synchronized Server start() {
		if (server == null) {
			server = Server.start(0);
		}
		System.setProperty("dealer.server", server.url());
		return server;
	}
}
