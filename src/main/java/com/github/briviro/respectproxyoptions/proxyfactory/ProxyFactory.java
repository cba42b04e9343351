/*
 * Enum constants that pick a SOCKS version and forward each call unchanged to the matching factory
 * they hold. Callers get back a plain ChannelHandler, so the version-specific handler type stays
 * behind the wildcard field.
 */
package com.github.briviro.respectproxyoptions.proxyfactory;

import io.netty.channel.ChannelHandler;

import java.net.SocketAddress;

import org.jetbrains.annotations.NotNull;

public enum ProxyFactory implements IProxyFactory<ChannelHandler> {
	SOCKSV4(new SocksV4Factory()),
	SOCKSV5(new SocksV5Factory());

	/**
	 * Set once per constant when the enum initializes and shared by every caller of that constant.
	 */
	private final IProxyFactory<? extends ChannelHandler> actualImplementation;

	ProxyFactory(final IProxyFactory<? extends ChannelHandler> actualImplementation) {
		this.actualImplementation = actualImplementation;
	}

	@Override
	public ChannelHandler withUsername(final @NotNull SocketAddress socketAddress, final @NotNull String username) {
		return actualImplementation.withUsername(socketAddress, username);
	}

	@Override
	public ChannelHandler withUsernameAndPassword(final @NotNull SocketAddress socketAddress, final @NotNull String username, final @NotNull String password) {
		return actualImplementation.withUsernameAndPassword(socketAddress, username, password);
	}

	@Override
	public ChannelHandler withoutAuthentication(final @NotNull SocketAddress socketAddress) {
		return actualImplementation.withoutAuthentication(socketAddress);
	}
}
