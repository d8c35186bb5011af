/*
 * Supplies the inherited send loop with frames taken from the config's send package queue, so
 * frames go out in the order they were queued.
 */
package com.valtaren.gk.io.socket;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Writes the frames queued on the send queue, in order.
 */
public class DataPackageSend extends AbstractPackageSend {

    public DataPackageSend(SocketChannel channel, ConnectionConfig connectionConfig, NioSocketSession session) {
        super(channel, connectionConfig, session);
    }

    @Override
    protected ByteBuffer nextPackage() throws InterruptedException {
        // take() blocks this worker until a frame is queued, and an interrupt ends the wait with
        // InterruptedException.
        return connectionConfig.getSendPackageQueue().take();
    }
}
