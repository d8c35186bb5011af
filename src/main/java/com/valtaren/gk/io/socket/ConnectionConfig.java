/*
 * Holds the address, two frame queues, the listener and a keep-alive flag for one connection. The
 * workers read from and write to the queues, and they end the flag when they close. The flag's
 * methods are synchronized because several threads use them.
 */
package com.valtaren.gk.io.socket;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Everything one connection shares between the connector and its workers: the address, the
 * queues of whole frames to send and received, the listener, and the keep-alive state, which is
 * true from connect complete until the connection closes.
 */
public class ConnectionConfig {
    /** A keep-alive frame (an empty frame, length 0) goes out at this interval. */
    public static final long KEEP_ALIVE_INTERVAL = 30 * 1000;

    private String host;
    private int port;

    /**
     * A LinkedBlockingQueue made without a bound, so offering a frame neither waits nor fails for
     * lack of room.
     */
    private BlockingQueue<ByteBuffer> sendPackageQueue = new LinkedBlockingQueue<ByteBuffer>();
    private BlockingQueue<ByteBuffer> receivedPackageQueue = new LinkedBlockingQueue<ByteBuffer>();

    private SocketConnectionListener socketConnectionListener;

    private boolean keepAlive = false;

    public ConnectionConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public BlockingQueue<ByteBuffer> getSendPackageQueue() {
        return sendPackageQueue;
    }

    public BlockingQueue<ByteBuffer> getReceivedPackageQueue() {
        return receivedPackageQueue;
    }

    public void registerSocketConnectionListener(SocketConnectionListener l) {
        // closeConnection calls this listener whenever it ends a true keep-alive state, so a
        // listener must be registered by then.
        socketConnectionListener = l;
    }

    public SocketConnectionListener getSocketConnectionListener() {
        return socketConnectionListener;
    }

    public synchronized boolean isKeepAlive() {
        return keepAlive;
    }

    public synchronized void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Ends the keep-alive state. Returns true only for the call that ended it, so a close seen by
     * several workers is reported once.
     */
    public synchronized boolean endKeepAlive() {
        // If the sender and the receiver both close, the first call sees true and reports the
        // disconnect, and the second sees false.
        boolean was = keepAlive;
        keepAlive = false;
        return was;
    }
}
