/*
 * Connects the channel in blocking mode and then hands control on. init() must run before
 * connect(). connect() opens the connection, flags it alive in the config, tells the listener and
 * then starts the session's workers. getChannel() exposes the channel afterwards.
 */
package com.valtaren.gk.io.socket;

import com.valtaren.gk.battle.tools.XLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * Opens the channel and connects it (blocking) to the config's address. On success the
 * connection is marked alive, the listener hears connect complete and the session starts its
 * workers.
 */
public class NioSocketConnector {
    private ConnectionConfig connectionConfig;
    private NioSocketSession session;
    private SocketChannel channel;

    public NioSocketConnector(ConnectionConfig connectionConfig, NioSocketSession session) {
        this.connectionConfig = connectionConfig;
        this.session = session;
    }

    public void init() throws IOException {
        // A freshly opened SocketChannel is in blocking mode, so connect() below waits until the
        // connection is made or fails.
        channel = SocketChannel.open();
    }

    public void connect() throws IOException {
        try {
            channel.connect(new InetSocketAddress(connectionConfig.getHost(), connectionConfig.getPort()));
        } catch (IOException e) {
            // Closing on failure releases the socket, and a closed channel can't connect again, so
            // init() has to run before another try.
            channel.close();
            throw e;
        }
        XLog.i("NioSocketConnector", "connected to " + connectionConfig.getHost() + ":" + connectionConfig.getPort());

        // Reached only after a successful connect; on a failure the exception is rethrown above
        // and this flag is left unchanged.
        connectionConfig.setKeepAlive(true);
        // The listener goes first: it starts reading the received queue and queues the login
        // before the workers run, so a close seen at once by the receiver finds it ready.
        connectionConfig.getSocketConnectionListener().onConnectionComplete();
        session.connectCompleted();
    }

    public SocketChannel getChannel() {
        return channel;
    }
}
