/*
 * Exercises MainActivity's network tools and the pieces around the tunnel service against real
 * loopback sockets: a JDK HTTP server, a small UDP DNS responder and a closed port. Tools are
 * opened through ActionDialogClickListener with the action number their menu entry uses. Their
 * threads post results to the main thread, and await runs the main looper until a button label
 * shows the run has ended. Further tests cover the airplane-mode switch through the voice
 * interaction service and session, and the screen-on receiver and network callback of
 * VpnTunnelService. tearDown stops any server and resets the service's static running flag and
 * status label, so later tests start disconnected.
 */
package com.selvino.fp_vpn_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVoiceInteractionService;
import org.robolectric.shadows.ShadowVoiceInteractionSession;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The network tools of the main menu, the airplane-mode voice session, the wake receiver and the network callback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkToolsTest {
    private static final String LOOPBACK = "127.0.0.1";
    private MainActivity activity;
    /**
     * Only the tests that need a server or responder create one, so tearDown checks each for null.
     */
    private HttpServer web;
    private DatagramSocket dns;

    @Before
    public void setUp() {
        // Every test gets a freshly set-up activity to act as the tools' context and to read state
        // back from.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (web != null) {
            web.stop(0);
        }
        if (dns != null) {
            dns.close();
        }
        // These statics live on VpnTunnelService and outlive a single test. Resetting them keeps
        // later tests from seeing a tunnel that is still running.
        VpnTunnelService.running = false;
        VpnTunnelService.statusLabel = "D\u00e9connect\u00e9";
    }

    /** Opens a tool as its menu button does: ActionDialogClickListener action 3, 4, or 5 (DNS). */
    private Dialog open(int action) {
        // A new Dialog is passed to the listener as its own, and onClick(null) opens the tool,
        // which then becomes the latest dialog.
        new ActionDialogClickListener(new Dialog(activity), activity, action).onClick(null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs what the tool threads post to the main thread until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits at most 15 s of wall time, idling the looper and sleeping 20 ms between checks so
        // the tool threads can progress. A timeout fails at the final assert instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String check(Dialog dialog, String url) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.etCheckUrl)).setText(url);
        Button start = dialog.findViewById(R.id.btnCheckStart);
        start.performClick();
        // The start button only reads CHECK again once a run has ended, so the label is the
        // completion signal.
        await(() -> "CHECK".contentEquals(start.getText()));
        return text(dialog, R.id.tvCheckOutput);
    }

    @Test
    public void connectionCheckReportsReachableAndUnreachableUrls() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        web = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        web.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("X-Served-By", "loopback");
            // A 204 with length -1 sends no body, so the output consists only of the status line
            // and headers.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        web.start();
        String url = "http://" + LOOPBACK + ":" + web.getAddress().getPort() + "/";
        Dialog dialog = open(3);
        String reachable = check(dialog, url);
        assertTrue(reachable, reachable.contains("HTTP/1.1 204 No Content"));
        // The JDK server upper-cases only the first letter of a header name, which is why it reads
        // X-served-by.
        assertTrue(reachable, reachable.contains("X-served-by: loopback"));

        // Through the proxy field (host:port): the request goes to the proxy, which answers it
        dialog.findViewById(R.id.cbUseProxy).performClick();
        ((EditText) dialog.findViewById(R.id.etCheckProxyPort)).setText(LOOPBACK + ":" + web.getAddress().getPort());
        // Names under .invalid never resolve, so a 204 here can only come from the loopback server
        // answering as the proxy.
        String proxied = check(dialog, "http://tools.invalid/");
        assertTrue(proxied, proxied.contains("- Proxy (127.0.0.1:" + web.getAddress().getPort() + ")"));
        assertTrue(proxied, proxied.contains("HTTP/1.1 204 No Content"));
        // The proxy is unticked again so the next check goes direct.
        dialog.findViewById(R.id.cbUseProxy).performClick();

        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName(LOOPBACK));
        // Binding and then closing the socket leaves a loopback port with no listener, so the
        // connection is refused.
        closed.close();
        String unreachable = check(dialog, "http://" + LOOPBACK + ":" + closed.getLocalPort() + "/");
        assertTrue(unreachable, unreachable.contains("Error checking host: Connection refused"));

        dialog.findViewById(R.id.btnDialogConnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the last output on the clipboard as the first item of the primary clip.
        assertEquals(unreachable, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(R.id.btnDialogConnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser, and the intent it wraps carries the same output as EXTRA_TEXT.
        assertEquals(unreachable, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyUrlAndEmptyPatternAreRefused() {
        Dialog check = open(3);
        ((EditText) check.findViewById(R.id.etCheckUrl)).setText("   ");
        // A URL made only of spaces counts as empty and is refused.
        check.findViewById(R.id.btnCheckStart).performClick();
        assertEquals("Veuillez saisir une URL valide", ShadowToast.getTextOfLatestToast());
        // The refusal writes nothing to the output view.
        assertEquals("", text(check, R.id.tvCheckOutput));

        Dialog hunter = open(4);
        ((EditText) hunter.findViewById(R.id.etIpPattern)).setText("");
        hunter.findViewById(R.id.btnIpHunterStart).performClick();
        assertEquals("Saisissez les pr\u00e9fixes d'IP cibles", ShadowToast.getTextOfLatestToast());
        // autoReconnect stays false, so the refused search left the activity unchanged.
        assertFalse(activity.autoReconnect);
    }

    @Test
    public void dnsTestPingsAResolverOnLoopback() throws Exception {
        // A tiny DNS responder on 127.0.0.1:53: each query comes back as its response (NOERROR, no records)
        dns = new DatagramSocket(53, InetAddress.getByName(LOOPBACK));
        Thread responder = new Thread(() -> {
            byte[] buffer = new byte[512];
            try {
                while (true) {
                    DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                    dns.receive(query);
                    // Setting the top bit of flag byte 2 marks the packet as a DNS response. Byte
                    // 3 becomes 0x80, whose low four bits, the response code, are zero.
                    buffer[2] |= (byte) 0x80;
                    buffer[3] = (byte) 0x80;
                    // The reply reuses the query's bytes and length, so its ID and question match
                    // what the tester sent.
                    dns.send(new DatagramPacket(buffer, query.getLength(), query.getSocketAddress()));
                }
            } catch (Exception closed) {
            }
        });
        // As a daemon the responder never keeps the JVM alive. Closing the socket in tearDown ends
        // its loop through the caught exception.
        responder.setDaemon(true);
        responder.start();
        Dialog dialog = open(5);
        ((Spinner) dialog.findViewById(R.id.spnDnsServer)).setSelection(4);
        // The test relies on spinner position 4, set above, being the choice that takes the
        // resolver from etCustomDns.
        EditText custom = dialog.findViewById(R.id.etCustomDns);
        Button ping = dialog.findViewById(R.id.btnDnsPing);

        custom.setText(LOOPBACK);
        ping.performClick();
        // The button reads RUN TEST again when a ping has finished, whether it succeeded or
        // failed.
        await(() -> "RUN TEST".contentEquals(ping.getText()));
        assertTrue(text(dialog, R.id.tvDnsOutput).startsWith("Success \u2705 You can use 127.0.0.1 to tunnel DNS"));

        // Nothing answers on 127.0.0.2:53
        custom.setText("127.0.0.2");
        ping.performClick();
        await(() -> "RUN TEST".contentEquals(ping.getText()));
        assertTrue(text(dialog, R.id.tvDnsOutput).startsWith("Failed \u274c You can't use 127.0.0.2"));
    }

    @Test
    public void ipHunterStopsOnAnAddressMatchingThePattern() {
        Dialog dialog = open(4);
        String ip = text(dialog, R.id.tvIpHunterInitialIp);
        assertTrue("a non-loopback IPv4 address on this machine", ip.indexOf('.') > 0);
        String pattern = "10.254;" + ip.substring(0, ip.indexOf('.', ip.indexOf('.') + 1));
        ((EditText) dialog.findViewById(R.id.etIpPattern)).setText(pattern);
        Button start = dialog.findViewById(R.id.btnIpHunterStart);
        start.performClick();
        // A single idle is enough here because the current address already matches.
        shadowOf(Looper.getMainLooper()).idle();
        String log = text(dialog, R.id.tvIpHunterLogOutput);
        // The first log line echoes the targets and the network kind, reported as mobile in this
        // environment.
        assertTrue(log, log.contains("(Cible: " + pattern + ", R\u00e9seau: mobile)"));
        assertTrue(log, log.contains("\u2705 IP trouv\u00e9e : " + ip));
        assertFalse(activity.autoReconnect);
        // After the find, the button is back to its start label and the targets are saved as
        // ip_hunter_last_targets.
        assertEquals("Start Search", start.getText().toString());
        assertEquals(pattern, activity.getSharedPreferences("fp_vpn_prefs", 0).getString("ip_hunter_last_targets", null));
    }

    @Test
    public void airplaneModeIsSwitchedThroughTheVoiceSession() {
        Application app = RuntimeEnvironment.getApplication();
        // The app chosen as the device's assistant, without root or WRITE_SECURE_SETTINGS
        Settings.Secure.putString(app.getContentResolver(), "assistant", app.getPackageName() + "/.FpVoiceInteractionService");
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_SECURE_SETTINGS);
        FpVoiceInteractionService service = Robolectric.buildService(FpVoiceInteractionService.class).create().get();
        // onReady is called by hand because no system binds the service here.
        service.onReady();
        // Without the secure-settings permission, the helper goes through the assistant and
        // returns SUCCESS_ASSISTANT.
        assertEquals("SUCCESS_ASSISTANT", NetworkToolsHelper.toggleAirplaneMode(app, true));

        // The system then opens a session of the session service with the bundle that was shown
        Bundle args = ((ShadowVoiceInteractionService) Shadow.extract(service)).getLastSessionBundle();
        AirplaneModeVoiceSession session = (AirplaneModeVoiceSession) Robolectric.buildService(FpVoiceInteractionSessionService.class).create().get().onNewSession(args);
        ShadowVoiceInteractionSession shadowSession = Shadow.extract(session);
        shadowSession.create();
        // onShow reads the wanted state from the bundle and starts the voice airplane-mode
        // activity with airplane_mode_enabled true.
        session.onShow(args, 0);
        Intent voice = shadowSession.getLastVoiceActivityIntent();
        assertEquals("android.settings.VOICE_CONTROL_AIRPLANE_MODE", voice.getAction());
        assertTrue(voice.getBooleanExtra("airplane_mode_enabled", false));
        // Moving the looper on by 1.2 s lets the session's delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(shadowSession.isFinishing());

        // With WRITE_SECURE_SETTINGS granted (adb), the setting itself is switched
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SECURE_SETTINGS);
        // With the permission granted, the helper writes the setting itself, and the reported
        // state follows it.
        assertEquals("SUCCESS_SECURE_SETTINGS", NetworkToolsHelper.toggleAirplaneMode(app, true));
        assertTrue(NetworkToolsHelper.isAirplaneModeOn(app));
    }

    @Test
    public void wakeReceiverAndNetworkCallbackActOnTheirEvents() {
        VpnTunnelService service = Robolectric.buildService(VpnTunnelService.class).create().get();
        VpnTunnelService.running = true;
        // The receiver and the callback read these statics, so they are set to describe a
        // connected tunnel.
        VpnTunnelService.statusLabel = "Connect\u00e9";
        // Screen on: one health check is scheduled 1.5 s later
        new VpnWakeReceiver(service, 0).onReceive(service, new Intent(Intent.ACTION_SCREEN_ON));
        // The health check is queued on the handler; the looper isn't advanced, so its 1.5 s delay
        // never elapses here.
        assertTrue(service.mainHandler.hasCallbacks(service.connectionMonitor));

        // A physical network comes up more than 5 s after the start: a transparent reconnect begins
        service.startedAt = System.currentTimeMillis() - 6000;
        // startedAt was moved 6 s into the past, past the 5 s window after a start, so this
        // callback reacts.
        NetworkChangeCallback callback = new NetworkChangeCallback(service, 1);
        callback.onAvailable(ShadowNetwork.newInstance(7));
        long reconnectAt = service.startedAt;
        // The reconnect resets startedAt to the current time, so it is now less than 1 s old.
        assertTrue(System.currentTimeMillis() - reconnectAt < 1000);
        // The reconnect also removed the pending health check from the handler.
        assertFalse(service.mainHandler.hasCallbacks(service.connectionMonitor));
        // A second network within 5 s does nothing
        callback.onAvailable(ShadowNetwork.newInstance(8));
        // startedAt is unchanged, so the second network, within 5 s of the reconnect, was ignored.
        assertEquals(reconnectAt, service.startedAt);
    }
}
