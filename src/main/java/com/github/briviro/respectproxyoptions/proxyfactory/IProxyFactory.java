/*
 * Builds a Netty proxy channel handler of type T for one proxy address, with one method per login
 * mode: username only, username and password, or none.
 */
package com.github.briviro.respectproxyoptions.proxyfactory;

import io.netty.channel.ChannelHandler;

import java.net.SocketAddress;

import org.jetbrains.annotations.NotNull;

public interface IProxyFactory<T extends ChannelHandler> {
	T withUsername(final @NotNull SocketAddress socketAddress, final @NotNull String username);

	T withUsernameAndPassword(final @NotNull SocketAddress socketAddress, final @NotNull String username, final @NotNull String password);

	T withoutAuthentication(final @NotNull SocketAddress socketAddress);
}
