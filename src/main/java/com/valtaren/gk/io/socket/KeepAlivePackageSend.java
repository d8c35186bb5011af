/*
 * Supplies the inherited send loop with a fresh empty frame after each sleep instead of queued
 * data, so traffic flows even on an idle link.
 */
package com.valtaren.gk.io.socket;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Writes an empty frame (length 0, no body) every ConnectionConfig.KEEP_ALIVE_INTERVAL, so an idle
 * connection is kept open and a dead one is found. Receivers skip empty frames.
 */
public class KeepAlivePackageSend extends AbstractPackageSend {

    public KeepAlivePackageSend(SocketChannel channel, ConnectionConfig connectionConfig, NioSocketSession session) {
        super(channel, connectionConfig, session);
    }

    @Override
    protected ByteBuffer nextPackage() throws InterruptedException {
        Thread.sleep(ConnectionConfig.KEEP_ALIVE_INTERVAL);
        // Four bytes hold just the int length prefix; with length 0 there is no body.
        ByteBuffer keepAlive = ByteBuffer.allocate(4);
        keepAlive.putInt(0);
        // flip() sets the limit to 4 and the position to 0, so exactly the prefix is written.
        keepAlive.flip();
        return keepAlive;
    }
}
