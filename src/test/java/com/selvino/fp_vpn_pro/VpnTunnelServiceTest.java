/*
 * Drives VpnTunnelService under Robolectric against a real SSH server and a small loopback HTTP
 * server that answers every request with the same "hello tunnel" body. setUp resets the service's
 * static status fields and starts that HTTP server. Most tests save one profile into the service's
 * database, start the service with ACTION_START, and pump the main looper through idleUntil until
 * the static statusText reaches the wanted value. They then fetch from the HTTP server through the
 * SOCKS port the service stored in shared preferences. tearDown stops a tunnel that is still
 * running, and the last two tests call ReconnectTask and TunnelHealthCheck directly on a bare
 * service.
 */
package com.selvino.fp_vpn_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import kotlin.jvm.internal.Ref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVMRuntime;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The jobs of the VPN service against Debian's sshd on loopback: SSH_TEST_PORT (2222),
 * SSH_TEST_USER (vpntest) and SSH_TEST_PASSWORD (vpntest-pass) tell where it is. The stand-in
 * tunnel cores (stubs/tunnel-cores/relay.c) are built with gcc for the other protocols.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VpnTunnelServiceTest {
    private static final String SSH_HOST = "127.0.0.1";
    /**
     * A non-numeric SSH_TEST_PORT makes class initialisation throw, so every test in the class
     * fails rather than falling back to 2222.
     */
    private static final int SSH_PORT = Integer.parseInt(env("SSH_TEST_PORT", "2222"));
    private static final String SSH_USER = env("SSH_TEST_USER", "vpntest");
    private static final String SSH_PASSWORD = env("SSH_TEST_PASSWORD", "vpntest-pass");

    private Application app;
    private ServiceController<VpnTunnelService> controller;
    private ServerSocket web;

    /**
     * An empty variable counts as unset, so SSH_TEST_USER="" still yields the fallback.
     */
    private static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These fields are static, so they outlive each test's service instance and would
        // otherwise carry one test's connected state into the next.
        VpnTunnelService.running = false;
        VpnTunnelService.isRunning = false;
        VpnTunnelService.statusText = "D\u00e9connect\u00e9";
        VpnTunnelService.statusLabel = "D\u00e9connect\u00e9";
        // A small web server on loopback, the far end of the requests sent through the tunnel
        web = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread server = new Thread(() -> {
            // When tearDown closes the socket, accept throws, the empty catch swallows it, and
            // isClosed then ends the loop; the daemon flag keeps this thread from holding the JVM
            // open.
            while (!web.isClosed()) {
                try (Socket s = web.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    String line;
                    // Header lines are read and discarded up to the blank line or end of stream,
                    // so the path is never inspected and every request gets the same reply.
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                    }
                    // Content-Length 12 is the byte length of "hello tunnel". Closing the socket
                    // at the end of the try block is what lets the client's readAllBytes return.
                    s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 12\r\n\r\nhello tunnel".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception e) {
                }
            }
        });
        server.setDaemon(true);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // It waits up to 10 seconds for activeSshServices to drain, so SSH threads from one test
        // are gone before the next test resets the statics.
        if (controller != null && VpnTunnelService.running) {
            controller.get().stopTunnel();
            idleUntil(() -> controller.get().activeSshServices.isEmpty(), 10);
        }
        web.close();
    }

    private static boolean sshdUp() {
        return accepts(SSH_HOST, SSH_PORT);
    }

    private static boolean accepts(String host, int port) {
        // Any failure counts as not accepting, whether the connection is refused or the 1-second
        // connect timeout expires.
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), 1000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void saveProfile(String protocolKey, String host, int port, String password, String ns, String path) {
        // The service's own DB_NAME and DB_VERSION are used so that the service, once started,
        // reads this profile "p1".
        ProfileDatabaseHelper db = new ProfileDatabaseHelper(app, VpnTunnelService.DB_NAME, null, VpnTunnelService.DB_VERSION);
        db.saveProfile(new VpnProfile("p1", "Test " + protocolKey, AccountType.PERSONAL, SSH_USER, password, host, port, null, null, ns, "pubkey", null, path, null, null, false, protocolKey, null, true, false, false, false, false, false, null, null, null, false, null, null, 0));
        db.close();
    }

    private VpnTunnelService startService() {
        // create() then startCommand(0, 1) delivers ACTION_START as onStartCommand with flags 0
        // and start id 1; the controller is kept for tearDown and for later commands.
        controller = Robolectric.buildService(VpnTunnelService.class, new Intent(VpnTunnelService.ACTION_START)).create().startCommand(0, 1);
        return controller.get();
    }

    /** Runs the main looper until the condition holds, for at most the given seconds of real time. */
    private static boolean idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The deadline is wall-clock time because the SSH handshake and relays run on real
        // threads. idle() only runs tasks already due on the main looper and never advances its
        // clock. The check after the loop gives the condition one last chance once time is up.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private String getThroughSocks(int socksPort) throws Exception {
        return getThroughSocks(socksPort, web.getLocalPort(), "/");
    }

    /** GET path of the HTTP server on the loopback port, through the SOCKS port. */
    static String getThroughSocks(int socksPort, int port, String path) throws Exception {
        // The connect goes through the SOCKS proxy, and both connecting and reading give up after
        // 10 seconds. HTTP/1.0 makes the server close after replying, which ends readAllBytes.
        try (Socket s = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", socksPort)))) {
            s.setSoTimeout(10000);
            s.connect(new InetSocketAddress("127.0.0.1", port), 10000);
            OutputStream out = s.getOutputStream();
            out.write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
        }
    }

    private int activeSocksPort() {
        // Returns -1 when the service never stored a port, and connecting to -1 then throws, so
        // the test fails at that point.
        return app.getSharedPreferences("fp_vpn_prefs", 0).getInt("active_socks_port", -1);
    }

    /** Builds the stand-in cores and points the app's native-library folder at them. */
    private void installStandInCores() throws Exception {
        // relay.c is compiled once and copied under the three library names. The service then
        // finds the same executable whichever core it starts from nativeLibraryDir.
        // COPY_ATTRIBUTES keeps the executable bit, and gcc must be on the PATH while the source
        // path resolves from the working directory.
        File dir = Files.createTempDirectory("cores").toFile();
        File relay = new File(dir, "libXrayCore.so");
        Process gcc = new ProcessBuilder("gcc", "-O2", "-o", relay.getPath(), new File("stubs/tunnel-cores/relay.c").getAbsolutePath()).inheritIO().start();
        assertTrue("gcc builds the stand-in cores", gcc.waitFor() == 0);
        Files.copy(relay.toPath(), new File(dir, "libdnstt.so").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        Files.copy(relay.toPath(), new File(dir, "libudp.so").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        app.getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
    }

    @Test
    public void sshProfileConnectsCarriesARequestAndReportsTraffic() throws Exception {
        assertTrue("sshd on " + SSH_HOST + ":" + SSH_PORT, sshdUp());
        saveProfile("ssh_direct", SSH_HOST, SSH_PORT, SSH_PASSWORD, null, null);
        // Arrays serve as mutable cells that the listener lambdas can update.
        long[] traffic = new long[2];
        String[] lastStatus = new String[1];
        VpnTunnelService.trafficListener = (sent, received) -> {
            // The listener receives its byte counts as boxed objects, cast to Long, and adds them
            // up across every callback.
            traffic[0] += (Long) sent;
            traffic[1] += (Long) received;
            return null;
        };
        VpnTunnelService.statusListener = status -> lastStatus[0] = (String) status;
        VpnTunnelService service = startService();

        // Waits up to 30 seconds for the connected status, then checks that the status listener
        // saw that same final value.
        assertTrue(idleUntil(() -> "Connect\u00e9".equals(VpnTunnelService.statusText), 30));
        assertEquals("Connect\u00e9", lastStatus[0]);
        assertTrue(service.configStore.session.isConnected());
        String reply = getThroughSocks(activeSocksPort());
        assertTrue(reply, reply.endsWith("hello tunnel"));
        // An IPv6 destination: ::ffff:127.0.0.1, the web server's address in its IPv6 form
        try (Socket s = new Socket("127.0.0.1", activeSocksPort())) {
            s.setSoTimeout(10000);
            int port = web.getLocalPort();
            // The last two bytes carry the HTTP server's port big-endian; for port 8080 they are
            // 31 and -112. The greeting and request are written without waiting for the proxy's
            // answers.
            s.getOutputStream().write(new byte[]{5, 1, 0, 5, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 127, 0, 0, 1, (byte) (port >> 8), (byte) port});
            s.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            // The stream starts with the proxy's own replies before the HTTP response, which is
            // why only the ending is checked.
            assertTrue(new String(s.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).endsWith("hello tunnel"));
        }

        // The traffic loop reports per-second deltas from its second non-zero sample on, so the
        // bytes of a second request show up in the next seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The counters are cleared after two looper seconds, so the assertions below count only
        // the bytes of the next request.
        traffic[0] = 0;
        traffic[1] = 0;
        assertTrue(getThroughSocks(activeSocksPort()).endsWith("hello tunnel"));
        // The 200 ms real-time pause lets the relay threads account for the request before the
        // looper clock moves on.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("sent " + traffic[0], traffic[0] > 0);
        assertTrue("received " + traffic[1], traffic[1] > 0);
        VpnTunnelService.trafficListener = null;
        VpnTunnelService.statusListener = null;
    }

    @Test
    public void wrongPasswordEndsInTheFailureStatusAndStops() throws Exception {
        assertTrue(sshdUp());
        saveProfile("ssh_direct", SSH_HOST, SSH_PORT, "not-the-password", null, null);
        startService();

        // The service is expected to stop itself after the refused login, so the test waits for
        // running to drop rather than for a status text.
        assertTrue(idleUntil(() -> !VpnTunnelService.running, 30));
        assertTrue(VpnTunnelService.statusText, VpnTunnelService.statusText.startsWith("\u00c9chec"));
    }

    @Test
    public void droppedSessionReconnectsOnANewSession() throws Exception {
        assertTrue(sshdUp());
        saveProfile("ssh_direct", SSH_HOST, SSH_PORT, SSH_PASSWORD, null, null);
        VpnTunnelService service = startService();
        assertTrue(idleUntil(() -> "Connect\u00e9".equals(VpnTunnelService.statusText), 30));
        // The first session is kept so that it can later be shown to differ from the session the
        // reconnect brings up.
        com.jcraft.jsch.Session first = service.configStore.session;

        first.disconnect();

        // Waiting first for reconnecting to rise ensures the second wait does not pass on state
        // from before the drop was noticed.
        assertTrue(idleUntil(() -> service.reconnecting, 15));
        assertTrue(idleUntil(() -> !service.reconnecting && service.activeSshServices.size() == 1
                && service.activeSshServices.get(0).session != null && service.activeSshServices.get(0).session.isConnected(), 30));
        assertEquals("Connect\u00e9", VpnTunnelService.statusText);
        assertNotEquals(first, service.activeSshServices.get(0).session);
        assertTrue(getThroughSocks(activeSocksPort()).endsWith("hello tunnel"));
    }

    @Test
    public void droppedSessionEndsInTheFailureStatusWithAutoReconnectUnticked() throws Exception {
        assertTrue(sshdUp());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One click opens the settings tab and a second click toggles the auto-reconnect box. The
        // test expects the resulting setting to turn a dropped session into the lost-connection
        // failure with reconnecting still false.
        activity.findViewById(R.id.btnTabSettings).performClick();
        activity.findViewById(R.id.cbSettingsAutoReconnect).performClick();
        saveProfile("ssh_direct", SSH_HOST, SSH_PORT, SSH_PASSWORD, null, null);
        VpnTunnelService service = startService();
        assertTrue(idleUntil(() -> "Connect\u00e9".equals(VpnTunnelService.statusText), 30));

        service.configStore.session.disconnect();

        assertTrue(idleUntil(() -> !VpnTunnelService.running, 15));
        assertEquals("\u00c9chec : Connexion perdue", VpnTunnelService.statusText);
        assertFalse(service.reconnecting);
    }

    /** The system refuses the VPN interface, as when the user has revoked the VPN consent. */
    @Implements(VpnService.Builder.class)
    public static class RefusedVpnInterface extends vpn.VpnInterface.Builder {
        @Implementation
        protected ParcelFileDescriptor establish() {
            return null;
        }
    }

    @Test
    @Config(shadows = RefusedVpnInterface.class)
    public void shadowsocksProfileWhoseEngineFailsShowsTheFailureAndStops() throws Exception {
        // No sshd check is needed, because the failure comes from establish and not from reaching
        // port 8388.
        saveProfile("shadowsocks", "127.0.0.1", 8388, "secret", null, null);
        startService();

        assertTrue(idleUntil(() -> !VpnTunnelService.running, 30));
        assertTrue(VpnTunnelService.statusText, VpnTunnelService.statusText.startsWith("\u00c9chec : ")
                && VpnTunnelService.statusText.endsWith("Builder establish returned null"));
    }

    @Test
    public void disconnectStopsEveryTunnel() throws Exception {
        assertTrue(sshdUp());
        saveProfile("ssh_direct", SSH_HOST, SSH_PORT, SSH_PASSWORD, null, null);
        VpnTunnelService service = startService();
        assertTrue(idleUntil(() -> "Connect\u00e9".equals(VpnTunnelService.statusText), 30));
        int socksPort = activeSocksPort();
        // The tunnel is kept in a local so that the checks after the stop still reach it.
        SshTunnel tunnel = service.configStore;

        // ACTION_STOP is sent to the same service instance as a second start command, with start
        // id 2.
        controller.withIntent(new Intent(VpnTunnelService.ACTION_STOP)).startCommand(0, 2);

        assertTrue(idleUntil(() -> !tunnel.session.isConnected(), 10));
        assertFalse(VpnTunnelService.running);
        assertEquals("D\u00e9connect\u00e9", VpnTunnelService.statusText);
        assertFalse(tunnel.running);
        // The listener closes while its accept thread wakes up, so the port refuses soon after
        assertTrue("the SOCKS port still accepts connections", idleUntil(() -> !accepts("127.0.0.1", socksPort), 5));
    }

    @Test
    public void udpCustomProfileRunsSshThroughItsClient() throws Exception {
        assertTrue(sshdUp());
        installStandInCores();
        saveProfile("udp_custom", SSH_HOST, SSH_PORT, SSH_PASSWORD, null, null);
        VpnTunnelService service = startService();

        assertTrue(idleUntil(() -> "Connect\u00e9".equals(VpnTunnelService.statusText), 30));
        // The compiled relay runs as the service's UDP client process, and SSH is expected to be
        // carried through it.
        assertTrue(service.coreEngine.process.isAlive());
        assertTrue(getThroughSocks(activeSocksPort()).endsWith("hello tunnel"));
    }

    @Test
    public void slowDnsProfileRunsSshThroughItsClient() throws Exception {
        assertTrue(sshdUp());
        installStandInCores();
        // The nameserver field is set to the sshd address, so the relay started for the SlowDNS
        // client can forward to it.
        saveProfile("slowdns_ssh", "127.0.0.1", SSH_PORT, SSH_PASSWORD, SSH_HOST + ":" + SSH_PORT, null);
        VpnTunnelService service = startService();

        assertTrue(idleUntil(() -> "Connect\u00e9".equals(VpnTunnelService.statusText), 30));
        assertTrue(service.slowDnsProcess.isAlive());
        assertTrue(getThroughSocks(activeSocksPort()).endsWith("hello tunnel"));
    }

    @Test
    public void xrayProfileStartsTheCoreAndItsSocksPort() throws Exception {
        installStandInCores();
        // Tells the code under test that the runtime is 64-bit before the Xray profile starts.
        ShadowVMRuntime.setIs64Bit(true);
        saveProfile("vless_ws", "127.0.0.1", 443, "", null, "/ws");
        VpnTunnelService service = startService();

        assertTrue(idleUntil(() -> "Connect\u00e9".equals(VpnTunnelService.statusText), 30));
        assertNotNull("the sing-box engine opened its interface", service.tunInterface);
        assertTrue(getThroughSocks(activeSocksPort()).endsWith("hello tunnel"));
    }

    @Test
    public void reconnectProbeStoppedByTheUserReportsNoFailure() throws Exception {
        // The service is only created and never given a start command, so it has no profile or
        // tunnel, and the static flags are set by hand instead.
        VpnTunnelService service = Robolectric.buildService(VpnTunnelService.class).create().get();
        VpnTunnelService.running = true;
        service.reconnecting = true;
        StringBuilder log = new StringBuilder();
        logs.LogStore.listener = line -> log.append(line);
        int closedPort;
        // The port is bound and released at once, so nothing listens on it and the probe keeps
        // failing until the user stops the tunnel.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // The user disconnects while the probe waits for the Xray port
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            service.stopTunnel();
        }).start();
        // run() blocks on the test thread until the thread above calls stopTunnel after 500 ms.
        new ReconnectTask(closedPort, new Ref.ObjectRef(), null, service, "Test", true).run();
        logs.LogStore.listener = null;
        // The check passes only if no failure message was logged after the user stopped the probe.
        assertFalse(log.toString(), log.toString().contains("Reconnexion impossible"));
    }

    @Test
    public void healthCheckReconnectsAfterTwoFailuresOnlyWhileTheNetworkIsUp() throws Exception {
        VpnTunnelService service = Robolectric.buildService(VpnTunnelService.class).create().get();
        VpnTunnelService.running = true;
        VpnTunnelService.isRunning = true;
        VpnTunnelService.statusLabel = "Connect\u00e9";
        service.reconnecting = true; // reconnect() itself is not run by this test

        // These steps trace the expected counter. A failed check with the third argument false is
        // not counted, so the count stays 0. A failure with it true counts 1. A check with the
        // first argument true resets the count to 0. Two failures in a row reach the limit, start
        // a reconnect and bring the count back to 0.
        new TunnelHealthCheck(false, service, false).run();
        assertEquals(0, service.monitorCount);
        new TunnelHealthCheck(false, service, true).run();
        assertEquals(1, service.monitorCount);
        new TunnelHealthCheck(true, service, true).run();
        assertEquals(0, service.monitorCount);
        new TunnelHealthCheck(false, service, true).run();
        new TunnelHealthCheck(false, service, true).run();
        assertEquals(0, service.monitorCount);

        // setUp also resets these flags, but clearing them here keeps them from leaking into other
        // test classes run in the same JVM.
        VpnTunnelService.running = false;
        VpnTunnelService.isRunning = false;
    }
}
