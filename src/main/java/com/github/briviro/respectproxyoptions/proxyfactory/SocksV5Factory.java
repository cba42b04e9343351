/*
 * Creates Netty SOCKS5 handlers. The handler's login takes a username and password together, so a
 * lone username is sent with an empty password after a warning. The no-login path uses the
 * address-only constructor.
 */
package com.github.briviro.respectproxyoptions.proxyfactory;

import io.netty.handler.proxy.Socks5ProxyHandler;

import java.net.SocketAddress;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SocksV5Factory implements IProxyFactory<Socks5ProxyHandler> {
	private static final Logger LOGGER = LoggerFactory.getLogger("SOCKSv5 Proxy Factory");

	@Override
	public Socks5ProxyHandler withUsername(final @NotNull SocketAddress socketAddress, final @NotNull String username) {
		LOGGER.warn("Requested to use only username authentication with SOCKSv5. Netty does not support username-only authentication with SOCKSv5. Please downgrade to SOCKSv4 in order to use it. Defaulting to username with blank password.");
		// Goes through the two-credential method, so changes there also affect this path; the
		// warning repeats per call.
		return withUsernameAndPassword(socketAddress, username, "");
	}

	@Override
	public Socks5ProxyHandler withUsernameAndPassword(final @NotNull SocketAddress socketAddress, final @NotNull String username, final @NotNull String password) {
		return new Socks5ProxyHandler(socketAddress, username, password);
	}

	@Override
	public Socks5ProxyHandler withoutAuthentication(final @NotNull SocketAddress socketAddress) {
		return new Socks5ProxyHandler(socketAddress);
	}
}
