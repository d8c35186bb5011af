/*
 * Base for the sender threads of a socket session: run takes each frame from nextPackage and
 * writes all of it to the shared channel. Both shutDown and a failed write end in closeConnection.
 * It closes the channel and, through ConnectionConfig, tells the listener about the disconnect
 * only once.
 */
package com.valtaren.gk.io.socket;

import com.valtaren.gk.battle.tools.XLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * A worker that writes frames to the channel until shut down. Subclasses say which frame goes
 * next. A write that fails while running means the connection is lost: the whole session is then
 * shut down.
 */
public abstract class AbstractPackageSend extends Thread {
    protected SocketChannel channel;
    protected ConnectionConfig connectionConfig;
    protected NioSocketSession session;

    /**
     * Volatile because shutDown sets it from another thread while run reads it.
     */
    private volatile boolean running = true;

    public AbstractPackageSend(SocketChannel channel, ConnectionConfig connectionConfig, NioSocketSession session) {
        this.channel = channel;
        this.connectionConfig = connectionConfig;
        this.session = session;
    }

    /**
     * Blocks until the next frame is due.
     */
    protected abstract ByteBuffer nextPackage() throws InterruptedException;

    @Override
    public void run() {
        while (running) {
            try {
                ByteBuffer pack = nextPackage();
                // Both senders write to one channel: a frame is written whole before the other
                // may write.
                synchronized (channel) {
                    // One write may take only part of the buffer, so it repeats until nothing
                    // remains.
                    while (pack.hasRemaining()) {
                        channel.write(pack);
                    }
                }
            } catch (InterruptedException e) {
                break;
            } catch (IOException e) {
                // When running is false, the error came from shutDown closing the channel, so it
                // is neither logged nor reported again.
                if (running) {
                    XLog.i("AbstractPackageSend", "send failed: " + e);
                    session.shutDown();
                }
                break;
            }
        }
    }

    public void shutDown() {
        // Cleared before the interrupt and the close, so the errors these cause in run are taken
        // as a stop and not as a lost connection.
        running = false;
        interrupt();
        closeConnection(channel, connectionConfig);
    }

    /**
     * Closes the channel. Only the first close of a live connection tells the listener it is
     * disconnected, whichever worker comes first.
     */
    static void closeConnection(SocketChannel channel, ConnectionConfig connectionConfig) {
        try {
            channel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (connectionConfig.endKeepAlive()) {
            connectionConfig.getSocketConnectionListener().onDisconnected();
        }
    }
}
