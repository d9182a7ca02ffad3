/*
 * Runs one of thirteen small jobs, chosen by the integer kind, against a caller-supplied owner and
 * payload whose types must match that job. The jobs are: scanner and main-screen popups and their
 * delayed dismissal; background download of announcement icons; watching an SSH session; reading a
 * native UDP process's output; a per-client SOCKS5 handler that bridges to an SSH direct-tcpip
 * channel; VPN tunnel teardown; launch-error reporting; serial executor chaining; barcode result
 * packaging; and font delivery. Most jobs read or write state held on the owner, such as running
 * flags, the shared SSH session, the client socket list, the wake lock and the active tunnel
 * lists. Some jobs chain into others: case 0 posts a case 1 instance to remove its popup 2000 ms
 * later, and the two-argument constructor always produces kind 8, which runs stopTunnel.
 */
package com.selvino.fp_vpn_pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.Session;

import com.selvino.fp_vpn_pro.ApiClient;
import com.google.zxing.ResultMetadataType;
import app.callbacks.ErrorCallbacks;
import capture.ScanFrame;
import capture.ScanResultHolder;
import capture.ScanSession;
import concurrent.SerialExecutor;
import app.xray.XrayRunner;
import okhttp3.ResponseBody;
import okhttp3.Request;
import okhttp3.Response;
import com.journeyapps.barcodescanner.RawImageData;
import okhttp3.OkHttpClient;
import scan.ScanHost;
import app.config.AppUtils;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import app.dispatch.TaskRunner;
import util.TextHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runnable that performs one of several tasks, selected by {@code kind},
 * on the given owner and payload.
 */
public final class ServiceTaskRunner implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 11 have their own case, and any other value falls
     * to the default font-callback branch.
     */
    public final int kind;
    /**
     * Object the chosen case acts on. Each case casts it to a fixed type, so a mismatched owner
     * makes run() throw ClassCastException.
     */
    public final Object owner;
    /**
     * Second argument for the chosen case, cast per case just like owner; for example, a String
     * message for kind 0 or a client Socket for kind 7.
     */
    public final Object payload;

    /**
     * General constructor with no validation. The caller must pair owner and payload with the
     * types that the case for kind expects.
     */
    public ServiceTaskRunner(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Fixes kind to 8 so that run() goes straight to stopTunnel. A null panelServerIp makes that
     * teardown skip the disconnect request to the API.
     */
    public ServiceTaskRunner(VpnTunnelService vpnTunnelService, String panelServerIp) {
        this.kind = 8;
        this.owner = vpnTunnelService;
        this.payload = panelServerIp;
    }

    @Override
    public void run() {
        switch (this.kind) {
            // Case 0 builds a rounded, themed popup that shows the payload text over the scanner
            // screen. If any step throws, it shows a plain Toast instead.
            case 0: {
                final CustomScannerActivity customScannerActivity = (CustomScannerActivity) this.owner;
                String message = (String) this.payload;
                // All dp sizes go through scaleFunction, built from the display density, and are
                // read back with Number.intValue() as pixel values.
                Integer paddingVertical = 12;
                Integer elevationDp = 32;
                int backgroundColor;
                int strokeColor;
                int textColor;
                try {
                    Resources resources = customScannerActivity.getResources();
                    float density = resources.getDisplayMetrics().density;
                    Integer paddingHorizontal = 16;
                    final ScaleFunction scaleFunction = new ScaleFunction(density);
                    // The theme comes from the activity's private preferences; a missing
                    // "app_theme" key counts as "system", so night mode follows the device
                    // configuration.
                    SharedPreferences sp = customScannerActivity.getSharedPreferences("", Context.MODE_PRIVATE);
                    String theme = sp.getString("app_theme", "system");
                    boolean darkMode;
                    // Dark unless "light" is chosen; "dark" or the system night mode turns it on
                    if (!"light".equals(theme) && ("dark".equals(theme) || (customScannerActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                        darkMode = true;
                    } else {
                        darkMode = false;
                    }
                    String backgroundHex;
                    if (darkMode) {
                        backgroundHex = "";
                    } else {
                        backgroundHex = "";
                    }
                    // Any exception from colour parsing or from building the views below is caught
                    // at the end of this case, and the message is then shown as a plain short
                    // Toast.
                    backgroundColor = Color.parseColor(backgroundHex);
                    String strokeHex;
                    if (darkMode) {
                        strokeHex = "";
                    } else {
                        strokeHex = "";
                    }
                    strokeColor = Color.parseColor(strokeHex);
                    if (darkMode) {
                        textColor = Color.WHITE;
                    } else {
                        textColor = Color.parseColor("");
                    }
                    LinearLayout container = new LinearLayout(customScannerActivity);
                    container.setOrientation(LinearLayout.HORIZONTAL);
                    container.setGravity(Gravity.CENTER_VERTICAL);
                    // Left and right padding use 16, top and bottom use 12, each scaled the same
                    // way.
                    container.setPadding(((Number) scaleFunction.apply(paddingHorizontal)).intValue(), ((Number) scaleFunction.apply(paddingVertical)).intValue(), ((Number) scaleFunction.apply(paddingHorizontal)).intValue(), ((Number) scaleFunction.apply(paddingVertical)).intValue());
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(backgroundColor);
                    // The corner radius reuses the scaled horizontal padding, and the border is
                    // one scaled unit wide in strokeColor.
                    shape.setCornerRadius((float) ((Number) scaleFunction.apply(paddingHorizontal)).intValue());
                    shape.setStroke(((Number) scaleFunction.apply(1)).intValue(), strokeColor);
                    container.setBackground(shape);
                    container.setElevation((float) ((Number) scaleFunction.apply(elevationDp)).intValue());
                    TextView textView = new TextView(customScannerActivity);
                    textView.setText(message);
                    textView.setTextColor(textColor);
                    textView.setTextSize(13.0f);
                    // Multi-line with no ellipsis, so a long message wraps in full instead of
                    // being cut.
                    textView.setSingleLine(false);
                    textView.setMaxLines(Integer.MAX_VALUE);
                    textView.setEllipsize(null);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    container.addView(textView);
                    int marginHorizontalPx = ((Number) scaleFunction.apply(20)).intValue();
                    // The popup fills the screen width less the scaled margin on each side; a
                    // scaled margin of 50 px on a 1080 px screen gives 1080 - 100 = 980 px.
                    int toastWidth = customScannerActivity.getResources().getDisplayMetrics().widthPixels - 2 * marginHorizontalPx;
                    final PopupWindow toastPopup = new PopupWindow(container, toastWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Not touchable or focusable, so touches and key input reach the scanner
                    // underneath while the popup is visible.
                    toastPopup.setTouchable(false);
                    toastPopup.setFocusable(false);
                    toastPopup.setOutsideTouchable(false);
                    toastPopup.setElevation((float) ((Number) scaleFunction.apply(elevationDp)).intValue());

                    View rootView = customScannerActivity.getWindow().getDecorView();
                    final PopupDisplayAction showRunnable = new PopupDisplayAction(customScannerActivity, toastPopup, rootView, scaleFunction);
                    // The popup can only be shown once the window is attached
                    if (rootView.getWindowToken() != null) {
                        showRunnable.invoke();
                    } else {
                        // With no window token yet, the show action is queued on the root view,
                        // wrapped in a TaskRunner, to run later.
                        rootView.post(new TaskRunner(10, showRunnable));
                    }
                    // Schedules case 1 of this class on the container's queue 2000 ms later to
                    // dismiss this same popup.
                    container.postDelayed(new ServiceTaskRunner(customScannerActivity, 1, toastPopup), 2000);
                } catch (Exception e) {
                    try {
                        // Uses the application context so the fallback does not depend on the
                        // activity's window.
                        Toast.makeText(customScannerActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e2) {
                    }
                }
                return;
            }
            // Case 1 dismisses a popup built by case 0, but only while the scanner activity is
            // neither finishing nor destroyed; dismiss errors are ignored.
            case 1: {
                Activity activity = (CustomScannerActivity) this.owner;
                PopupWindow popupWindow = (PopupWindow) this.payload;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            // Case 2 walks the announcements and downloads each referenced icon that is not yet in
            // the local cache. It uses blocking execute() calls, so it has to run off the main
            // thread.
            case 2: {
                MainActivity mainActivity = (MainActivity) this.owner;
                List<Map<Object, Object>> allAnnouncements = (List) this.payload;
                String currentServerUrl = mainActivity.buildServerUrl();
                OkHttpClient client = ApiClient.getInstance(mainActivity).getClient();
                for (Map<Object, Object> announcement : allAnnouncements) {
                    String emptyPath = "";
                    Object iconPathValue = announcement.get("icon_path");
                    // A missing or non-String icon_path becomes empty, and the check below then
                    // skips that announcement.
                    String iconPath = iconPathValue instanceof String ? (String) iconPathValue : null;
                    if (iconPath == null) {
                        iconPath = emptyPath;
                    }
                    // Empty paths and the built-in default path never trigger a download.
                    if (iconPath.length() > 0 && !iconPath.equals("/icons/default_tweak.png")) {
                        Object iconBaseUrlValue = announcement.get("icon_base_url");
                        String iconBaseUrl = iconBaseUrlValue instanceof String ? (String) iconBaseUrlValue : null;
                        if (iconBaseUrl == null) {
                            // With no per-announcement base URL, the icon is resolved against the
                            // current server URL.
                            iconBaseUrl = currentServerUrl;
                        }
                        final String fullIconUrl = TextHelper.joinUrl(iconBaseUrl, iconPath);
                        // The cache file is derived from the full URL; if that file already
                        // exists, no request is made.
                        File cachedFile = MainActivity.getIconFile(mainActivity, fullIconUrl);
                        if (!cachedFile.exists()) {
                            try {
                                Request.Builder builder = new Request.Builder();
                                builder.url(fullIconUrl);
                                Response response = client.newCall(builder.build()).execute();
                                try {
                                    // Unsuccessful responses or an absent body write nothing, so
                                    // the same icon is requested again on a later run.
                                    if (response.isSuccessful()) {
                                        ResponseBody body = response.body();
                                        byte[] iconBytes = body != null ? body.bytes() : null;
                                        if (iconBytes != null) {
                                            // The whole body is buffered in memory and written to
                                            // the cache file in one call.
                                            FileOutputStream fos = new FileOutputStream(cachedFile);
                                            try {
                                                fos.write(iconBytes);
                                            } catch (Throwable t) {
                                                // On a write failure, the stream is handed to the
                                                // helper along with the throwable before rethrowing,
                                                // so the outer handler sees the original error.
                                                AppUtils.closeWithSuppressed(fos, t);
                                                throw t;
                                            }
                                            fos.close();
                                            Log.d("MainActivity", "Pre-fetched and cached icon: " + fullIconUrl);
                                        }
                                    }
                                } catch (Throwable t) {
                                    AppUtils.closeWithSuppressed(response, t);
                                    throw t;
                                }
                                response.close();
                            } catch (Exception e4) {
                                Log.e("MainActivity", "Failed to pre-fetch icon: " + fullIconUrl, e4);
                            }
                        }
                    }
                }
                return;
            }
            // Case 3 is the same guarded dismissal as case 1, for a popup owned by the main
            // activity.
            case 3: {
                Activity activity = (MainActivity) this.owner;
                PopupWindow popupWindow = (PopupWindow) this.payload;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            // Case 4 monitors the SSH tunnel every 5 s until it stops or the session drops. Loss
            // is reported only while running is still true, so a deliberate stop ends the loop
            // silently.
            case 4: {
                SshTunnel sshTunnel = (SshTunnel) this.owner;
                ConnectCallback callback = (ConnectCallback) this.payload;
                while (true) {
                    try {
                        Session session;
                        // The session is read into a local once, so the null check and
                        // isConnected() test the same object even if the field changes
                        // concurrently.
                        if (!sshTunnel.running || (session = sshTunnel.session) == null || !session.isConnected()) {
                            if (sshTunnel.running) {
                                Log.w("NativeSSH", "SSH Session disconnected unexpectedly");
                                callback.onConnectionLost("SSH connection lost", false);
                            }
                            return;
                        }
                        // An interrupt during this sleep ends monitoring without calling the
                        // callback.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        Log.e("NativeSSH", "Error in monitor thread: " + e.getMessage());
                        return;
                    }
                }
            }
            // Case 5 forwards the native UDP process's standard output to the log line by line. It
            // stops at end of stream or once running is false, but running is only checked between
            // lines, so a blocked readLine waits for output or for the stream to close.
            case 5: {
                Process process = (Process) this.owner;
                UdpCustomTunnel udpCustomTunnel = (UdpCustomTunnel) this.payload;
                try {
                    InputStream inputStream = process.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
                    while (true) {
                        if (!udpCustomTunnel.running) {
                            break;
                        }
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        Log.i("NativeUDP", "[libudp] " + line);
                        // The checks are case-insensitive (the last argument is ignoreCase). A
                        // matching line is only logged as critical; the tunnel is not stopped
                        // here.
                        if (StringsKt.contains(line, "failed to initialize", true)
                                || StringsKt.contains(line, "authentication error", true)
                                || StringsKt.contains(line, "invalid configuration", true)) {
                            Log.e("NativeUDP", "libudp.so rapporte une erreur critique : " + line);
                        }
                    }
                } catch (Exception e) {
                    // Errors after the tunnel has stopped are expected when the stream closes, so
                    // they are logged only while it is still running.
                    if (udpCustomTunnel.running) {
                        Log.w("NativeUDP", "Log thread terminé : " + e.getMessage());
                    }
                }
                return;
            }
            // Case 6 hands one log line to the callback on whatever thread runs this task.
            case 6: {
                ((LogLineCallback) this.owner).onLogLine((String) this.payload);
                return;
            }
            // Case 7 serves one accepted SOCKS5 client. It answers the greeting with no
            // authentication, parses the request, and opens an SSH direct-tcpip channel to the
            // target, pumping bytes both ways on two threads. This thread blocks until both pumps
            // finish.
            case 7: {
                SocksServer socksServer = (SocksServer) this.owner;
                Socket clientSocket = (Socket) this.payload;
                CopyOnWriteArrayList<Socket> clients = socksServer.clients;
                ChannelDirectTCPIP channel = null;
                try {
                    // A 10 s read timeout during the handshake stops a silent client from holding
                    // this thread; it is raised to 30 s once the channel is up.
                    clientSocket.setSoTimeout(10000);
                    clientSocket.setTcpNoDelay(true);
                    // 256 KiB socket buffers (262144 = 256 * 1024) on both directions.
                    clientSocket.setSendBufferSize(262144);
                    clientSocket.setReceiveBufferSize(262144);
                    InputStream clientIn = clientSocket.getInputStream();
                    OutputStream clientOut = clientSocket.getOutputStream();
                    // SOCKS5 greeting: version, method count, methods
                    if (clientIn.read() != 5) {
                        clientSocket.close();
                        return;
                    }
                    int nmethods = clientIn.read();
                    if (nmethods < 0) {
                        clientSocket.close();
                        return;
                    }
                    // The offered method list is read and then discarded; whatever the client
                    // offers, the reply below selects method 0.
                    byte[] methods = new byte[nmethods];
                    SocksServer.readFully(clientIn, methods);
                    // mended: the SOCKS5 replies and the channel type stood blank here and below
                    clientOut.write(new byte[]{5, 0});
                    clientOut.flush();
                    // Request header: version, command, reserved, address type
                    byte[] cmdHeader = new byte[4];
                    SocksServer.readFully(clientIn, cmdHeader);
                    int cmd = cmdHeader[1] & 255;
                    int atype = cmdHeader[3] & 255;
                    String host;
                    if (atype == 1) {
                        byte[] addr = new byte[4];
                        SocksServer.readFully(clientIn, addr);
                        host = (addr[0] & 255) + "." + (addr[1] & 255) + "." + (addr[2] & 255) + "." + (addr[3] & 255);
                    } else if (atype == 3) {
                        int adLen = clientIn.read();
                        if (adLen < 0) {
                            clientSocket.close();
                            return;
                        }
                        byte[] adBuf = new byte[adLen];
                        SocksServer.readFully(clientIn, adBuf);
                        host = new String(adBuf);
                    } else if (atype == 4) {
                        byte[] addr6 = new byte[16];
                        SocksServer.readFully(clientIn, addr6);
                        host = java.net.InetAddress.getByAddress(addr6).getHostAddress();
                    } else {
                        clientSocket.close();
                        return;
                    }
                    byte[] portBuf = new byte[2];
                    SocksServer.readFully(clientIn, portBuf);
                    // The port is big-endian: bytes 0x01 0xBB give (1 << 8) | 187 = 443.
                    int targetPort = (portBuf[0] & 255) << 8 | (portBuf[1] & 255);
                    // UDP ASSOCIATE (3) is delegated. Returning here still runs the finally block,
                    // so the client socket is removed and closed once handleUdpAssociate returns.
                    if (cmd == 3) {
                        socksServer.handleUdpAssociate(clientSocket, clientOut);
                        return;
                    }
                    // Only CONNECT (1) goes on. Other commands get reply code 7 (command not
                    // supported) in a 10-byte reply: version, code, reserved, type 1, four zero
                    // address bytes and two zero port bytes.
                    if (cmd != 1) {
                        clientOut.write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                        clientOut.flush();
                        clientSocket.close();
                        return;
                    }
                    // Every client opens its own channel on the one SSH session shared through
                    // socksServer.
                    channel = (ChannelDirectTCPIP) socksServer.session.openChannel("direct-tcpip");
                    channel.setHost(host);
                    channel.setPort(targetPort);
                    // Enlarge the channel's window and packet size through the first class in the hierarchy that declares the setter
                    try {
                        // getDeclaredMethod only sees methods declared on that exact class, so
                        // each loop climbs the superclasses until one declares the setter. If none
                        // does, the class becomes null and the value is left unchanged. The window
                        // is 4 MiB (4194304) and the packet size 64 KiB (65536).
                        Class<?> cls = channel.getClass();
                        while (cls != null) {
                            try {
                                Method method = cls.getDeclaredMethod("setLocalWindowSize", new Class[]{Integer.TYPE});
                                method.setAccessible(true);
                                method.invoke(channel, new Object[]{4194304});
                                break;
                            } catch (NoSuchMethodException notFound) {
                                cls = cls.getSuperclass();
                            }
                        }
                        Class<?> packetClass = channel.getClass();
                        while (packetClass != null) {
                            try {
                                Method packetSetter = packetClass.getDeclaredMethod("setLocalPacketSize", new Class[]{Integer.TYPE});
                                packetSetter.setAccessible(true);
                                packetSetter.invoke(channel, new Object[]{65536});
                                break;
                            } catch (NoSuchMethodException notFound) {
                                packetClass = packetClass.getSuperclass();
                            }
                        }
                    } catch (Exception reflectionEx) {
                        Log.e("SocksBridge", "Failed to set custom window size via reflection: " + reflectionEx.getMessage());
                    }
                    // Waits at most 10 000 ms for the SSH server to open the forward.
                    channel.connect(10000);
                    if (channel.isConnected()) {
                        // Success reply code 0 with a zero IPv4 bound address and port.
                        clientOut.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                        clientOut.flush();
                        clientSocket.setSoTimeout(30000);
                        InputStream chIn = channel.getInputStream();
                        OutputStream chOut = channel.getOutputStream();
                        // One pump copies client to channel and the other channel to client; the
                        // last argument tells the two directions apart.
                        Thread t1 = new Thread(new StreamPumpTask(socksServer, clientIn, chOut, channel, clientSocket, 0));
                        Thread t2 = new Thread(new StreamPumpTask(socksServer, chIn, clientOut, channel, clientSocket, 1));
                        t1.start();
                        t2.start();
                        // Joining both threads keeps this handler alive, so the cleanup in finally
                        // runs only after both directions have ended.
                        t1.join();
                        t2.join();
                    } else {
                        // A channel that returns without being connected gets reply code 5
                        // (connection refused).
                        clientOut.write(new byte[]{5, 5, 0, 1, 0, 0, 0, 0, 0, 0});
                        clientOut.flush();
                    }
                } catch (Exception e) {
                    Log.e("SocksBridge", "SOCKS Bridge handling error", e);
                } finally {
                    // Runs on every exit path, including early returns. It removes the socket from
                    // the shared clients list, then disconnects the channel and closes the socket,
                    // ignoring errors from either.
                    clients.remove(clientSocket);
                    if (channel != null) {
                        try {
                            channel.disconnect();
                        } catch (Exception e) {
                        }
                    }
                    try {
                        clientSocket.close();
                    } catch (Exception e) {
                    }
                }
                return;
            }
            // Case 8 runs the full tunnel teardown with the service and panel IP given to the
            // two-argument constructor.
            case 8:
                stopTunnel();
                return;
            // Case 9 reports a launch failure. It clears extra and value before calling back, so
            // the engine is already reset when the callback runs, and a null message becomes a
            // fixed French text.
            case 9: {
                XrayRunner engineRef = (XrayRunner) this.owner; // StatefulServiceEngine is XrayRunner: error is extra, source is value
                Exception ex = (Exception) this.payload;
                ErrorCallbacks cb = (ErrorCallbacks) engineRef.extra;
                engineRef.extra = null;
                engineRef.value = null;
                if (cb != null) {
                    String message = ex.getMessage();
                    if (message == null) {
                        message = "Erreur de lancement inconnue";
                    }
                    cb.onError(message);
                }
                return;
            }
            // Case 10 runs one queued command, then calls scheduleNext in finally, so the next
            // task is scheduled even when the command throws; the exception still propagates.
            case 10: {
                SerialExecutor serialExecutor = (SerialExecutor) this.owner;
                Runnable command = (Runnable) this.payload;
                try {
                    command.run();
                } finally {
                    serialExecutor.scheduleNext();
                }
                return;
            }
            // Case 11 turns a decoded barcode into a result Intent for the calling activity,
            // optionally saving the scanned frame as a JPEG file whose path is added to the
            // result.
            case 11: {
                final ScanHost scanService = (ScanHost) this.owner;
                ScanResultHolder rawResult = (ScanResultHolder) this.payload;
                ScanSession session = (ScanSession) scanService.session;
                final Activity activity = session.activity;
                String resultImagePath = null;
                // Image work is done only when the session asked for an image.
                if (session.hasImage) {
                    ScanFrame sourceFrame = rawResult.frame;
                    RawImageData sourceImage = sourceFrame.image;
                    int previewWidth = sourceImage.getWidth();
                    int previewHeight = sourceImage.getHeight();
                    int rotation = sourceFrame.rotation;
                    Rect bounds = new Rect(0, 0, previewWidth, previewHeight);
                    // The raw preview bytes, in the frame's own format, are compressed to JPEG at
                    // quality 90 over the full frame. The JPEG is then decoded with inSampleSize
                    // 2, halving each side, so a 1280x720 frame gives a 640x360 bitmap.
                    YuvImage yuvImage = new YuvImage(sourceImage.getData(), sourceFrame.format, previewWidth, previewHeight, null);
                    ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                    yuvImage.compressToJpeg(bounds, 90, jpegStream);
                    byte[] byteArray = jpegStream.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap original = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    Bitmap displayedBitmap = original;
                    // The bitmap is turned by the frame's rotation in degrees; 90 turns 640x360
                    // into 360x640.
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate((float) rotation);
                        Bitmap transformed = Bitmap.createBitmap(displayedBitmap, 0, 0, displayedBitmap.getWidth(), displayedBitmap.getHeight(), matrix, false);
                        displayedBitmap = transformed;
                    }
                    try {
                        // The image is saved as a JPEG at quality 100 in a new temp file under the
                        // cache dir. On an IOException it is only logged, the path stays null, and
                        // no image extra is added.
                        File capturedImagePath = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
                        FileOutputStream fileStream = new FileOutputStream(capturedImagePath);
                        displayedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
                        fileStream.close();
                        resultImagePath = capturedImagePath.getAbsolutePath();
                    } catch (IOException e) {
                        Log.w("", "Unable to create temporary file and store bitmap! " + e);
                    }
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra("SCAN_RESULT", rawResult.result.getText());
                intent.putExtra("SCAN_RESULT_FORMAT", rawResult.result.getBarcodeFormat().toString());
                byte[] rawBytes = rawResult.result.getRawBytes();
                // Raw bytes are attached only when present and non-empty.
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                Map<ResultMetadataType, Object> metadata = rawResult.result.getResultMetadata();
                if (metadata != null) {
                    ResultMetadataType resultMetadataKey = ResultMetadataType.UPC_EAN_EXTENSION;
                    if (metadata.containsKey(resultMetadataKey)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(resultMetadataKey).toString());
                    }
                    Number number = (Number) metadata.get(ResultMetadataType.ORIENTATION);
                    if (number != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", number.intValue());
                    }
                    String ec = (String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (ec != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ec);
                    }
                    // Byte segments are numbered from zero, giving keys
                    // SCAN_RESULT_BYTE_SEGMENTS_0, _1 and so on, in iteration order.
                    Iterable<byte[]> iterable = (Iterable) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
                    if (iterable != null) {
                        int i = 0;
                        for (byte[] bytes : iterable) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i, bytes);
                            i++;
                        }
                    }
                }
                if (resultImagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", resultImagePath);
                }
                // The result is set before the session finishes, so the caller receives it along
                // with RESULT_OK.
                activity.setResult(Activity.RESULT_OK, intent);
                session.finish();
                return;
            }
            // Any kind outside 0 to 11 delivers the payload Typeface to the owner's font callback.
            default:
                ((ResourcesCompat.FontCallback) this.owner).onFontRetrieved((Typeface) this.payload);
        }
    }

    /**
     * Tears the VPN down in order: disconnect request, wake lock, primary and active SSH tunnels,
     * primary and active UDP tunnels, proxy resources, then the slowDNS process. Each step has its
     * own catch, so one failure does not skip the rest.
     */
    private final void stopTunnel() {
        VpnTunnelService svc = (VpnTunnelService) this.owner;
        String panelServerIp = (String) this.payload;
        try {
            try {
                // The disconnect request is sent only when a panel IP was supplied, and a failure
                // there is only logged.
                if (panelServerIp != null) {
                    try {
                        ApiClient.getInstance(svc).disconnectSync();
                    } catch (Exception e) {
                        Log.e("VpnService", "Failed to send disconnect ping: " + e.getMessage());
                    }
                }
                try {
                    PowerManager.WakeLock wakeLock = svc.wakeLock;
                    // The isHeld check avoids releasing a lock that is not held, which throws for
                    // a reference-counted wake lock; the field is then cleared either way.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    svc.wakeLock = null;
                    Log.i("VpnService", "WakeLock released.");
                } catch (Exception e) {
                    Log.e("VpnService", "Failed to release WakeLock: " + e.getMessage());
                }
                try {
                    SshTunnel sshTunnel = svc.configStore;
                    if (sshTunnel != null) {
                        sshTunnel.stop();
                    }
                } catch (Exception e) {
                    Log.e("VpnService", "Error stopping sshService: " + e.getMessage());
                }
                Iterable<SshTunnel> sshTunnels = svc.activeSshServices;
                // Each active tunnel is stopped separately, so one failing stop does not leave the
                // others running; the list is emptied afterwards.
                for (SshTunnel activeTunnel : sshTunnels) {
                    try {
                        activeTunnel.stop();
                    } catch (Exception e) {
                        Log.e("VpnService", "Error stopping activeSshService: " + e.getMessage());
                    }
                }
                svc.activeSshServices.clear();
                try {
                    UdpCustomTunnel udpCustomTunnel = svc.coreEngine;
                    if (udpCustomTunnel != null) {
                        udpCustomTunnel.stop();
                    }
                } catch (Exception e) {
                    Log.e("VpnService", "Error stopping udpService: " + e.getMessage());
                }
                Iterable<UdpCustomTunnel> udpTunnels = svc.activeUdpServices;
                // Same per-item stop and clear as the SSH list, for the active UDP tunnels.
                for (UdpCustomTunnel activeUdpTunnel : udpTunnels) {
                    try {
                        activeUdpTunnel.stop();
                    } catch (Exception e) {
                        Log.e("VpnService", "Error stopping activeUdpService: " + e.getMessage());
                    }
                }
                svc.activeUdpServices.clear();
                try {
                    svc.closeProxyResources();
                } catch (Exception e) {
                    Log.e("VpnService", "Error stopping local injector: " + e.getMessage());
                }
                try {
                    svc.stopSlowDnsProcess(null);
                } catch (Exception e) {
                    Log.e("VpnService", "Error stopping slowDNS process: " + e.getMessage());
                }
            } catch (Exception e) {
                Log.e("VpnService", "Error closing tunnel components: " + e.getMessage());
            }
        } finally {
            // Runs even after an unexpected error: it clears the stopping flag and posts the
            // follow-up service task to the main thread.
            svc.stopping = false;
            new Handler(Looper.getMainLooper()).post(new VpnServiceTask(svc, 0));
        }
    }
}
