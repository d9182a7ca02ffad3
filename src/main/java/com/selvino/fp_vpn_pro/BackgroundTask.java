/*
 * Runs one of five jobs chosen by the mode field, so one Runnable type can carry different work to
 * a worker or to the UI thread. The five generic Object fields hold that job's inputs, and each
 * branch of run casts them back to the types it expects, so the arguments must sit in the slots
 * the chosen mode reads. Mode 0 hands a server response to ApiClient$toggleFeature$1, and mode 1
 * downloads an update APK into the cache directory, posting progress, success or failure to the UI
 * thread. Modes 2 and 3 reset test UI or show a settings prompt, and any other mode relays udpgw
 * replies to a local SOCKS5 UDP client until the stream ends.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import ui.ToastRunnable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketAddress;

import kotlin.jvm.internal.Ref;

public final class BackgroundTask implements Runnable {
    public final int mode;

    /**
     * These slots hold different types per mode; run shows the cast each branch applies, and a
     * wrong type fails with ClassCastException only when run executes.
     */
    public final Object owner;
    public final Object control;
    public final Object label;
    public final Serializable payload;
    public final Object container;

    /**
     * General constructor: the caller picks the mode and must place each argument where run reads
     * it, e.g. mode 0 expects the SharedPreferences in label and the callback in container.
     */
    public BackgroundTask(Object owner, Object control, Serializable payload, Object label, Object container, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.control = control;
        this.payload = payload;
        this.label = label;
        this.container = container;
    }

    /**
     * Sets up mode 1. run then makes a blocking OkHttp execute call, so it belongs off the UI
     * thread; every view change goes back through runOnUiThread.
     */
    public BackgroundTask(MainActivity activity, String downloadUrl, ProgressBar progressBar, TextView statusText, AlertDialog dialogHolder) {
        mode = 1;
        this.owner = activity;
        this.payload = downloadUrl;
        this.control = progressBar;
        this.label = statusText;
        this.container = dialogHolder;
    }

    /**
     * Sets up mode 2, which writes to views directly, so this task must run on the UI thread.
     */
    public BackgroundTask(Ref.BooleanRef testState, Button testButton, TextView resultView, String resultText, ScrollView scrollView) {
        mode = 2;
        this.owner = testState;
        this.control = testButton;
        this.label = resultView;
        this.payload = resultText;
        this.container = scrollView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Response response = (Response) owner;
                ApiClient api = (ApiClient) control;
                String configId = (String) payload;
                TriConsumer callback = (TriConsumer) container;
                // For mode 0, label carries the SharedPreferences and container carries the
                // callback.
                ApiClient$toggleFeature$1.deliverResponse(response, api, configId, (SharedPreferences) label, callback);
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) owner;
                String downloadUrl = (String) payload;
                ProgressBar progressBar = (ProgressBar) control;
                TextView statusText = (TextView) label;
                AlertDialog dialogHolder = (AlertDialog) container;
                try {
                    ApiClient apiClient = ApiClient.Companion.getInstance(activity);
                    OkHttpClient okHttpClient = apiClient.getClient();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(downloadUrl);
                    Response response = okHttpClient.newCall(requestBuilder.build()).execute();
                    // A non-2xx status becomes an IOException, so it lands in the catch below and
                    // reaches the UI as a failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("Code inattendu du serveur : " + response.code());
                    }
                    ResponseBody body = response.body();
                    if (body == null) {
                        throw new IOException("Corps vide de la réponse");
                    } else {
                        long totalBytes = body.contentLength();
                        long bytesDownloaded = 0L;
                        BufferedInputStream input = new BufferedInputStream(body.source().inputStream());
                        File apkFile = new File(activity.getCacheDir(), "fp-vpn-pro-update.apk");
                        // The download always goes to the same cache file name, and any earlier
                        // copy is removed first.
                        if (apkFile.exists()) apkFile.delete();
                        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(apkFile));
                        byte[] bytes = new byte[65536];
                        int bytesRead;
                        int lastPercent = -1;
                        while ((bytesRead = input.read(bytes)) != -1) {
                            output.write(bytes, 0, bytesRead);
                            bytesDownloaded += bytesRead;
                            // contentLength is -1 when the server sends no length, and then no
                            // progress is posted. Example: 655,360 of 2,000,000 bytes gives
                            // 100*655360/2000000 = 32; multiplying in long before dividing keeps
                            // the whole percent without overflow.
                            if (totalBytes > 0L) {
                                int percent = (int) (100L * bytesDownloaded / totalBytes);
                                // Posting only when the whole percent changes limits UI posts to
                                // about 101 per download instead of one per 64 KB chunk.
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    activity.runOnUiThread(new ToastRunnable(percent, 1, progressBar, statusText));
                                }
                            }
                        }
                        output.flush();
                        output.close();
                        input.close();
                        // Streams are flushed and closed before the finished file is handed to
                        // UiStepTask mode 2, so the UI step sees the complete file.
                        activity.runOnUiThread(new UiStepTask(dialogHolder, activity, apkFile, 2));
                    }
                } catch (Exception exc) {
                    Log.e("AppUpdate", "Download failed", exc);
                    activity.runOnUiThread(new UiStepTask(dialogHolder, activity, exc, 3));
                }
                break;
            }
            case 2: {
                Ref.BooleanRef testState = (Ref.BooleanRef) owner;
                Button testButton = (Button) control;
                TextView resultView = (TextView) label;
                String resultText = (String) payload;
                ScrollView scrollView = (ScrollView) container;
                // Clearing the shared flag marks the test as finished before the button returns to
                // its idle text and colour.
                testState.element = false;
                testButton.setText("RUN TEST");
                testButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#0EA5E9")));
                resultView.setText(resultText);
                // scrollView may be null. The scroll is posted so that it runs after the new text
                // has been laid out.
                if (scrollView != null) scrollView.post(new ScrollToBottomTask(scrollView, 3));
                break;
            }
            case 3: {
                MainActivity activity = (MainActivity) owner;
                Button testButton = (Button) control;
                // For mode 3, payload carries a StringBuilder, which is passed on to the settings
                // listener with the button and views.
                StringBuilder dumpBuilder = (StringBuilder) payload;
                TextView resultView = (TextView) label;
                ScrollView scrollView = (ScrollView) container;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Digital Assistant Required!");
                builder.setMessage("Pour exécuter la bascule du Mode Avion automatiquement à chaque cycle sans action manuelle dans le volet de notification, FP_VPN PRO doit être défini comme votre application d'assistance numérique par défaut.\n\nSouhaitez-vous ouvrir les paramètres pour l'activer maintenant ?");
                builder.setPositiveButton("GO TO SETTINGS", new DialogActionListener(activity, testButton, dumpBuilder, resultView, scrollView));
                // A null listener means CANCEL only dismisses the dialog.
                builder.setNegativeButton("CANCEL", null);
                builder.show();
                break;
            }
            default: {
                SocksServer socksServer = (SocksServer) owner;
                InputStream stream = (InputStream) this.control;

                SocketAddress[] clientSlot = (SocketAddress[]) payload;
                DatagramSocket udpSocket = (DatagramSocket) label;
                Socket sshControlSocket = (Socket) container;
                try {
                    // Each pass reads one udpgw frame: a 2-byte big-endian length, then that many
                    // bytes. The loop also stops when the server's running flag clears or the
                    // stream ends between frames.
                    while (socksServer.running) {
                        int lengthHigh = stream.read();
                        if (lengthHigh == -1) break;
                        int lengthLow = stream.read();
                        if (lengthLow == -1) break;
                        // Example: length bytes 0x01 and 0x2C give (1 << 8) | 44 = 300 bytes to
                        // read.
                        int udpgwLength = ((lengthHigh & 0xFF) << 8) | (lengthLow & 0xFF);
                        byte[] message = new byte[udpgwLength];
                        int offset = 0;
                        // read may return fewer bytes than asked, so it loops until the frame is
                        // full; EOF mid-frame throws and ends the relay through the catch.
                        while (offset < udpgwLength) {
                            int read = stream.read(message, offset, udpgwLength - offset);
                            if (read == -1) throw new IOException("Unexpected EOF from udpgw server");
                            offset += read;
                        }
                        // Counted before any filtering and including the two length bytes, so
                        // skipped frames still add to receivedBytes.
                        socksServer.receivedBytes += udpgwLength + 2;
                        // Frames too short to hold the first three bytes are dropped.
                        if (udpgwLength < 3) continue;
                        int flags = message[0];
                        // Frames with bit 0x02 set in the first byte are skipped.
                        if ((flags & 2) != 0) continue;
                        int addrType = 1;
                        // Bit 0x04 selects a 16-byte IPv6 address; otherwise a 4-byte IPv4 address
                        // is read. Both start at offset 3, and addrType uses the SOCKS5 address
                        // type codes 1 and 4.
                        boolean isIpv6 = (flags & 4) != 0;
                        if (isIpv6) addrType = 4;
                        int dataOffset;
                        byte[] targetBytes;
                        int port;
                        if (isIpv6) {
                            // IPv6 layout: 3 leading bytes, 16 address bytes and 2 port bytes, so
                            // the data starts at 21.
                            if (udpgwLength < 21) continue;
                            targetBytes = new byte[16];
                            System.arraycopy(message, 3, targetBytes, 0, 16);
                            // Big-endian port, e.g. bytes 0x00 and 0x35 give 53.
                            port = ((message[19] & 0xFF) << 8) | (message[20] & 0xFF);
                            dataOffset = 21;
                        } else {
                            // IPv4 layout: 3 + 4 + 2 = 9 bytes come before the data.
                            if (udpgwLength < 9) continue;
                            targetBytes = new byte[4];
                            System.arraycopy(message, 3, targetBytes, 0, 4);
                            port = ((message[7] & 0xFF) << 8) | (message[8] & 0xFF);
                            dataOffset = 9;
                        }
                        int dataLength = udpgwLength - dataOffset;
                        // A frame with a full header but no data is dropped.
                        if (dataLength <= 0) continue;
                        SocketAddress client = clientSlot[0];
                        // With no client address stored in the shared slot, there is nowhere to
                        // deliver the reply, so it is dropped.
                        if (client == null) continue;
                        // Repackage the udpgw reply as a SOCKS5 UDP datagram for the local client
                        int headerSize = isIpv6 ? 22 : 10;
                        // The SOCKS5 UDP header is 2 reserved bytes, 1 fragment byte, the address
                        // type, the address and a 2-byte port: 10 bytes for IPv4 and 22 for IPv6.
                        byte[] socksUdp = new byte[headerSize + dataLength];
                        socksUdp[0] = 0;
                        socksUdp[1] = 0;
                        socksUdp[2] = 0;
                        socksUdp[3] = (byte) addrType;
                        System.arraycopy(targetBytes, 0, socksUdp, 4, isIpv6 ? 16 : 4);
                        int portOffset = 4 + (isIpv6 ? 16 : 4);
                        socksUdp[portOffset++] = (byte) ((port >> 8) & 0xFF);
                        socksUdp[portOffset++] = (byte) (port & 0xFF);
                        System.arraycopy(message, dataOffset, socksUdp, headerSize, dataLength);
                        // The destination is read from clientSlot[0] on each frame, so a later
                        // change there redirects the replies that follow.
                        udpSocket.send(new DatagramPacket(socksUdp, socksUdp.length, client));
                    }
                } catch (Exception ignored) {
                } finally {
                    // Both sockets leave the server's active set before they are closed. Close
                    // errors are swallowed separately so that one failure cannot skip the other
                    // close.
                    socksServer.activeSockets.remove(sshControlSocket);
                    socksServer.activeSockets.remove(udpSocket);
                    try { sshControlSocket.close(); } catch (Exception ignored) {}
                    try { udpSocket.close(); } catch (Exception ignored) {}
                }
                break;
            }
        }
    }
}
