/*
 * Runs a thread that turns the socket's byte stream into frame buffers on the received queue,
 * where createFromByteBuffer can parse them.
 */
package com.valtaren.gk.io.socket;

import com.valtaren.gk.battle.tools.XLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Reads frames from the channel: a 4-byte big-endian length, then that many bytes. Each frame,
 * length included, goes on the received queue as one buffer; empty frames are keep-alives and
 * are skipped. The end of the stream or a read error while running shuts the session down.
 */
public class DataPackageReceive extends Thread {
    private SocketChannel channel;
    private ConnectionConfig connectionConfig;
    private NioSocketSession session;
    private DataInputStream in;

    private volatile boolean running = true;

    public DataPackageReceive(SocketChannel channel, ConnectionConfig connectionConfig, NioSocketSession session)
            throws IOException {
        this.channel = channel;
        this.connectionConfig = connectionConfig;
        this.session = session;
        // Reads through the socket's stream, whose readInt and readFully block until the bytes
        // arrive.
        this.in = new DataInputStream(channel.socket().getInputStream());
    }

    @Override
    public void run() {
        try {
            while (running) {
                // At the end of the stream readInt throws EOFException, which ends the loop like
                // any other read error.
                int length = in.readInt();
                if (length == 0)
                    continue;
                ByteBuffer frame = ByteBuffer.allocate(4 + length);
                frame.putInt(length);
                // Fills the backing array after the length, and rewind moves the position back to
                // 0 so the parser sees the length first; a length of 34 gives a 38-byte buffer.
                in.readFully(frame.array(), 4, length);
                frame.rewind();
                connectionConfig.getReceivedPackageQueue().offer(frame);
            }
        } catch (IOException e) {
            if (running) {
                XLog.i("DataPackageReceive", "connection closed: " + e);
                session.shutDown();
            }
        }
    }

    public void shutDown() {
        // Cleared before the close, so the failure this causes in the blocked read is not reported
        // as a lost connection.
        running = false;
        AbstractPackageSend.closeConnection(channel, connectionConfig);
    }
}
