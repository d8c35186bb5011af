/*
 * Wraps one NioSocketSession at a time. connect builds a fresh ConnectionConfig for the address
 * and port, attaches the registered listener and starts the session. Outgoing and incoming
 * messages pass through that config's send and receive queues.
 */
package com.valtaren.gk.io.socket;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

public class SocketCenter {
    private NioSocketSession session;

    private ConnectionConfig connectionConfig;

    private SocketConnectionListener socketConnectionListener;


    public interface OfferReceiveMessageListener {
        public void onOfferReceiveMessage(ByteBuffer message);
    }


    public BlockingQueue<ByteBuffer> getReceivedMsgQueue() {
        return connectionConfig.getReceivedPackageQueue();
    }

    public void registerConnectionListener(SocketConnectionListener l) {
        socketConnectionListener = l;
    }

    /**
     * offer does not block; false means the send queue refused the buffer.
     */
    public boolean sendMsg(ByteBuffer data) {
        return connectionConfig.getSendPackageQueue().offer(data);
    }

    public void connect(String address, int port) {
        // The previous session is shut down only when it reports itself connected.
        if (session != null && session.isConnected()) {
            disconnect();
        }

        this.connectionConfig = new ConnectionConfig(address, port);

        // Only a listener registered before connect reaches this config; later registrations wait
        // for the next connect.
        connectionConfig.registerSocketConnectionListener(socketConnectionListener);

        session = new NioSocketSession(connectionConfig);
        session.init();

    }

    public boolean isConnected() {
        return session.isConnected();
    }

    public void disconnect() {
        session.shutDown();
    }

}
