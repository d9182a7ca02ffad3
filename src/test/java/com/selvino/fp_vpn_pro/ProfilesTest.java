/*
 * Covers profile, server and tweak management on MainActivity's home tab by driving the real
 * dialogs. Helpers walk a dialog's view tree to find fields by hint, buttons by text and the first
 * ListView, and they idle the main looper after each dialog button. addProfile goes through the
 * add menu's manual editor, picking the protocol and transport spinners and then filling the
 * fields. connect selects the listed profile, accepts VPN consent, and runs the started
 * VpnTunnelService until its status reads connected or failed. It then returns the first outbound
 * of the config the engine received. Results are read back through dbHelper and the fp_vpn_prefs
 * preferences.
 */
package com.selvino.fp_vpn_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dev.epro.singbox.libbox.CommandServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The views of the given class under root, in screen order. */
    static <T extends View> List<T> all(View root, Class<T> kind, List<T> found) {
        if (kind.isInstance(root)) {
            found.add(kind.cast(root));
        }
        // ListViews are not descended into, because their rows come from adapters and are reached
        // through getAdapter().getView instead.
        if (root instanceof ViewGroup && !(root instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), kind, found);
            }
        }
        return found;
    }

    /**
     * Matching is on the start of the hint, so "Nom" would also match a longer hint such as "Nom
     * du Tweak". The first field in screen order wins, and a missing one fails with the hint as
     * the message.
     */
    private static EditText field(Dialog d, String hint) {
        for (EditText e : all(d.getWindow().getDecorView(), EditText.class, new ArrayList<>())) {
            if (String.valueOf(e.getHint()).startsWith(hint)) {
                return e;
            }
        }
        throw new AssertionError(hint);
    }

    private static View button(String text) {
        // This finds the first TextView, including buttons and checkboxes, whose text equals the
        // label exactly. When there is none, get() throws.
        return all(latest().getWindow().getDecorView(), TextView.class, new ArrayList<>()).stream()
                .filter(v -> text.contentEquals(v.getText())).findFirst().get();
    }

    private static ListView list() {
        // Returns the first ListView in the latest dialog; get(0) throws when the dialog has none.
        return all(latest().getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
    }

    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        // The listener is also called directly, with a null view, so the editor reacts now rather
        // than on a later layout pass.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    private static void click(DialogInterface d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        // Idling runs what the click posted to the main thread before the test reads any results.
        idle();
    }

    /** The manual profile editor opened from "Ajouter un profil", with the protocol picked. */
    private static AlertDialog newEditor(MainActivity a, int protocol) {
        a.findViewById(R.id.btnHomeAddProfile).performClick();
        // Entry 1 of the add menu opens the manual editor, and no row view is passed.
        latest().getListView().performItemClick(null, 1, 1);
        AlertDialog editor = latest();
        // The first spinner is the protocol; the index given is its position in the editor's list.
        pick(all(editor.getWindow().getDecorView(), Spinner.class, new ArrayList<>()).get(0), protocol);
        return editor;
    }

    /** Fills the manual profile editor and saves it. */
    private static void addProfile(MainActivity a, String name, int protocol, int transport) {
        AlertDialog editor = newEditor(a, protocol);
        // The second spinner is the transport.
        pick(all(editor.getWindow().getDecorView(), Spinner.class, new ArrayList<>()).get(1), transport);
        field(editor, "Nom").setText(name);
        field(editor, "H\u00f4te").setText("127.0.0.1");
        // Protocol 4 gets the range 1-65535, which ends up stored as the profile's path; every
        // other protocol gets 2222.
        field(editor, "Port").setText(protocol == 4 ? "1-65535" : "2222");
        // The protocol-1 editor isn't given a user here; field() throws whenever a hint is
        // missing.
        if (protocol != 1) {
            field(editor, "Utilisateur").setText("vpntest");
        }
        click(editor, DialogInterface.BUTTON_POSITIVE);
    }

    private static VpnProfile named(MainActivity a, String name) {
        // A linear search of all stored profiles by exact name, returning null when none matches.
        for (VpnProfile p : a.dbHelper.loadAllProfiles()) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Selects the only profile and presses "Connexion" as a user does, then runs the service that it
     * starts until it connects or fails; the outbound that the sing-box stand-in was handed, null when
     * it refused the config and the service stopped.
     */
    private static JSONObject connect(MainActivity a) throws Exception {
        // Reset first, so the wait below can't be satisfied by a status left over from an earlier
        // connect.
        VpnTunnelService.statusText = "D\u00e9connect\u00e9";
        // Clicking row 0 selects it, so the profile under test has to be listed first.
        a.profilesList.getChildAt(0).performClick();
        a.findViewById(R.id.btnHomeConnect).performClick();
        // The next started activity is the VPN consent, and answering RESULT_OK makes the activity
        // start the service.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        // The service is built from the exact intent the activity started, then created and given
        // that start command with flags 0 and start id 1.
        VpnTunnelService service = Robolectric.buildService(VpnTunnelService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1).get();
        // A failure gives a status beginning with Échec, so the wait ends on either outcome.
        ApiClientTest.await(() -> "Connect\u00e9".equals(VpnTunnelService.statusText) || VpnTunnelService.statusText.startsWith("\u00c9chec"));
        if (!"Connect\u00e9".equals(VpnTunnelService.statusText)) {
            // On failure the service must also have cleared running.
            assertFalse(VpnTunnelService.running);
            return null;
        }
        // The config is taken from the engine's command server before stopTunnel is called.
        JSONObject config = new JSONObject(((CommandServer) service.singBoxEngine.commandServer).getConfig());
        service.stopTunnel();
        return config.getJSONArray("outbounds").getJSONObject(0);
    }

    private static VpnProfile account(MainActivity a) {
        // An FP_VPN account profile on ssh_direct. The group and tweak tests build on it.
        VpnProfile p = new VpnProfile("acc", "Compte", AccountType.FP_VPN, "u", "pw", "127.0.0.1", 22, null, null, null, null, null, null,
                null, null, false, "ssh_direct", null, true, false, false, false, false, false, null, null, null, false, null, null, 0);
        a.dbHelper.saveProfile(p);
        return p;
    }

    @Test
    public void addsAProfileForEachProtocolOfTheEditor() {
        MainActivity a = start();
        String[] expected = {"ssh_ssl", "vless_reality", "shadowsocks", "wireguard", "udp_custom", "slowdns_socks", "custom_proxy_http"};
        // Editor positions 0 to 6 are paired with these transports. For example, position 0 with
        // transport 2 is stored as ssh_ssl.
        int[] transports = {2, 1, 0, 0, 0, 2, 1};
        for (int i = 0; i < expected.length; i++) {
            addProfile(a, "P" + i, i, transports[i]);
            assertEquals(expected[i], named(a, "P" + i).getProtocolKey());
        }
        // The WireGuard profile is stored without a host, even though the helper typed one.
        assertEquals(null, named(a, "P3").getHost());
        assertEquals("1-65535", named(a, "P4").getPath());
        // The SSH profile keeps the user the helper typed.
        assertEquals("vpntest", named(a, "P0").getUsername());
        // The new profiles are listed on the home tab, none selected yet.
        assertEquals(expected.length, a.profilesList.getChildCount());
        assertNull(a.dbHelper.loadSelectedProfile());
    }

    @Test
    public void selectEditKeepAcrossARestartAndDeleteAfterConfirming() {
        MainActivity a = start();
        // Protocol 0 with transport 1 is stored as ssh_ws here; with transport 2 it became ssh_ssl
        // above.
        addProfile(a, "Maison", 0, 1);
        a.profilesList.getChildAt(0).performClick();
        // The home label shows the profile name followed by its protocol key in parentheses.
        assertEquals("Maison (ssh_ws)", a.tvHomeProfile.getText().toString());
        // With a profile selected, this button reopens the editor filled from that profile.
        a.findViewById(R.id.btnHomeProtocol).performClick();
        AlertDialog editor = latest();
        assertEquals("2222", field(editor, "Port").getText().toString());
        field(editor, "Nom").setText("Bureau");
        field(editor, "SNI").setText("sni.example");
        click(editor, DialogInterface.BUTTON_POSITIVE);
        // The edit updates the same profile in place: there is still one row, and it stays
        // selected with the new SNI.
        assertEquals(1, a.dbHelper.loadAllProfiles().size());
        assertEquals("sni.example", a.dbHelper.loadSelectedProfile().getSni());
        // A new activity reads the selection back from storage and shows the renamed profile.
        MainActivity again = start();
        assertEquals("Bureau (ssh_ws)", again.tvHomeProfile.getText().toString());
        // A long press asks first; cancelling keeps the profile, confirming deletes it.
        again.profilesList.getChildAt(0).performLongClick();
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, again.dbHelper.loadAllProfiles().size());
        again.profilesList.getChildAt(0).performLongClick();
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, again.dbHelper.loadAllProfiles().size());
        // Deleting removes both the database entry and the home row.
        assertEquals(0, again.profilesList.getChildCount());
    }

    @Test
    public void payloadGeneratorFillsTheEditorsPayload() {
        MainActivity a = start();
        a.findViewById(R.id.btnHomeAddProfile).performClick();
        latest().getListView().performItemClick(null, 1, 1);
        AlertDialog editor = latest();
        // Only the transport is picked here; the protocol stays at the editor's default.
        pick(all(editor.getWindow().getDecorView(), Spinner.class, new ArrayList<>()).get(1), 1);
        // The generator opens as a new dialog. Its fields are read through latest(), while the
        // payload is read back from the kept editor reference.
        button("G\u00e9n\u00e9rateur Payload").performClick();
        field(latest(), "H\u00f4te").setText("m.example.com");
        ((android.widget.CheckBox) button("Upgrade: websocket")).setChecked(true);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        // [crlf] marks each line end: the request line, Host, the ticked Upgrade header,
        // Connection: Upgrade, then an empty line that ends the headers.
        assertEquals("GET / HTTP/1.1[crlf]Host: m.example.com[crlf]Upgrade: websocket[crlf]Connection: Upgrade[crlf][crlf]",
                field(editor, "Payload").getText().toString());
    }

    @Test
    public void serverTweaksReachTheSelectorAndAreAnnounced() throws Exception {
        // A loopback HTTP server answers /api/tweaks with a JSON list holding one tweak, Distant.
        com.sun.net.httpserver.HttpServer panel = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        panel.createContext("/api/tweaks", ex -> {
            byte[] body = "[{\"name\":\"Distant\",\"protocol_key\":\"ssh_ssl\",\"status\":1}]".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        panel.start();
        ApiClient.instance = null; // the singleton of an earlier test holds that test's context
        MainActivity a = start();
        account(a);
        SharedPreferences prefs = a.getSharedPreferences("fp_vpn_prefs", 0);
        // The custom server list holds the panel's address, which the picker shows as row 1 after
        // the default at row 0.
        prefs.edit().putString("custom_servers_list", "[\"127.0.0.1:" + panel.getAddress().getPort() + "\"]").apply();
        a.findViewById(R.id.btnHomeServer).performClick();
        list().getAdapter().getView(1, null, list()).performClick();
        // Opening the tweaks dialog starts the fetch from the chosen server, whose answer arrives
        // from another thread.
        a.findViewById(R.id.btnHomeTweaks).performClick();
        ListView tweaks = list();
        // Polls up to 100 times every 50 ms, about 5 s in all, idling each time until a row shows
        // and Distant has been recorded.
        for (int i = 0; i < 100 && (tweaks.getAdapter().getCount() == 0 || !prefs.getStringSet("notified_tweak_names", null).contains("Distant")); i++) {
            Thread.sleep(50);
            idle();
        }
        panel.stop(0);
        assertEquals(1, tweaks.getAdapter().getCount());
        // Announced tweaks are remembered by name in notified_tweak_names.
        assertTrue(prefs.getStringSet("notified_tweak_names", null).contains("Distant"));
    }

    @Test
    public void protocolAndTweaksNeedAProfileFirst() {
        MainActivity a = start();
        a.findViewById(R.id.btnHomeProtocol).performClick();
        assertEquals("Veuillez d'abord s\u00e9lectionner ou cr\u00e9er un profil.", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnHomeTweaks).performClick();
        // Without a profile, both buttons refuse with a toast, and the two messages are worded
        // differently.
        assertEquals("Veuillez s\u00e9lectionner ou cr\u00e9er un profil d'abord.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountProtocolIsPickedAndSetForEachGroup() {
        MainActivity a = start();
        account(a);
        a.findViewById(R.id.btnHomeProtocol).performClick();
        ListView groups = latest().findViewById(R.id.listViewProtocols);
        // Picking row 1 of listViewProtocols directly sets vless_reality on the account.
        groups.getAdapter().getView(1, null, groups).performClick();
        assertEquals("Compte (vless_reality)", a.tvHomeProfile.getText().toString());
        // Each group's settings dialog (dialog_protocol_settings_modern) sets the account's protocol.
        String[] keys = {"ssh_direct", "vless_reality", "shadowsocks", "wireguard", "slowdns_ssh", "udp_custom"};
        // Confirming group i's settings dialog sets keys[i]; for example, i = 4 sets slowdns_ssh.
        for (int i = 0; i < keys.length; i++) {
            a.findViewById(R.id.btnHomeProtocol).performClick();
            groups = latest().findViewById(R.id.listViewProtocols);
            groups.getAdapter().getView(i, null, groups).findViewById(R.id.btn_settings).performClick();
            click(latest(), DialogInterface.BUTTON_POSITIVE);
            assertEquals("Compte (" + keys[i] + ")", a.tvHomeProfile.getText().toString());
        }
    }

    @Test
    public void localTweakIsRefusedWithoutNameThenSavedPickedAndDeleted() {
        MainActivity a = start();
        account(a);
        SharedPreferences prefs = a.getSharedPreferences("fp_vpn_prefs", 0);
        // A server tweak, id 7 on ssh_ws, is stored under server_tweaks_json_, and the tweak
        // dialog later lists it from there.
        prefs.edit().putString("server_tweaks_json_", "[{\"id\":7,\"name\":\"Serveur\",\"protocol_key\":\"ssh_ws\",\"status\":1}]").apply();
        a.findViewById(R.id.btnHomeTweaks).performClick();
        button("Nouveau tweak local").performClick();
        AlertDialog editor = latest();
        // Saving with an empty name shows a toast and leaves the editor open.
        click(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Veuillez entrer un nom pour le tweak.", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isShowing());
        field(editor, "Nom du Tweak").setText("Local");
        click(editor, DialogInterface.BUTTON_POSITIVE);
        // Saving a local tweak also selects it on the profile.
        assertEquals("Local", a.dbHelper.loadSelectedProfile().getTweakName());

        a.findViewById(R.id.btnHomeTweaks).performClick();
        ListView list = list();
        // There are two rows: the local tweak first, then the stored server tweak.
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("Serveur", a.dbHelper.loadSelectedProfile().getTweakName());
        // Picking the server tweak sets its name on the profile and switches the profile to the
        // tweak's ssh_ws.
        assertEquals("Compte (ssh_ws)", a.tvHomeProfile.getText().toString());

        a.findViewById(R.id.btnHomeTweaks).performClick();
        list = list();
        // The view with this id in the local tweak's row asks for confirmation, and confirming
        // leaves an empty JSON array under fp_vpn_local_tweaks.
        list.getAdapter().getView(0, null, list).findViewById(2131231094).performClick();
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[]", prefs.getString("fp_vpn_local_tweaks", ""));
    }

    @Test
    public void shadowsocksLinkConnectsWithItsCipherAndPassword() throws Exception {
        MainActivity a = start();
        AlertDialog editor = newEditor(a, 2);
        ((android.widget.CompoundButton) button("Importer depuis un lien")).setChecked(true);
        // aes-256-gcm:secret
        field(editor, "Lien").setText("ss://YWVzLTI1Ni1nY206c2VjcmV0@127.0.0.1:8388#Lien");
        // Host, port and name come from the link, so 8388 after the '@' must reach the outbound as
        // server_port.
        click(editor, DialogInterface.BUTTON_POSITIVE);

        JSONObject proxy = connect(a);
        assertEquals("shadowsocks", proxy.getString("type"));
        assertEquals("aes-256-gcm", proxy.getString("method"));
        assertEquals("secret", proxy.getString("password"));
        assertEquals(8388, proxy.getInt("server_port"));
    }

    @Test
    public void wireGuardConfigConnectsWithItsKeysAndFailsWithoutAPrivateKey() throws Exception {
        MainActivity a = start();
        // The shared [Peer] section holds the peer's public key and the endpoint's host and port.
        String peer = "[Peer]\nPublicKey = cGVlci1wdWJsaWMta2V5LTMyLWJ5dGVzLWxvbmchIQ==\nEndpoint = 127.0.0.1:51820\n";
        AlertDialog editor = newEditor(a, 3);
        field(editor, "Configuration WireGuard").setText("[Interface]\nPrivateKey = cHMrmzR8WU1wAAmso1EwSzZpCkm3ZENesV6iPqXbCU==\n"
                + "Address = 10.0.0.2/32, fd00::2/128\n" + peer);
        click(editor, DialogInterface.BUTTON_POSITIVE);

        JSONObject proxy = connect(a);
        assertEquals("cHMrmzR8WU1wAAmso1EwSzZpCkm3ZENesV6iPqXbCU==", proxy.getString("private_key"));
        assertEquals("cGVlci1wdWJsaWMta2V5LTMyLWJ5dGVzLWxvbmchIQ==", proxy.getString("peer_public_key"));
        // The comma-separated addresses become a two-entry JSON array, and printing escapes '/' as
        // '\/', hence the expected text.
        assertEquals("[\"10.0.0.2\\/32\",\"fd00::2\\/128\"]", proxy.getJSONArray("local_address").toString());
        assertEquals("127.0.0.1", proxy.getString("server"));
        assertEquals(51820, proxy.getInt("server_port"));

        // The editor reopens on the selected profile, and its config is replaced by one without a
        // PrivateKey line.
        a.findViewById(R.id.btnHomeProtocol).performClick();
        field(latest(), "Configuration WireGuard").setText("[Interface]\nAddress = 10.0.0.2/32\n" + peer);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        // Without a private key the config is refused, so connect returns null and the status ends
        // with "missing private_key".
        assertNull(connect(a));
        assertTrue(VpnTunnelService.statusText, VpnTunnelService.statusText.startsWith("\u00c9chec : ")
                && VpnTunnelService.statusText.endsWith("missing private_key"));
    }

    @Test
    public void serverIsAddedPickedAndDeletedAfterConfirming() {
        MainActivity a = start();
        SharedPreferences prefs = a.getSharedPreferences("fp_vpn_prefs", 0);
        a.findViewById(R.id.btnHomeServer).performClick();
        button("Ajouter un serveur").performClick();
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        // Confirming an empty address is refused with a toast.
        assertEquals("Adresse de serveur invalide.", ShadowToast.getTextOfLatestToast());
        // Each address is added through the dialog's first field; the last one added becomes the
        // server shown on the button.
        for (String host : new String[]{"127.0.0.1:8081", "127.0.0.1:8082"}) {
            a.findViewById(R.id.btnHomeServer).performClick();
            button("Ajouter un serveur").performClick();
            all(latest().getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText(host);
            click(latest(), DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("Serveur : 127.0.0.1:8082", ((TextView) a.findViewById(R.id.btnHomeServer)).getText().toString());

        a.findViewById(R.id.btnHomeServer).performClick();
        ListView list = list();
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(1, prefs.getInt("selected_server_index", -1));

        a.findViewById(R.id.btnHomeServer).performClick();
        list = list();
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        // A row's last child asks for confirmation before it deletes.
        row.getChildAt(row.getChildCount() - 1).performClick();
        AlertDialog confirm = latest();
        // Nothing is removed before the deletion is confirmed.
        assertEquals("[\"127.0.0.1:8081\",\"127.0.0.1:8082\"]", prefs.getString("custom_servers_list", ""));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[\"127.0.0.1:8082\"]", prefs.getString("custom_servers_list", ""));
        assertEquals("Serveur : FP_VPN (par d\u00e9faut)", ((TextView) a.findViewById(R.id.btnHomeServer)).getText().toString());
    }
}
