/*
 * Adds a SOCKS proxy handler to each client connection channel when the socksProxyHost system
 * property is set. The injected method reads host, port and version from system properties and
 * checks the version. provideProxyHandler then picks the factory and login mode from the
 * credential properties.
 */
package com.github.briviro.respectproxyoptions.mixin;

import com.github.briviro.respectproxyoptions.proxyfactory.IProxyFactory;
import com.github.briviro.respectproxyoptions.proxyfactory.ProxyFactory;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(targets = "net/minecraft/network/ClientConnection$1", remap = false)
final class BootstrapMixin {
	private static final Logger LOGGER = LoggerFactory.getLogger("Bootstrap Proxy Injector");

	/**
	 * Version 4 picks SOCKSV4 and anything else picks SOCKSV5; a password without a username is
	 * ignored, giving no authentication.
	 */
	private ChannelHandler provideProxyHandler(final int socksVersion, final @NotNull SocketAddress socketAddress) {
		final IProxyFactory<? extends ChannelHandler> proxyFactory = (socksVersion == 4) ? ProxyFactory.SOCKSV4
				: ProxyFactory.SOCKSV5;
		final String socksUsername = System.getProperty("java.net.socks.username");
		final String socksPassword = System.getProperty("java.net.socks.password");
		if (socksUsername != null) {
			return (socksPassword != null) ? proxyFactory.withUsernameAndPassword(socketAddress, socksUsername, socksPassword) : proxyFactory.withUsername(socketAddress, socksUsername);
		}
		else return proxyFactory.withoutAuthentication(socketAddress);
	}

	/**
	 * Runs at the end of initChannel, after the original initializer has added its handlers.
	 */
	@Inject(method = "initChannel", at = @At("TAIL"))
	private void respectproxyoptions$initChannel(final Channel channel, final CallbackInfo ci) {
		final String socksProxyHost = System.getProperty("socksProxyHost");
		if (socksProxyHost == null) return;
		// Falls back to 1080 when the property is absent or not an integer.
		final int socksProxyPort = Integer.getInteger("socksProxyPort", 1080);
		final SocketAddress socketAddress = new InetSocketAddress(socksProxyHost, socksProxyPort);
		final String socksProxyVersionStr = System.getProperty("socksProxyVersion", "5");
		final int socksProxyVersion;
		try {
			socksProxyVersion = Integer.parseInt(socksProxyVersionStr);
			// Only 4 and 5 pass; "6" or "abc" both log a warning and leave the channel without a
			// proxy.
			if (socksProxyVersion > 5 || socksProxyVersion < 4) {
				throw new NumberFormatException();
			}
		} catch (final NumberFormatException e) {
			LOGGER.warn("Provided invalid SOCKS version {}", socksProxyVersionStr, e);
			return;
		}
		// addFirst places the proxy handler nearest the socket, ahead of the initializer's
		// handlers.
		channel.pipeline().addFirst(provideProxyHandler(socksProxyVersion, socketAddress));
	}
}
