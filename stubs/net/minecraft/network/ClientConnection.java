package net.minecraft.network;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game client's connection to a server: only the channel initializer that the mod
 * changes, which compiles to ClientConnection$1, and a connect that sends a line and prints the reply.
 */
public final class ClientConnection {
	public static void connect(final String host, final int port) throws InterruptedException {
		final EventLoopGroup group = new NioEventLoopGroup(1);
		try {
			final Channel channel = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<Channel>() {
				@Override
				protected void initChannel(final Channel channel) {
					channel.pipeline().addLast(new SimpleChannelInboundHandler<ByteBuf>() {
						@Override
						protected void channelRead0(final ChannelHandlerContext context, final ByteBuf reply) {
							System.out.print(reply.toString(StandardCharsets.UTF_8));
						}
					});
				}
			}).connect(host, port).sync().channel();
			channel.writeAndFlush(Unpooled.copiedBuffer("hello\n", StandardCharsets.UTF_8));
			channel.closeFuture().sync();
		} finally {
			group.shutdownGracefully();
		}
	}
}
