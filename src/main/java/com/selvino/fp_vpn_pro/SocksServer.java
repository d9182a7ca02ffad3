/*
 * Holds the state of a loopback SOCKS5 proxy tied to one JSch session. start() runs the listen
 * loop on its own thread, while stop() and the UDP association share the running flag, the server
 * socket and the two socket lists with it. stop() clears running first, then closes every socket
 * it can reach, so blocked accepts, reads and receives end with an exception. handleUdpAssociate
 * relays client datagrams to the server as udpgw frames until the client's control connection
 * closes or the proxy stops.
 */
package com.selvino.fp_vpn_pro;

import android.util.Log;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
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
    /**
     * SshTunnel polls this flag after start() to know the port is ready; the UDP loop keeps going
     * only while it is true.
     */
    public volatile boolean running;
    public final CopyOnWriteArrayList<Socket> clients = new CopyOnWriteArrayList<>();
    /**
     * Holds both Sockets and DatagramSockets, hence Object and the Closeable cast in stop();
     * copy-on-write lists let stop() iterate while other threads add and remove.
     */
    public final CopyOnWriteArrayList<Object> activeSockets = new CopyOnWriteArrayList<>();
    /**
     * handleUdpAssociate adds the full length of each udpgw frame sent toward the server, header
     * included.
     */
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
        // Cleared before anything is closed, so the errors that the closing causes in the UDP loop
        // are not logged.
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
        }
        // Each close has its own catch, so one failing socket does not keep the rest open.
        for (Socket socket : clients) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        clients.clear();
        for (Object socket : activeSockets) {
            try {
                ((java.io.Closeable) socket).close();
            } catch (IOException e) {
            }
        }
        activeSockets.clear();
    }

    /**
     * SOCKS5 UDP ASSOCIATE: datagrams from the client are carried to the server's udpgw
     * (127.0.0.1:7300 on the server side) over one direct-tcpip channel; the replies come back
     * through BackgroundTask's udpgw reader. Returns when the association ends.
     */
    public void handleUdpAssociate(Socket clientSocket, OutputStream clientOut) throws IOException {
        // Port 0 lets the system pick a free loopback port; the client learns it from the reply
        // below.
        DatagramSocket udpSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        activeSockets.add(clientSocket);
        activeSockets.add(udpSocket);
        ChannelDirectTCPIP channel = null;
        try {
            channel = (ChannelDirectTCPIP) session.openChannel("direct-tcpip");
            channel.setHost("127.0.0.1");
            channel.setPort(7300);
            channel.connect(10000);
            int udpPort = udpSocket.getLocalPort();
            clientOut.write(new byte[]{5, 0, 0, 1, 127, 0, 0, 1, (byte) (udpPort >> 8), (byte) udpPort});
            clientOut.flush();
            // A one-element array so the reply thread always sees the client address of the latest
            // datagram.
            SocketAddress[] clientSlot = new SocketAddress[1];
            new Thread(new BackgroundTask(this, channel.getInputStream(), clientSlot, udpSocket, clientSocket, 3)).start();
            // The association lasts as long as the client's TCP connection
            clientSocket.setSoTimeout(0);
            InputStream control = clientSocket.getInputStream();
            // Blocks on the control connection; when it reaches end of stream or fails, closing
            // the UDP socket makes receive() throw and ends the loop below.
            new Thread(() -> {
                try {
                    while (control.read() >= 0) {
                    }
                } catch (IOException e) {
                }
                udpSocket.close();
            }).start();
            OutputStream toServer = channel.getOutputStream();
            byte[] buffer = new byte[65535];
            // Never changes, so every datagram of this association goes under the same udpgw
            // connection id.
            int connectionId = 1;
            while (running && !udpSocket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udpSocket.receive(packet);
                clientSlot[0] = packet.getSocketAddress();
                byte[] data = packet.getData();
                int length = packet.getLength();
                // SOCKS5 UDP header: RSV(2) FRAG(1) ATYP(1) address port; fragments are dropped
                if (length < 10 || data[2] != 0 || (data[3] != 1 && data[3] != 4)) {
                    continue;
                }
                boolean ipv6 = data[3] == 4;
                int addressLength = ipv6 ? 16 : 4;
                int payloadOffset = 4 + addressLength + 2;
                int payloadLength = length - payloadOffset;
                // An IPv6 header takes 22 bytes, so an IPv6 packet of 10 to 21 bytes gives a
                // negative length and is dropped here.
                if (payloadLength < 0) {
                    continue;
                }
                // udpgw message: length(2) flags(1) connection id(2) address port data
                int messageLength = 3 + addressLength + 2 + payloadLength;
                byte[] message = new byte[2 + messageLength];
                message[0] = (byte) (messageLength >> 8);
                message[1] = (byte) messageLength;
                message[2] = (byte) (ipv6 ? 4 : 0);
                message[3] = (byte) (connectionId >> 8);
                message[4] = (byte) connectionId;
                // Starts after the SOCKS type byte, since address, port and payload lie in the
                // same order in both formats.
                System.arraycopy(data, 4, message, 5, addressLength + 2 + payloadLength);
                toServer.write(message);
                toServer.flush();
                bytesReceived += message.length;
            }
        } catch (Exception e) {
            // After a stop or a closed control connection the failure is expected and stays
            // unlogged.
            if (running && !udpSocket.isClosed()) {
                Log.e("SocksBridge", "UDP associate error: " + e.getMessage());
            }
        } finally {
            // Runs on every exit; the client socket is only removed from activeSockets here, not
            // closed.
            if (channel != null) {
                channel.disconnect();
            }
            udpSocket.close();
            activeSockets.remove(clientSocket);
            activeSockets.remove(udpSocket);
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked, and fails on end of stream rather
     * than leaving the buffer part-filled.
     */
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
