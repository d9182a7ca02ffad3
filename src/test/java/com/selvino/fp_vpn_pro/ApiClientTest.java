/*
 * Runs MainActivity and ApiClient under Robolectric against a local panel server process that is
 * started once for the whole class. The tests cover login and server-list sync, wrong credentials,
 * torrent quota pings, connection counting, trials, update checks, announcements, the web portal
 * and settings toggles. startPanel prepares a temporary copy of the panel data, picks a free port
 * and waits for the server to listen. pointAtPanel then resets the ApiClient singleton and points
 * the preferences at that port before each test. The tests click real views and call await, which
 * pumps the main looper until the background work has landed.
 */
package com.selvino.fp_vpn_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The panel jobs of ApiClient and MainActivity against the stand-in stubs/panel (started here). */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * One server process is shared by every test in the class; stopPanel destroys it after the
     * last test.
     */
    static Process panel;
    static int port;
    SharedPreferences prefs;

    @BeforeClass
    public static void startPanel() throws Exception {
        File dir = Files.createTempDirectory("panel").toFile();
        // Reads the panel data as an untyped Map. It then raises the first account's max_logins to
        // 100 and gives the first announcement the loopback URL that
        // announcementShownOpenedAndAcknowledged expects from the details button.
        Map data = new Gson().fromJson(new String(Files.readAllBytes(new File("stubs/panel/data.json").toPath()), "UTF-8"), Map.class);
        ((Map) ((List) data.get("accounts")).get(0)).put("max_logins", 100);
        ((Map) ((List) data.get("announcements")).get(0)).put("url", "http://127.0.0.1/news");
        // Adds a tweak named Retired with status 0. loginFillsProfileAndServerList stores a local
        // copy under this name and expects that copy to be gone after login.
        Map retired = new java.util.HashMap();
        retired.put("name", "Retired");
        retired.put("status", 0);
        ((List) data.get("tweaks")).add(retired);
        // The server works on a copy in a temporary directory, so the data file in the repository
        // is never modified.
        File copy = new File(dir, "data.json");
        Files.write(copy.toPath(), new Gson().toJson(data).getBytes("UTF-8"));
        // A trial that this device started long ago.
        Files.write(new File(dir, "data.json.state").toPath(),
                "{\"trials\": {\"old-device\": {\"started\": 0, \"username\": \"t\", \"password\": \"p\"}}}".getBytes("UTF-8"));
        // Binding port 0 lets the system choose a free port. The socket closes at the end of the
        // try block, which frees the port for the panel server to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The script gets the port and the path of the data copy as arguments; inheritIO sends its
        // output into the test output.
        panel = new ProcessBuilder("python3", "stubs/panel/panel_server.py", "" + port, copy.getPath()).inheritIO().start();
        // Tries to connect up to 100 times, 100 ms apart (about 10 s), and returns on the first
        // success. If no attempt succeeds the loop simply ends, and the tests fail later on their
        // own requests.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopPanel() {
        panel.destroy();
    }

    @Before
    public void pointAtPanel() {
        // Clears the singleton so the client is built again for this test's application.
        ApiClient.instance = null;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("fp_vpn_prefs", 0);
        // commit writes synchronously, so the activity built later in the test already reads
        // server index 1 and the loopback address with the panel's port.
        prefs.edit().putInt("selected_server_index", 1).putString("selected_server_ip", "127.0.0.1:" + port).commit();
        // Default device id; tests that need their own device call device again before starting
        // the activity.
        device("dev-1");
    }

    @After
    public void forgetClient() {
        ApiClient.instance = null; // the next test's application is another one
    }

    /**
     * The panel's trial state is keyed by this id, as the old-device entry written in startPanel
     * shows.
     */
    static void device(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * Runs up to 200 rounds of idling the main looper and sleeping 50 ms, about 10 s in all. Each
     * round lets posted UI work run. The final assertTrue fails the test if the condition never
     * became true.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns null for a dialog that has been dismissed, so callers can wait until a dialog is
     * showing.
     */
    static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Concatenates the text of every TextView under v, depth first, one per line; EditText is a
     * TextView, so typed text counts as well.
     */
    static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Collects EditTexts in depth-first order; login relies on this order, treating the first
     * field as the user name and the second as the password.
     */
    static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) {
            out.add((EditText) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    // Logs in as a new user does: the sync button asks for the credentials.
    MainActivity login(String pass) throws InterruptedException {
        MainActivity a = start();
        // The sync button opens the credentials dialog, which is read afterwards through a.dialog.
        a.findViewById(R.id.btnSettingsSync).performClick();
        List<EditText> fields = new ArrayList<>();
        collect(a.dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText("alice");
        fields.get(1).setText(pass);
        // The login runs in the background, so callers must await its effects.
        a.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return a;
    }

    @Test
    public void loginFillsProfileAndServerList() throws Exception {
        // The user's copy of a tweak that the panel has since retired, and its selection
        prefs.edit().putString("fp_vpn_local_tweaks", "[{\"name\":\"Retired\"},{\"name\":\"Mine\"}]")
                .putString("selected_tweak_json", "{\"name\":\"Retired\"}").commit();
        MainActivity a = login("secret1");
        await(() -> a.dbHelper.loadSelectedProfile() != null);
        VpnProfile p = a.dbHelper.loadSelectedProfile();
        assertEquals(AccountType.FP_VPN, p.getType());
        assertEquals("alice", p.getUsername());
        assertEquals("127.0.0.1", p.getHost());
        // The server list comes from the panel's answer and is stored as JSON in the preferences.
        assertTrue(prefs.getString("available_protocols_json", "").contains("Local SSH"));
        assertTrue(text(a.accountSection).contains("Compte : alice"));
        assertEquals("http://127.0.0.1:" + port, a.buildServerUrl());
        // After login the panel's retired tweak is dropped from the local list while Mine is kept,
        // and its stored selection is removed.
        assertEquals("[{\"name\":\"Mine\"}]", prefs.getString("fp_vpn_local_tweaks", ""));
        assertFalse(prefs.contains("selected_tweak_json"));
    }

    // Picks SSH in "Protocole" and the panel's SSH tweak, presses "Connexion" and sends a request to
    // the panel through the tunnel's SOCKS port (the stand-in provisions the SSH logins on the loopback
    // sshd); then waits for whileConnected before disconnecting.
    void connectWithServerTweak(MainActivity a, BooleanSupplier whileConnected) throws Exception {
        a.findViewById(R.id.btnHomeProtocol).performClick();
        ListView groups = shown().findViewById(R.id.listViewProtocols);
        // The first row of the protocol groups is clicked through its adapter view.
        groups.getAdapter().getView(0, null, groups).performClick();
        a.findViewById(R.id.btnHomeTweaks).performClick();
        ListView tweaks = ProfilesTest.all(shown().getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
        // The tweak list loads asynchronously, so the test waits for both entries before clicking
        // the second row.
        await(() -> tweaks.getAdapter().getCount() == 2);
        tweaks.getAdapter().getView(1, null, tweaks).performClick();
        a.findViewById(R.id.btnHomeConnect).performClick();
        // Answers the activity that the connect button started with RESULT_OK, so the main
        // activity goes on to start the tunnel service.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        // Builds the service from the intent the activity sent and runs onCreate and
        // onStartCommand on it.
        VpnTunnelService service = Robolectric.buildService(VpnTunnelService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1).get();
        try {
            await(() -> "Connect\u00e9".equals(VpnTunnelService.statusText));
            // Sends a request for /api/app/update through the SOCKS port the service stored in
            // active_socks_port; the panel's answer carries version 2.1.0.
            assertTrue(VpnTunnelServiceTest.getThroughSocks(prefs.getInt("active_socks_port", -1), port, "/api/app/update").contains("\"2.1.0\""));
            await(whileConnected);
        } finally {
            // The tunnel is stopped in finally, so a failed assertion does not leave the service
            // running into the next test.
            service.stopTunnel();
        }
    }

    @Test
    public void accountConnectsToItsServerWithThePickedTweakAndPings() throws Exception {
        MainActivity a = login("secret1");
        await(() -> a.dbHelper.loadSelectedProfile() != null);
        // The flag is set to true before connecting, so a cleared flag can only come from the
        // service's ping.
        prefs.edit().putBoolean("torrent_blocked", true).commit();
        // The service's first traffic tick pings the panel, whose answer clears the block.
        connectWithServerTweak(a, () -> !prefs.getBoolean("torrent_blocked", true));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        MainActivity a = login("wrong");
        // A refused login logs the message and leaves no token and no saved profile.
        await(() -> String.join("", a.logMessages).contains("Identifiants incorrects"));
        assertEquals("", a.getAuthToken());
        assertTrue(a.dbHelper.loadAllProfiles().isEmpty());
        // A server set with https keeps it for the login (the panel here answers plain http only)
        prefs.edit().putString("selected_server_ip", "https://127.0.0.1:" + port).commit();
        MainActivity b = login("secret1");
        // The https attempt fails against the plain-http panel with a connection error, which
        // shows that the scheme was kept.
        await(() -> String.join("", b.logMessages).contains("Erreur de connexion au serveur"));
        assertEquals("", b.getAuthToken());
    }

    @Test
    public void pingUpdatesTorrentQuota() throws Exception {
        MainActivity a = login("secret1");
        await(() -> !a.getAuthToken().isEmpty());
        prefs.edit().putBoolean("torrent_blocked", true).commit();
        // The ping's answer from the panel clears torrent_blocked in the preferences.
        ApiClient.ping(ApiClient.getInstance(a), "");
        await(() -> !prefs.getBoolean("torrent_blocked", true));
    }

    @Test
    public void disconnectFreesTheConnection() throws Exception {
        MainActivity a = login("secret1");
        await(() -> !a.getAuthToken().isEmpty());
        // After disconnectSync releases the session, removing the token makes syncWithServer log
        // in again. The count matches the one taken before only if the disconnect freed the slot
        // that the new login takes.
        int before = prefs.getInt("active_connections", 0);
        ApiClient.getInstance(a).disconnectSync();
        prefs.edit().remove("token").commit();
        a.syncWithServer();
        await(() -> !a.getAuthToken().isEmpty());
        assertEquals(before, prefs.getInt("active_connections", -1));
    }

    @Test
    public void trialStartsFromAccountSectionAndConnects() throws Exception {
        // A fresh device id, so the panel has no trial recorded for this device.
        device("dev-trial");
        MainActivity a = start();
        a.updateAccountSection();
        // The second child of the account section is the button that starts the trial.
        a.accountSection.getChildAt(1).performClick();
        await(() -> String.join("", a.logMessages).contains("[Essai] Essai gratuit activ\u00e9 (60 min)"));
        await(() -> text(a.accountSection).contains("Essai actif"));
        assertTrue(prefs.getString("trial_username", "").startsWith("trial_"));
        await(() -> a.dbHelper.loadSelectedProfile() != null);
        assertEquals(prefs.getString("trial_username", ""), a.dbHelper.loadSelectedProfile().getUsername());
        // whileConnected is always true here, so the trial profile disconnects right after the
        // request through SOCKS succeeds.
        connectWithServerTweak(a, () -> true);
    }

    @Test
    public void expiredTrialShowsShopDialog() throws Exception {
        // The state file written in startPanel started a trial for old-device at time 0, so it has
        // long expired.
        device("old-device");
        MainActivity a = start();
        a.updateAccountSection();
        await(() -> shown() != null && text(shown().getWindow().getDecorView()).contains("essai gratuit"));
        // With the trial used up, its button is disabled.
        assertFalse(a.accountSection.getChildAt(1).isEnabled());
    }

    @Test
    public void updateCheckShowsPrompt() throws Exception {
        MainActivity a = start();
        a.findViewById(R.id.btnSettingsUpdate).performClick();
        await(() -> shown() != null && text(shown().getWindow().getDecorView()).contains("v2.1.0"));
        // Version parts compare as numbers: 2.10 counts as newer than 2.9, while 2.1 against 2.1.0
        // gives false.
        assertTrue(MainActivity.isNewerVersion(a, "2.9", "2.10"));
        assertFalse(MainActivity.isNewerVersion(a, "2.1.0", "2.1"));
    }

    @Test
    public void announcementShownOpenedAndAcknowledged() throws Exception {
        // A fresh device id, so the announcement has not yet been acknowledged for this device.
        device("dev-ann");
        MainActivity a = start();
        await(() -> shown() != null && text(shown().getWindow().getDecorView()).contains("Maintenance"));
        shown().findViewById(R.id.btnViewDetails).performClick();
        // The details button opens the announcement URL that startPanel placed in the data.
        assertEquals("http://127.0.0.1/news", shadowOf(a).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.announcementShowing);
        // A one-element array lets the asynchronous callback hand its list out of the lambda. Each
        // round fetches again until an empty list arrives, which shows the announcement is no
        // longer served for this device.
        List[] again = {null};
        await(() -> {
            ApiClient.getInstance(a).fetchAnnouncements(list -> again[0] = (List) list);
            return again[0] != null && again[0].isEmpty();
        });
    }

    @Test
    public void portalOpensWithToken() throws Exception {
        // Credentials are stored directly, so the portal logs in without the credentials dialog.
        prefs.edit().putString("sync_user", "alice").putString("password", "secret1").commit();
        MainActivity a = start();
        a.btnHomePortal.performClick();
        // The button stays disabled while the portal login runs and is enabled again when it ends.
        await(() -> a.btnHomePortal.isEnabled());
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString()
                .startsWith("http://127.0.0.1:" + port + "/client/index.html?token="));
    }

    @Test
    public void portalRefusedOpensLoginPage() throws Exception {
        prefs.edit().putString("sync_user", "alice").putString("password", "bad").commit();
        MainActivity a = start();
        a.btnHomePortal.performClick();
        await(() -> a.btnHomePortal.isEnabled());
        // A refused login opens the login page with no token.
        assertEquals("http://127.0.0.1:" + port + "/client/login.html", shadowOf(a).getNextStartedActivity().getDataString());
        // A server set with https keeps it for the portal login too (the panel here answers plain http only)
        prefs.edit().putString("selected_server_ip", "https://127.0.0.1:" + port).commit();
        a.btnHomePortal.performClick();
        await(() -> a.btnHomePortal.isEnabled());
        assertEquals("https://127.0.0.1:" + port + "/client/login.html", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void toggleWarpSavedAndRefusal() throws Exception {
        MainActivity a = login("secret1");
        await(() -> a.dbHelper.loadSelectedProfile() != null);
        // Toggling warp makes a panel request and disables the checkbox until the request ends; on
        // success global_warp is saved.
        a.cbSettingsWarp.performClick();
        await(() -> a.cbSettingsWarp.isEnabled());
        assertTrue(prefs.getBoolean("global_warp", false));
        VpnProfile p = a.dbHelper.loadSelectedProfile();
        // Setting a bad password on both the saved and the current profile makes the panel refuse
        // the next toggle.
        p.setPassword("bad");
        a.dbHelper.saveProfile(p);
        a.currentProfile = p;
        a.cbSettingsAdblock.performClick();
        await(() -> a.cbSettingsAdblock.isEnabled());
        // The refused toggle leaves adblock unchecked and shows the panel's refusal as a toast.
        assertFalse(a.cbSettingsAdblock.isChecked());
        assertEquals("Identifiants incorrects", ShadowToast.getTextOfLatestToast());
    }
}
