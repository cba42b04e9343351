/*
 * Creates Netty SOCKS4 handlers. SOCKS4 carries only a user ID, so the username-and-password
 * method logs a warning and reuses the username-only path, dropping the password.
 */
package com.github.briviro.respectproxyoptions.proxyfactory;

import io.netty.handler.proxy.Socks4ProxyHandler;

import java.net.SocketAddress;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SocksV4Factory implements IProxyFactory<Socks4ProxyHandler> {
	private static final Logger LOGGER = LoggerFactory.getLogger("SOCKSv4 Proxy Factory");

	@Override
	public Socks4ProxyHandler withUsername(final @NotNull SocketAddress socketAddress, final @NotNull String username) {
		// The username becomes the SOCKS4 user ID.
		return new Socks4ProxyHandler(socketAddress, username);
	}

	@Override
	public Socks4ProxyHandler withUsernameAndPassword(final @NotNull SocketAddress socketAddress, final @NotNull String username, final @NotNull String password) {
		// Logs on every call, so each connection set up with both credentials warns again.
		LOGGER.warn("Requested to provide SOCKSv4 proxy with username & password, however Netty does not support username & password authentication with SOCKSv4. Please upgrade to SOCKSv5 in order to use this functionality. Defaulting to username-only authentication.");
		return withUsername(socketAddress, username);
	}

	@Override
	public Socks4ProxyHandler withoutAuthentication(final @NotNull SocketAddress socketAddress) {
		return new Socks4ProxyHandler(socketAddress);
	}
}
