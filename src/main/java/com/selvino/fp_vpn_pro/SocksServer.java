package com.selvino.fp_vpn_pro;

import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dispatch.TaskRunner;

/**
 * Local SOCKS5 server on loopback whose CONNECT requests are carried through the SSH session as
 * direct-tcpip channels (ServiceTaskRunner kind 7); the listen loop is TaskRunner task 16.
 */
public final class SocksServer {
    public final int port;
    public final Session session;
    public volatile ServerSocket serverSocket;
    public volatile boolean running;
    public final CopyOnWriteArrayList<Socket> clients = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Object> activeSockets = new CopyOnWriteArrayList<>();
    public volatile long bytesReceived;
    public volatile long bytesSent;
    public volatile long receivedBytes;

    public SocksServer(Session session, int port) {
        this.session = session;
        this.port = port;
    }

    public void start() {
        new Thread(new TaskRunner(16, this)).start();
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
        }
        for (Socket socket : clients) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        clients.clear();
    }

    public void handleUdpAssociate(Socket clientSocket, OutputStream clientOut) throws IOException {
    }

    public static void readFully(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int n = in.read(buffer, offset, buffer.length - offset);
            if (n < 0) {
                throw new IOException("Unexpected end of SOCKS stream");
            }
            offset += n;
        }
    }
}
