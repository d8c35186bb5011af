/*
 * Runs one socket connection from connect to shutdown. init creates and connects a
 * NioSocketConnector on a new background thread, and an IOException there is reported to the
 * config's listener as onConnectionFail. The connector is given this session. connectCompleted
 * then starts two sender workers and one receiver on the connector's channel, all sharing the same
 * ConnectionConfig. shutDown stops whichever of the three workers exist.
 */
package com.valtaren.gk.io.socket;

import android.util.Log;

import com.valtaren.gk.battle.tools.XLog;

import java.io.IOException;

public class NioSocketSession {
    /**
     * Assigned only inside init's background thread, so process must not run before that thread
     * has created it.
     */
    private NioSocketConnector nioSocketConnector;
    private ConnectionConfig connectionConfig;

    private AbstractPackageSend dataPackageSend;
    private AbstractPackageSend keepAlivePackageSend;

    private DataPackageReceive dataPackageReceive;

    public NioSocketSession(ConnectionConfig connectionConfig) {
        this.connectionConfig = connectionConfig;
    }

    public void init() {

        // Connecting happens off the caller's thread, so init returns at once and the outcome
        // arrives later through the listener.
        new Thread() {
            @Override
            public void run() {
                super.run();

                nioSocketConnector = new NioSocketConnector(
                        connectionConfig, NioSocketSession.this);
                try {
                    nioSocketConnector.init();
                    nioSocketConnector.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                    connectionConfig.getSocketConnectionListener().onConnectionFail();
                }
            };

        }.start();

    }

    public void connectCompleted() {
        Log.i("NioSocketSession", "NioSocketSession connectCompleted");
        process();
    }

    public void process() {
        startSendPackage();

        startReceivePackage();
    }

    private void startSendPackage() {
        // Data and keep-alive senders are separate workers writing to the same channel and config.
        dataPackageSend = new DataPackageSend(nioSocketConnector.getChannel(), connectionConfig, this);
        dataPackageSend.start();

        keepAlivePackageSend = new KeepAlivePackageSend(nioSocketConnector.getChannel(), connectionConfig, this);
        keepAlivePackageSend.start();

    }

    private void startReceivePackage() {
        try {
            // If the receiver's constructor throws, the exception is only printed: the senders
            // keep running and dataPackageReceive stays null.
            dataPackageReceive = new DataPackageReceive(
                    nioSocketConnector.getChannel(), connectionConfig, this);
            dataPackageReceive.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void shutDown() {
        // Null checks let shutDown run before process or after a partial start.
        if(dataPackageSend != null) dataPackageSend.shutDown();
        if(keepAlivePackageSend != null) keepAlivePackageSend.shutDown();
        if(dataPackageReceive != null) dataPackageReceive.shutDown();
        XLog.i("NioSocketSession", "NioSocketSession shutDown()....");
    }

    public boolean isConnected() {
        // Connection state comes from the config's keep-alive flag, not from the channel.
        return connectionConfig.isKeepAlive();
    }
}
