/*
 * Runs one Netty TCP connection on a single-thread event loop group and tracks it with two
 * volatile flags. isConnect is set when the channel becomes active; isClosed is set by
 * disconnect() and never cleared. connect() builds a fresh Bootstrap on each attempt. A failed
 * connect and a dropped channel both call notifyStatus and then reconnect(), which schedules
 * connect() again on the same group. disconnect() shuts the group down and makes later connect()
 * calls return at once, so a closed instance cannot be reused.
 */
package com.norvadex.idosuser.socket;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * TCP client of the device socket. Each received buffer goes to the listener as it is; a lost or
 * failed connection is reported and tried again after RECONNECT_SECONDS until disconnect().
 * The address is the setting "idosuser.socket" ("host:port", a system property) when it is set,
 * else the host and port given.
 */
public class NettyClient {

    /**
     * Codes passed to onServiceStatusConnectChanged; notifyStatus is only ever called with these
     * two.
     */
    public static final int STATUS_CONNECT_SUCCESS = 1;
    public static final int STATUS_CONNECT_ERROR = 0;
    private static final int RECONNECT_SECONDS = 5;

    private final String host;
    private final int port;
    /**
     * A single thread runs the connect callbacks, the channel handler and the scheduled
     * reconnects, so these never run at the same time as each other.
     */
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private NettyListener listener;
    private Channel channel;
    /**
     * The flags are volatile because they are written on the event-loop thread and by disconnect()
     * on the caller's thread.
     */
    private volatile boolean isConnect = false;
    private volatile boolean isClosed = false;

    public NettyClient(String host, int port) {
        // A setting such as "name:9000" splits at its last colon into host "name" and port 9000. A
        // non-numeric port makes parseInt throw NumberFormatException out of the constructor.
        String setting = System.getProperty("idosuser.socket");
        if (!TextUtils.isEmpty(setting) && setting.contains(":")) {
            this.host = setting.substring(0, setting.lastIndexOf(':'));
            this.port = Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
        } else {
            this.host = host;
            this.port = port;
        }
    }

    public void setListener(NettyListener listener) {
        this.listener = listener;
    }

    public boolean getConnectStatus() {
        return isConnect;
    }

    public void connect() {
        if (isConnect || isClosed) {
            return;
        }
        // Keepalive is on, and an attempt fails after 10000 ms without a connection, which sends
        // it to the failure branch below.
        Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new ChannelInboundHandlerAdapter() {
                            @Override
                            public void channelActive(ChannelHandlerContext ctx) {
                                isConnect = true;
                                notifyStatus(STATUS_CONNECT_SUCCESS);
                            }

                            @Override
                            public void channelInactive(ChannelHandlerContext ctx) {
                                // A dropped connection clears the flag, reports 0 and schedules a
                                // new attempt.
                                isConnect = false;
                                notifyStatus(STATUS_CONNECT_ERROR);
                                reconnect();
                            }

                            @Override
                            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                                // msg is neither released here nor passed further down the
                                // pipeline, so only the listener decides when it is freed.
                                if (listener != null) {
                                    listener.onMessageResponse(msg);
                                }
                            }

                            @Override
                            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                // Closing the channel fires channelInactive, which then reports
                                // the loss and schedules the reconnect.
                                ctx.close();
                            }
                        });
                    }
                });
        bootstrap.connect(host, port).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (future.isSuccess()) {
                    channel = future.channel();
                } else {
                    // A refused or timed-out connect never reaches channelActive, so this branch
                    // does the reporting and retrying itself.
                    isConnect = false;
                    notifyStatus(STATUS_CONNECT_ERROR);
                    reconnect();
                }
            }
        });
    }

    public void disconnect() {
        // isClosed is set before close() so that the channelInactive that follows neither notifies
        // the listener nor reconnects.
        isClosed = true;
        isConnect = false;
        if (channel != null) {
            channel.close();
        }
        // Uses no quiet period and waits at most one second for shutdown.
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    private void reconnect() {
        if (!isClosed) {
            // Each failure schedules one retry five seconds later; a refused connect at t=0
            // retries at t=5, and at t=10 if that attempt fails too.
            group.schedule(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, RECONNECT_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void notifyStatus(int status) {
        // Once disconnect() has run, the listener is not called, even for events that reach this
        // method afterwards.
        if (listener != null && !isClosed) {
            listener.onServiceStatusConnectChanged(status);
        }
    }
}
