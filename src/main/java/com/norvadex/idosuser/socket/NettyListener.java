package com.norvadex.idosuser.socket;

/**
 * Callbacks of NettyClient, called on Netty's threads.
 */
public interface NettyListener {

    /**
     * message is the received io.netty.buffer.ByteBuf; the listener releases it.
     */
    void onMessageResponse(Object message);

    /**
     * 1 means connected, anything else a failure or a lost connection.
     */
    void onServiceStatusConnectChanged(int statusCode);
}
