package com.github.briviro.respectproxyoptions.mixin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import net.fabricmc.loader.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * One test a job: the launcher's woven client connects while a local socket stands as the proxy or the server.
 */
final class BootstrapMixinTest {
	private static final String USERNAME = "java.net.socks.username";
	private static final String PASSWORD = "java.net.socks.password";
	private final Properties saved = (Properties) System.getProperties().clone();

	@AfterEach
	void restoreProperties() {
		System.setProperties(saved);
	}

	private static ServerSocket listen() throws IOException {
		return new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	}

	/** Sets the properties, given as name and value pairs, starts the client and accepts its connection. */
	private static Socket connect(final ServerSocket listener, final String port, final String... properties) throws IOException {
		for (int i = 0; i < properties.length; i += 2) System.setProperty(properties[i], properties[i + 1]);
		new Thread(() -> {
			try {
				Launcher.main(new String[] {"127.0.0.1", port});
			} catch (final Exception e) {
				// The stand-in proxy hangs up after the handshake.
			}
		}).start();
		listener.setSoTimeout(20000);
		return listener.accept();
	}

	/** Accepts the client at a stand-in proxy, asked for the server at 127.0.0.1 port 4660 (0x1234). */
	private static Socket viaProxy(final String... properties) throws IOException {
		try (ServerSocket proxy = listen()) {
			System.setProperty("socksProxyHost", "127.0.0.1");
			System.setProperty("socksProxyPort", String.valueOf(proxy.getLocalPort()));
			return connect(proxy, "4660", properties);
		}
	}

	private static void assertReceives(final Socket socket, final byte[] expected) throws IOException {
		assertArrayEquals(expected, socket.getInputStream().readNBytes(expected.length));
	}

	private static void assertPasswordRequest(final byte[] expected, final String... properties) throws IOException {
		try (Socket proxy = viaProxy(properties)) {
			assertReceives(proxy, new byte[] {5, 2, 0, 2});
			proxy.getOutputStream().write(new byte[] {5, 2});
			assertReceives(proxy, expected);
		}
	}

	@Test
	void socks5WithoutAuthentication() throws IOException {
		try (Socket proxy = viaProxy()) {
			assertReceives(proxy, new byte[] {5, 1, 0});
		}
	}

	@Test
	void socks5SendsTheUsernameAndPassword() throws IOException {
		assertPasswordRequest(new byte[] {1, 1, 'u', 1, 'p'}, USERNAME, "u", PASSWORD, "p");
		System.clearProperty(PASSWORD);
		// A username alone goes with a blank password.
		assertPasswordRequest(new byte[] {1, 1, 'u', 0}, USERNAME, "u");
	}

	@Test
	void socks4SendsTheUsernameAsUserIdAndDropsThePassword() throws IOException {
		try (Socket proxy = viaProxy("socksProxyVersion", "4", USERNAME, "u", PASSWORD, "p")) {
			assertReceives(proxy, new byte[] {4, 1, 0x12, 0x34, 127, 0, 0, 1, 'u', 0});
		}
	}

	/** With an invalid version the proxy port is the server's own, so a wrongly added proxy would show in the bytes. */
	@Test
	void connectsDirectlyWithoutAHostOrWithAnInvalidVersion() throws IOException {
		try (ServerSocket server = listen()) {
			final String port = String.valueOf(server.getLocalPort());
			for (final String[] properties : new String[][] {{}, {"socksProxyHost", "127.0.0.1", "socksProxyPort", port, "socksProxyVersion", "6"}, {"socksProxyVersion", "x"}}) {
				try (Socket socket = connect(server, port, properties)) {
					assertReceives(socket, "hello\n".getBytes());
				}
			}
		}
	}
}
