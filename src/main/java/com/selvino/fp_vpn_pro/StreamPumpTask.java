/*
 * Copies bytes one way between a stream pair for a SOCKS connection carried over a JSch
 * direct-tcpip channel. Each chunk read is added to a traffic counter on the owning server. Mode 0
 * adds to bytesReceived and any other mode adds to bytesSent. When the copy loop ends through end
 * of stream or an exception, it disconnects the channel and closes the socket, which ends the
 * connection in both directions.
 */
package com.selvino.fp_vpn_pro;

import com.jcraft.jsch.ChannelDirectTCPIP;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class StreamPumpTask implements Runnable {

    public final SocksServer owner;
    public final InputStream input;
    public final OutputStream output;
    public final ChannelDirectTCPIP channel;
    public final Socket socket;
    /**
     * 0 counts into bytesReceived; every other value counts into bytesSent.
     */
    public final int mode;

    public StreamPumpTask(SocksServer owner, InputStream input, OutputStream output,
            ChannelDirectTCPIP channel, Socket socket, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.input = input;
        this.output = output;
        this.channel = channel;
        this.socket = socket;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: { // Copies the stream and counts into bytesReceived
                try {
                    // read() blocks until data arrives and returns at most 32768 bytes per call.
                    byte[] buffer = new byte[32768];
                    while (true) {
                        int len = input.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        output.write(buffer, 0, len);
                        // Flushing after every chunk forwards data straight away instead of
                        // waiting for the output buffer to fill.
                        output.flush();
                        // The count grows by the bytes actually read, not the buffer size: a
                        // 1200-byte read adds 1200.
                        owner.bytesReceived += len;
                    }
                } catch (Exception ignored) {
                } finally {
                    // The finally block runs on end of stream and on any exception, such as the
                    // peer closing. Each close has its own try, so a failing disconnect still lets
                    // the socket close.
                    try {
                        channel.disconnect();
                    } catch (Exception ignored) {
                    }
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            // Same loop and cleanup as mode 0; only the counter differs.
            default: { // Copies the stream and counts into bytesSent
                try {
                    byte[] buffer = new byte[32768];
                    while (true) {
                        int len = input.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        output.write(buffer, 0, len);
                        output.flush();
                        owner.bytesSent += len;
                    }
                } catch (Exception ignored) {
                } finally {
                    try {
                        channel.disconnect();
                    } catch (Exception ignored) {
                    }
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
        }
    }
}
