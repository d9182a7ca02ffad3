/*
 * Runs the app's main screen. onCreate inflates activity_main and wires the tabs, the numbered
 * buttons of MainButtonClickListener, the settings toggles and fields; it then installs this
 * activity as the listener for the service's status and traffic and for the log store, and loads
 * profiles and home state. Profiles are stored through ProfileDatabaseHelper, while settings,
 * tokens and cached server data are kept in the fp_vpn_prefs preferences. The listener classes
 * read and write both stores and then call the refresh methods here to redraw. Instance methods
 * that touch views or dbHelper need onCreate to have run first.
 */
package com.selvino.fp_vpn_pro;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

public class MainActivity extends AppCompatActivity {
    // Markers read by the listeners before they act (the class is loaded once they run).
    public static int defaultIndex;
    public static int INIT_MARKER;

    /**
     * Opened in onCreate with VpnTunnelService's database name and version; every profile read and
     * write in this class goes through it.
     */
    public ProfileDatabaseHelper dbHelper;
    /**
     * The selected profile as last loaded by refreshHomeState or importConfig; null when no
     * profile is selected, a case that warnIfExpiringSoon and syncWithServer both handle.
     */
    public VpnProfile currentProfile;
    /**
     * Bound to the main looper, so tasks posted here run on the UI thread after the current one
     * returns.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A synchronized list: each add is locked by the wrapper, but showLogs must still hold the
     * list's lock while it iterates.
     */
    public final List<String> logMessages = java.util.Collections.synchronizedList(new ArrayList<>());
    /**
     * Announcements waiting to be shown; showNextAnnouncement takes them first in, first out with
     * remove(0).
     */
    public final List pendingAnnouncementsQueue = new ArrayList();
    public final Set<String> activeSessions = new HashSet<>();
    /**
     * True while an announcement dialog is open; showNextAnnouncement returns at once while it is
     * set, so only one announcement shows at a time.
     */
    public boolean announcementShowing;
    /**
     * IpScanTask reads this at the start of each round; setting it to false ends the IP hunt at
     * its next round.
     */
    public boolean autoReconnect = true;
    /**
     * The last dialog opened by syncWithServer, showProfileDialog or showQrCode; each of these
     * overwrites it.
     */
    public androidx.appcompat.app.AlertDialog dialog;
    public EditText configView;
    /**
     * Text waiting for the file chosen under request 1002; onActivityResult writes it out and then
     * sets it back to null.
     */
    public String pendingExportText;
    /**
     * Request codes matched in onActivityResult; together with the literal 1003 used for the log
     * save, they must stay distinct.
     */
    public final int importRequestCode = 1001;
    public final int requestExportFile = 1002;
    public final int vpnRequestCode = 1000;

    // Views of activity_main
    public Button btnHomePortal;
    public TextView tvTabLogs;
    public ScrollView svTabLogs;
    public TextView tvSettingsHwid;
    public TextView tvHomeDownload;
    public TextView tvHomeUpload;
    public CompoundButton cbSettingsWarp;
    public CompoundButton cbSettingsAdblock;
    public CompoundButton cbSettingsTorrent;
    public LinearLayout llSettingsSharePorts;

    public TextView tvHomeStatus;
    public LinearLayout profilesList;
    public TextView tvHomeProfile;
    public TextView tvShareProxy;
    public TextView tvSettingsLocalIp;
    public android.widget.Spinner spinnerShareIp;
    public EditText etSettingsDns;
    public EditText etSettingsMtu;
    public NetworkChangeCallback networkCallback;
    public LinearLayout accountSection;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The saved theme becomes the default night mode before super.onCreate, so the activity is
        // created in that mode.
        applyTheme(getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE).getString("app_theme", "system"));
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, which returns null until the layout is
        // inflated.
        setContentView(R.layout.activity_main);
        btnHomePortal = findViewById(R.id.btnHomePortal);
        tvTabLogs = findViewById(R.id.tvTabLogs);
        svTabLogs = findViewById(R.id.svTabLogs);
        tvSettingsHwid = findViewById(R.id.tvSettingsHwid);
        tvHomeDownload = findViewById(R.id.tvHomeDownload);
        tvHomeUpload = findViewById(R.id.tvHomeUpload);
        cbSettingsWarp = findViewById(R.id.cbSettingsWarp);
        cbSettingsAdblock = findViewById(R.id.cbSettingsAdblock);
        cbSettingsTorrent = findViewById(R.id.cbSettingsTorrent);
        llSettingsSharePorts = findViewById(R.id.llSettingsSharePorts);
        tvHomeStatus = findViewById(R.id.tvHomeStatus);
        tvHomeProfile = findViewById(R.id.tvHomeProfile);
        profilesList = findViewById(R.id.llHomeProfiles);
        accountSection = findViewById(R.id.llSettingsAccount);
        tvShareProxy = findViewById(R.id.tvShareProxy);
        tvSettingsLocalIp = findViewById(R.id.tvSettingsLocalIp);
        spinnerShareIp = findViewById(R.id.spinnerShareIp);
        etSettingsDns = findViewById(R.id.etSettingsDns);
        etSettingsMtu = findViewById(R.id.etSettingsMtu);
        // Each tab button shows its own section and hides the others.
        int[] tabs = {R.id.btnTabHome, R.id.btnTabTools, R.id.btnTabSettings, R.id.btnTabLogs};
        int[] sections = {R.id.llTabHome, R.id.llTabTools, R.id.llTabSettings, R.id.llTabLogs};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a local for each iteration because the lambda cannot capture the
            // changing loop index; this way each tab keeps its own section id.
            int shown = sections[i];
            findViewById(tabs[i]).setOnClickListener(v -> {
                for (int section : sections) {
                    findViewById(section).setVisibility(section == shown ? View.VISIBLE : View.GONE);
                }
            });
        }
        // The action numbers of MainButtonClickListener; 99 falls to its "add a profile" branch.
        int[] buttons = {R.id.btnHomePortal, R.id.btnLogsClear, R.id.btnLogsCopy, R.id.btnLogsSave, R.id.btnSettingsCopyHwid,
                R.id.btnToolsPerApp, R.id.btnToolsXray, R.id.btnSettingsTheme, R.id.btnSettingsSync, R.id.btnSettingsUpdate,
                R.id.btnSettingsEvents, R.id.btnHomeInfo, R.id.btnSettingsPrivacy, R.id.btnSettingsTutorials, R.id.btnSettingsStore,
                R.id.btnHomeConnect, R.id.btnHomeProtocol, R.id.btnHomeServer, R.id.btnHomeTweaks, R.id.btnHomeImport,
                R.id.btnHomeExport, R.id.btnHomeAddProfile};
        // Parallel to buttons index for index, with 22 entries each: btnHomeConnect at index 15
        // gets 15 and btnHomeProtocol at index 16 gets 17, so no button has action 16. A new
        // button needs its action at the same index here.
        int[] actions = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19, 20, 21, 99};
        for (int i = 0; i < buttons.length; i++) {
            findViewById(buttons[i]).setOnClickListener(new MainButtonClickListener(this, actions[i]));
        }
        findViewById(R.id.btnToolsMenu).setOnClickListener(v -> openMainMenu());
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        // Click listeners are set before setChecked restores the saved state; a setChecked call
        // from code fires no click, so restoring the state does not write it back.
        cbSettingsWarp.setOnClickListener(new SettingsToggleListener(this, prefs, 0));
        cbSettingsAdblock.setOnClickListener(new SettingsToggleListener(this, prefs, 1));
        cbSettingsTorrent.setOnClickListener(new SettingsToggleListener(this, prefs, 2));
        cbSettingsWarp.setChecked(prefs.getBoolean("global_warp", false));
        cbSettingsAdblock.setChecked(prefs.getBoolean("global_adblock", false));
        cbSettingsTorrent.setChecked(prefs.getBoolean("global_torrent", false));
        // The texts are restored before their watchers are added, so filling the fields does not
        // trigger InputTextWatcher.
        etSettingsDns.setText(prefs.getString("dns", "8.8.8.8"));
        etSettingsMtu.setText(prefs.getString("mtu", ""));
        etSettingsDns.addTextChangedListener(new InputTextWatcher(this, 0));
        etSettingsMtu.addTextChangedListener(new InputTextWatcher(this, 1));
        CompoundButton autoReconnectBox = findViewById(R.id.cbSettingsAutoReconnect);
        // The checked state is restored before the change listener is attached, so restoring it
        // does not run SettingToggleListener.
        autoReconnectBox.setChecked(prefs.getBoolean("auto_reconnect", true));
        autoReconnectBox.setOnCheckedChangeListener(new SettingToggleListener(this, 0));
        ((CompoundButton) findViewById(R.id.cbSettingsShare)).setOnCheckedChangeListener(new SettingToggleListener(this, 1));
        spinnerShareIp.setOnItemSelectedListener(new ShareIpOrDnsSpinnerListener(0, this));
        // ANDROID_ID is shown as the device's HWID; updateAccountSection sends the same value for
        // the trial check.
        tvSettingsHwid.setText("HWID : " + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        dbHelper = new ProfileDatabaseHelper(this, VpnTunnelService.DB_NAME, null, VpnTunnelService.DB_VERSION);
        // These static fields now point at this activity, and the next onCreate replaces them.
        VpnTunnelService.statusListener = new MainCallbacks(this, 2);
        VpnTunnelService.trafficListener = new MainCallbacks(this, 2);
        logs.LogStore.listener = new MainCallbacks(this, 4);
        // Registered as the default network callback on the next line; onDestroy unregisters this
        // same instance.
        networkCallback = new NetworkChangeCallback(this, 0);
        ((android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);
        refreshProfilesList();
        // Loads currentProfile, which warnIfExpiringSoon reads at the end of onCreate, so this
        // call must come first.
        refreshHomeState();
        updateServerSelector();
        // The label follows the service's static running flag; updateStatus also calls
        // refreshViews, which reloads the home state once more.
        updateStatus(VpnTunnelService.running ? "Connect\u00e9" : "D\u00e9connect\u00e9");
        // Posted rather than run: both tasks run on the main thread after onCreate returns, kind 8
        // before kind 0.
        handler.post(new MainActivityTask(this, 8));
        handler.post(new MainActivityTask(this, 0));
        updateAccountSection();
        warnIfExpiringSoon(prefs);
    }

    /** The selected profile's expiry within three days is announced at start, until "Ne plus afficher". */
    private void warnIfExpiringSoon(android.content.SharedPreferences prefs) {
        VpnProfile profile = currentProfile;
        // The parse pattern covers exactly 19 characters, so a shorter text cannot be cut to fit
        // it; anything after those characters, such as fractions or a zone, is dropped by the
        // substring.
        if (profile == null || profile.getExpiryDate() == null || profile.getExpiryDate().length() < 19) {
            return;
        }
        // Each profile id has its own key, so hiding the warning for one profile leaves it on for
        // the others.
        String key = "expiry_warning_hidden_" + profile.getId();
        try {
            // SimpleDateFormat parses in the device's default time zone, because the cut string
            // carries no zone.
            java.util.Date expiry = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(profile.getExpiryDate().substring(0, 19));
            long left = expiry.getTime() - System.currentTimeMillis();
            // Three days is 259,200,000 ms; a profile that has already expired (left <= 0) gets no
            // warning.
            if (left > 0 && left < 3 * 86400000L && !prefs.getBoolean(key, false)) {
                // Integer division truncates: 30 hours left (108,000,000 ms) shows 1 j, and 5.5
                // hours (19,800,000 ms) shows 5 h.
                String text = left < 86400000L ? left / 3600000L + " h" : left / 86400000L + " j";
                ((android.app.Dialog) new ExpiryWarningDialog(this, profile, text, prefs, key).invoke()).show();
            }
        } catch (java.text.ParseException e) {
            // An unparsable date is only logged, and no dialog is shown.
            android.util.Log.w("MainActivity", "Bad expiry date: " + profile.getExpiryDate());
        }
    }

    /**
     * Unregisters the callback that onCreate registered, so the system stops calling into this
     * activity once it is gone.
     */
    @Override
    protected void onDestroy() {
        ((android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

    // ---- static helpers used by the listeners ----

    public static void appendLog(StringBuilder log, TextView view, ScrollView scrollView, String line) {
        // A view cleared by its "Effacer" (LogActionListener) starts its log anew.
        if (view.length() == 0) {
            log.setLength(0);
        }
        // Each line ends with a newline, and the whole log is set on the view again, so each call
        // costs more as the log grows.
        log.append(line).append('\n');
        view.setText(log.toString());
        // Posted rather than run at once, so the scroll happens after the view has taken the new
        // text.
        scrollView.post(new ScrollToBottomTask(scrollView, 0));
    }

    public static void appendToConsole(StringBuilder log, TextView view, ScrollView scrollView, String line) {
        appendLog(log, view, scrollView, line);
    }

    public static String detectProtocol(String protocolKey) {
        // The family that several selected profiles may share: ssh_*, slowdns_* and udp_*.
        for (String family : new String[]{"ssh", "slowdns", "udp"}) {
            // A prefix match, tried in the order ssh, slowdns, udp: slowdns_ssl gives slowdns and
            // ssh_ws gives ssh, while vless_ws matches no family and is returned unchanged.
            if (protocolKey.startsWith(family)) {
                return family;
            }
        }
        return protocolKey;
    }

    public static String filterByProtocol(List domains, String protocolKey) {
        // The server's NS domains, plain names or {"domain", "protocol_key"} entries; an entry
        // without a key serves every SlowDNS variant. They are joined as the NS field takes them.
        List<String> names = new ArrayList<>();
        for (Object item : domains) {
            // A plain entry has no key, while a Map entry may have one; entries whose name is not
            // a String are skipped.
            Object key = item instanceof Map ? ((Map) item).get("protocol_key") : null;
            Object name = item instanceof Map ? ((Map) item).get("domain") : item;
            if (name instanceof String && (key == null || key.equals(protocolKey))) {
                names.add((String) name);
            }
        }
        // Example: a plain n1, {domain n2, protocol_key slowdns_ssh} and {domain n3, protocol_key
        // slowdns_ssl} filtered with slowdns_ssh give "n1, n2"; an empty list gives an empty
        // string.
        return String.join(", ", names);
    }

    public static void filterServers(ArrayList shown, ArrayList all, TweakAdapter adapter, String query) {
        // shown is rebuilt from all with the tweaks whose name or protocol holds the query.
        String q = query.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        for (Object item : all) {
            Map tweak = (Map) item;
            // An empty or blank query matches every tweak because every string contains the empty
            // string; matching ignores case.
            if ((String.valueOf(tweak.get("name")) + " " + tweak.get("protocol_key")).toLowerCase(Locale.ROOT).contains(q)) {
                shown.add(item);
            }
        }
        // shown is the list behind the adapter, so the adapter must be told that it changed.
        adapter.notifyDataSetChanged();
    }

    public static String formatSpeed(long bytes) {
        // Examples: 1023 gives 1023 B/s, 1536 gives 1.5 KB/s and 5,242,880 gives 5.0 MB/s;
        // Locale.US keeps the decimal separator a dot.
        if (bytes < 1024) {
            return bytes + " B/s";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB/s", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB/s", bytes / (1024.0 * 1024.0));
    }

    public static File getIconFile(MainActivity activity, String url) {
        // The file name depends only on the URL's hash, so the same URL finds the same cached file
        // until the cache directory is cleared.
        return new File(activity.getCacheDir(), "icon_" + Integer.toHexString(url.hashCode()) + ".png");
    }

    public static boolean isNewerVersion(MainActivity activity, String current, String other) {
        // Dotted numbers compared part by part ("2.10" > "2.9"); a missing part counts as 0.
        String[] a = current.split("\\."), b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Returns true only when other is newer than current. Each non-digit becomes 0, so 3b
            // reads as 30; each part must hold at least one character, because parseInt rejects an
            // empty string.
            int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "0")) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].replaceAll("\\D", "0")) : 0;
            // Example: comparing 2.10 with 2.9, the first parts tie and then 10 against 9 returns
            // false. Comparing 1.2 with 1.2.1 pads current with 0 and returns true. Equal versions
            // fall through to false.
            if (x != y) {
                return y > x;
            }
        }
        return false;
    }

    public static void notifyNewTweaks(MainActivity activity, ArrayList tweaks) {
        // Each new server tweak is announced once: its name joins notified_tweak_names.
        android.content.SharedPreferences prefs = activity.getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        // Copied because the set returned by getStringSet must not be modified; the copy is
        // written back below.
        Set<String> notified = new HashSet<>(prefs.getStringSet("notified_tweak_names", new HashSet<>()));
        for (Object item : tweaks) {
            Object name = ((Map) item).get("name");
            // add returns false for a name already in the set, so each name is logged once across
            // runs; names that are not Strings are skipped.
            if (name instanceof String && notified.add((String) name)) {
                activity.updateLogs("[Tweaks] Nouveau tweak disponible : " + name);
            }
        }
        prefs.edit().putStringSet("notified_tweak_names", notified).apply();
        activity.showToast(Toast.LENGTH_SHORT, tweaks.size() + " nouveau(x) tweak(s) disponible(s).");
    }

    public static LinkedHashMap<String, String> parseQueryToMap(String query) {
        // The query comes already decoded (URI.getQuery); a value keeps any '=' after the first.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Example: data=a=b&x& gives data -> a=b and x -> empty, and the empty trailing pair is
        // skipped. A repeated key keeps its first position but takes the last value.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.length() > 0) {
                params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return params;
    }

    public static void setFieldsVisible(EditText input, Button button, boolean visible) {
        // GONE rather than INVISIBLE, so the hidden fields take up no space.
        int v = visible ? View.VISIBLE : View.GONE;
        input.setVisibility(v);
        button.setVisibility(v);
    }

    // ---- instance members used by the listeners ----

    public void showToast(int length, String text) {
        // The length comes first, then the text; length is Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast.makeText(this, text, length).show();
    }

    public void showStatus(int kind, String text) {
        // kind is used as the toast length.
        showToast(kind, text);
    }

    public void updateLogs(String line) {
        // Every added line redraws the whole log tab through showLogs.
        logMessages.add(line);
        showLogs();
    }

    public void addLog(String line) {
        updateLogs(line);
    }

    public void appendLog(String line) {
        updateLogs(line);
    }

    /**
     * Besides the status text, the connect button's label is set from the service's static running
     * flag at the time of the call.
     */
    public void updateStatus(String status) {
        tvHomeStatus.setText(status);
        ((TextView) findViewById(R.id.btnHomeConnect)).setText(VpnTunnelService.running ? "D\u00e9connexion" : "Connexion");
        refreshViews();
    }

    public void postToUi(String tag, Runnable action) {
        // runOnUiThread runs the action at once when called on the UI thread, and posts it
        // otherwise.
        runOnUiThread(action);
    }

    public void showStyledAlert(String title, View content, String button) {
        // With a null listener, the positive button only dismisses the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(title).setView(content).setPositiveButton(button, null).show();
    }

    public String getServerAddress() {
        // The server picked in the server list (index 0 is the built-in one), else the one that the
        // last login answered from; empty while none is known.
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        // An index other than 0 means a custom server was picked; a picked entry that is blank
        // after trimming falls back to server_ip.
        String selected = prefs.getInt("selected_server_index", 0) != 0 ? prefs.getString("selected_server_ip", "") : "";
        return selected != null && !selected.trim().isEmpty() ? selected.trim() : prefs.getString("server_ip", "");
    }

    public String buildServerUrl() {
        // scheme://host[:port] of getServerAddress() (http for a bare IP), empty while none is known.
        String base = ApiClient.Companion.getInstance(this).baseUrl(getServerAddress());
        // baseUrl may return null, which becomes an empty string so callers can test it with
        // isEmpty.
        return base != null ? base : "";
    }

    public String getAuthToken() {
        // The token of the last login (ApiClient$login$1), empty before any.
        String token = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE).getString("token", "");
        return token != null ? token : "";
    }

    public String resolveProtocolKey(VpnProfile profile) {
        // A personal profile keeps its protocol; an FP_VPN account runs the group picked in the
        // protocol selector (active_protocol_key), else the selected tweak's protocol.
        String key = profile.getProtocolKey();
        if (profile.getType() == AccountType.FP_VPN) {
            android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
            String host = tweaksHost();
            // The tweak saved for this server's host comes first, then the device-wide one, then
            // an empty map, in which the key is null.
            Object tweakKey = new com.google.gson.Gson().fromJson(prefs.getString("selected_tweak_json_" + host,
                    prefs.getString("selected_tweak_json", "{}")), Map.class).get("protocol_key");
            String active = prefs.getString("active_protocol_key", "");
            // Example: an active_protocol_key of ssh_wss wins outright; if it is empty, a tweak
            // key of vless_ws gives vless_ws; with neither, the profile's own key stays.
            key = !active.isEmpty() ? active : tweakKey instanceof String ? (String) tweakKey : key;
        }
        // A null or empty key becomes ssh_direct, so callers never get an empty key.
        return key == null || key.isEmpty() ? "ssh_direct" : key;
    }

    public void saveSettings(boolean silent) {
        // Both values are stored trimmed and as strings; an empty MTU is stored as an empty
        // string.
        getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE).edit()
                .putString("dns", etSettingsDns.getText().toString().trim())
                .putString("mtu", etSettingsMtu.getText().toString().trim())
                .apply();
        // silent only skips the debug log line; the values are saved either way.
        if (!silent) {
            android.util.Log.d("MainActivity", "Settings saved");
        }
    }

    public void updateShareSettings() {
        updateProxyShareCard();
    }

    public void refreshHomeState() {
        currentProfile = dbHelper.loadSelectedProfile();
        // The label shows the resolved key, so a change to the active protocol or the tweak
        // appears here once this method is called.
        tvHomeProfile.setText(currentProfile == null ? "Aucun profil s\u00e9lectionn\u00e9" : currentProfile.getName() + " (" + resolveProtocolKey(currentProfile) + ")");
    }

    public void refreshProfilesList() {
        // The profiles stand under the selected one on the home tab; a click selects one
        // (MainClickListener), the protocol button then edits it.
        profilesList.removeAllViews();
        // The rows are rebuilt from the database on each call; their listeners hold the profiles
        // list of that pass.
        ArrayList<VpnProfile> profiles = dbHelper.loadAllProfiles();
        for (VpnProfile p : profiles) {
            TextView row = new TextView(this);
            row.setText((p.isSelected() ? "\u25c9 " : "\u25cb ") + p.getName() + " (" + resolveProtocolKey(p) + ")");
            row.setPadding(24, 12, 24, 12);
            row.setOnClickListener(new MainClickListener(this, p, profiles, 0));
            // A long press deletes the profile once the user confirms.
            row.setOnLongClickListener(v -> {
                new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Supprimer le profil")
                        .setMessage("Supprimer \u00ab " + p.getName() + " \u00bb ?")
                        .setPositiveButton("Supprimer", (d, which) -> {
                            // After the delete, the list and the home state are reloaded, since
                            // the deleted profile may have been the selected one.
                            dbHelper.deleteProfile(p.getId());
                            refreshProfilesList();
                            refreshHomeState();
                        }).setNegativeButton("Annuler", null).show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
            profilesList.addView(row);
        }
    }

    public void refreshUi() {
        // After a login (SingBoxEngine -> ResultDeliveryTask) the account's profile takes the credentials
        // and the server that it logged in with, and while no account is logged in, a started trial's
        // credentials; the first one is created and selected.
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        // A trial counts only while no token is stored, so a logged-in account takes precedence
        // over it.
        boolean trial = getAuthToken().isEmpty() && !prefs.getString("trial_username", "").isEmpty();
        String user = prefs.getString(trial ? "trial_username" : "username", "");
        // && binds tighter than ||, so a trial passes on its own while an account needs both a
        // token and a user name.
        if (trial || !getAuthToken().isEmpty() && user != null && !user.isEmpty()) {
            VpnProfile account = null;
            // The first FP_VPN profile in the order the database returns is taken as the account;
            // any later ones are left as they are.
            for (VpnProfile p : dbHelper.loadAllProfiles()) {
                if (account == null && p.getType() == AccountType.FP_VPN) {
                    account = p;
                }
            }
            boolean created = account == null;
            if (created) {
                // A new account gets a random id; its other fields start empty or false.
                account = new VpnProfile(java.util.UUID.randomUUID().toString(), "Compte FP_VPN", AccountType.FP_VPN, user, null, null,
                        null, null, null, null, null, null, null, null, null, false, null, null, false, false, false, false, false,
                        false, null, null, null, false, null, null, 0);
            }
            account.setUsername(user);
            account.setPassword(prefs.getString(trial ? "trial_password" : "password", ""));
            // The host is the server of the last login (server_ip).
            account.setHost(prefs.getString("server_ip", ""));
            dbHelper.saveProfile(account);
            // Only a newly created account is selected; an existing one keeps its selection state.
            if (created) {
                dbHelper.selectProfileExclusively(account.getId());
            }
        }
        refreshProfilesList();
        refreshHomeState();
        updateServerSelector();
        updateAccountSection();
    }

    public void refreshViews() {
        showLogs();
        refreshHomeState();
    }

    /** The log tab shows every collected line ("Effacer" empties them). */
    private void showLogs() {
        StringBuilder text = new StringBuilder();
        // Iterating over a synchronized list needs its lock, or an add from another thread during
        // the loop could break it.
        synchronized (logMessages) {
            for (String line : logMessages) {
                text.append(line).append('\n');
            }
        }
        tvTabLogs.setText(text);
        // A kind 6 MainActivityTask is posted after every redraw of the log tab.
        handler.post(new MainActivityTask(this, 6));
    }

    public void refreshAccountConnections() {
        // The stored figures of the account (its connections among them) are shown again.
        updateAccountSection();
    }

    public void updateAccountSection() {
        // The settings tab's account lines: the logged-in account, else the trial of this device
        // (start button; the shop dialog of TrialExpiredAction once it has expired).
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        // The section is emptied and rebuilt on each call, with the info line first.
        accountSection.removeAllViews();
        TextView info = new TextView(this);
        accountSection.addView(info);
        String user = prefs.getString("username", "");
        // The account is shown only when there is both a token and a non-empty user name.
        if (!getAuthToken().isEmpty() && user != null && !user.isEmpty()) {
            // Defaults used when a value is missing: expiry ?, -1 days, and 0 connections out of
            // 1.
            info.setText("Compte : " + user + "\nExpire le " + prefs.getString("expiry", "?") + " (" + prefs.getInt("days_left", -1)
                    + " j)\nConnexions : " + prefs.getInt("active_connections", 0) + "/" + prefs.getInt("max_logins", 1));
            return;
        }
        String hwid = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        info.setText("Aucun compte connect\u00e9");
        Button trial = new Button(this);
        trial.setText("Essai gratuit");
        trial.setOnClickListener(new MainClickListener(this, hwid, prefs, 2));
        accountSection.addView(trial);
        // The trial check answers asynchronously; both answers switch to the UI thread before they
        // touch the views.
        ApiClient.Companion.getInstance(this).checkTrialStatus(hwid, new ApiClient$TrialCallback() {
            @Override
            public void onSuccess(int remainingSeconds, boolean isNew, String message) {
                runOnUiThread(() -> {
                    // Minutes are truncated, so 1799 seconds shows 29 min; zero or fewer seconds
                    // shows no minutes.
                    info.setText("Essai : " + message + (remainingSeconds > 0 ? " (" + remainingSeconds / 60 + " min)" : ""));
                    // Only an expired trial answers 0 s with a message other than "Non d\u00e9marr\u00e9".
                    if (remainingSeconds <= 0 && !message.equals("Non d\u00e9marr\u00e9")) {
                        trial.setEnabled(false);
                        // Once trial_expired_dialog_dismissed is set, the expired dialog is not
                        // shown again, although the button is still disabled.
                        if (!prefs.getBoolean("trial_expired_dialog_dismissed", false)) {
                            ((androidx.appcompat.app.AlertDialog) new TrialExpiredAction(MainActivity.this, 0).invoke()).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> info.setText("Essai : " + error));
            }
        });
    }

    public void updateServerSelector() {
        // The home tab's server button names the server picked in the server list.
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        ((TextView) findViewById(R.id.btnHomeServer)).setText("Serveur : " + (prefs.getInt("selected_server_index", 0) == 0
                ? "FP_VPN (par d\u00e9faut)" : prefs.getString("selected_server_ip", "")));
    }

    public void updateLocalIpDisplay() {
        List<String> addresses = localAddresses();
        // Only the first address is shown, in the order in which the interfaces are listed.
        tvSettingsLocalIp.setText("IP locale : " + (addresses.isEmpty() ? "aucune" : addresses.get(0)));
    }

    public void populateShareIpSpinner() {
        // The spinner offers the same addresses; with none it stays empty, and
        // updateProxyShareCard then finds no selected item.
        android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<>(this, android.R.layout.simple_spinner_item, localAddresses());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerShareIp.setAdapter(adapter);
    }

    public void updateProxyShareCard() {
        Object ip = spinnerShareIp.getSelectedItem();
        // Falls back to 10809 when no active_socks_port is stored.
        int port = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE).getInt("active_socks_port", 10809);
        tvShareProxy.setText(ip == null ? "Aucune adresse locale" : "SOCKS5 : " + ip + ":" + port);
    }

    /** The IPv4 addresses of this device's interfaces, loopback excepted. */
    public static List<String> localAddresses() {
        List<String> addresses = new ArrayList<>();
        try {
            // Any exception ends the scan, and the addresses found so far are returned, possibly
            // none.
            for (java.net.NetworkInterface nic : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(nic.getInetAddresses())) {
                    if (address instanceof java.net.Inet4Address && !address.isLoopbackAddress()) {
                        addresses.add(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.w("MainActivity", "No interface list: " + e.getMessage());
        }
        return addresses;
    }

    public void loadTweaks() {
        // The selected FP_VPN profile takes the name of the tweak selected on this device.
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        VpnProfile profile = dbHelper.loadSelectedProfile();
        // This reads the device-wide selected_tweak_json, not the per-host key that
        // resolveProtocolKey tries first.
        Object name = new com.google.gson.Gson().fromJson(prefs.getString("selected_tweak_json", "{}"), Map.class).get("name");
        // Only a selected FP_VPN profile is changed, and only when the tweak has a name; the home
        // state is reloaded either way.
        if (profile != null && profile.getType() == AccountType.FP_VPN && name instanceof String) {
            profile.setTweakName((String) name);
            dbHelper.saveProfile(profile);
        }
        refreshHomeState();
    }

    public void fetchServerTweaks() {
        // GET /api/tweaks of the current server; TweakSyncCallback caches the list under its host
        // and announces the new ones.
        okhttp3.Request request = tweaksRequest();
        // With no known server there is no request, and nothing is saved.
        if (request == null) {
            return;
        }
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        // The host is stored before the request is sent.
        prefs.edit().putString("current_tweaks_host", tweaksHost()).apply();
        ApiClient.Companion.getInstance(this).enqueue(request, new TweakSyncCallback(this, prefs, 2));
    }

    public void fetchAnnouncements() {
        // The panel's unseen announcements come back to showAnnouncements (MainCallbacks).
        ApiClient.Companion.getInstance(this).fetchAnnouncements(new MainCallbacks(this, 5));
    }

    public void showAnnouncements(List announcements) {
        // Called on OkHttp's thread: icons are fetched on their own thread, the queue is fed on the UI thread.
        new Thread(new ServiceTaskRunner(this, 2, announcements)).start();
        // The icon thread started above gets the list as passed in, while this UI task gets its
        // own copy.
        runOnUiThread(new AnnouncementTask(new ArrayList(announcements), this));
    }

    public void showNextAnnouncement() {
        // One announcement at a time: its dismissal (AnnouncementDismissListener) shows the next one.
        if (announcementShowing || pendingAnnouncementsQueue.isEmpty() || isFinishing()) {
            // Returns while a dialog is open, the queue is empty or the activity is finishing, so
            // no dialog is shown on a closing screen.
            return;
        }
        // First in, first out.
        Map ann = (Map) pendingAnnouncementsQueue.remove(0);
        // Missing or wrongly typed fields become an empty uuid or url and an id of 0.
        String uuid = ann.get("uuid") instanceof String ? (String) ann.get("uuid") : "";
        int id = ann.get("id") instanceof Number ? ((Number) ann.get("id")).intValue() : 0;
        String url = ann.get("url") instanceof String ? (String) ann.get("url") : "";
        View view = getLayoutInflater().inflate(R.layout.dialog_news_update, null);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(String.valueOf(ann.get("title")));
        ((TextView) view.findViewById(R.id.tvDialogMessage)).setText(String.valueOf(ann.get("message")));
        androidx.appcompat.app.AlertDialog shown = new androidx.appcompat.app.AlertDialog.Builder(this).setView(view).create();
        Button details = view.findViewById(R.id.btnViewDetails);
        // With no url, the details button is hidden.
        details.setVisibility(url.isEmpty() ? View.GONE : View.VISIBLE);
        details.setOnClickListener(new OpenUrlClickListener(url, this, id, uuid, shown));
        view.findViewById(R.id.btnClose).setOnClickListener(new DismissClickListener(this, id, uuid, shown));
        shown.setOnDismissListener(new AnnouncementDismissListener(this, uuid, new TrialExpiredAction(this, 1)));
        // Set before show, so a second call stops at the guard above until the dismiss listener
        // takes the next announcement.
        announcementShowing = true;
        activeSessions.add("announcement_" + uuid);
        shown.show();
    }

    public void markAnnouncementSeen(int id, String uuid) {
        // The panel no longer sends an announcement that this device acknowledged.
        ApiClient.Companion.getInstance(this).sendAnnouncementSeenAck(uuid, ok -> {
            // Only the outcome is logged; the lambda returns Unit because the Kotlin function type
            // requires a value.
            android.util.Log.d("MainActivity", "Announcement " + id + " acknowledged: " + ok);
            return Unit.INSTANCE;
        });
    }

    public void checkAppUpdate(boolean manual) {
        // The panel's version against this build's; androidx.activity.r_2 shows UpdateDialogTask.
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // Without a version name, no update check is made.
            return;
        }
        ApiClient.Companion.getInstance(this).checkAppUpdate(version, new androidx.activity.r_2(this, version, manual));
    }

    public void syncWithServer() {
        // Logs in again with the account's credentials (asked for when none is stored); the answer
        // refreshes the screen (refreshUi) or is logged as a failure (StatusMessageRunnable).
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        // Only an FP_VPN current profile supplies its credentials; in every other case the stored
        // account credentials are used.
        VpnProfile profile = currentProfile != null && currentProfile.getType() == AccountType.FP_VPN ? currentProfile : null;
        String user = profile != null ? profile.getUsername() : prefs.getString("username", "");
        String pass = profile != null ? profile.getPassword() : prefs.getString("password", "");
        // Both must be non-empty; otherwise the dialog below asks for them.
        if (user != null && !user.isEmpty() && pass != null && !pass.isEmpty()) {
            ApiClient.Companion.getInstance(this).login(getServerAddress(), user, pass, new app.engine.SingBoxEngine(this, prefs, null, null));
            return;
        }
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(this);
        name.setHint("Nom d'utilisateur");
        EditText password = new EditText(this);
        password.setHint("Mot de passe");
        password.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        box.addView(name);
        box.addView(password);
        // The user name is trimmed but the password is sent as typed; both login paths hand the
        // answer to a SingBoxEngine built the same way.
        dialog = new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Compte FP_VPN").setView(box)
                .setPositiveButton("Connexion", (d, w) -> ApiClient.Companion.getInstance(this).login(getServerAddress(),
                        name.getText().toString().trim(), password.getText().toString(), new app.engine.SingBoxEngine(this, prefs, null, null)))
                .setNegativeButton("Annuler", null).show();
    }

    public void openMainMenu() {
        // The network tools menu; each entry closes it and opens its tool.
        android.app.Dialog menu = new android.app.Dialog(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        String[] names = {"V\u00e9rifier la connexion", "IP Hunter", "Test DNS"};
        for (int i = 0; i < names.length; i++) {
            Button entry = new Button(this);
            entry.setText(names[i]);
            // i + 3 maps the entries to actions 3, 4 and 5 of ActionDialogClickListener, so Test
            // DNS is 5.
            entry.setOnClickListener(new ActionDialogClickListener(menu, this, i + 3));
            list.addView(entry);
        }
        menu.setContentView(list);
        menu.show();
    }

    public void openPlayStore() {
        try {
            // The market: scheme opens the store app; when no app handles it, the web page of the
            // same listing opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void showSettingsDialog() {
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        String[] themes = {"system", "light", "dark"};
        // An unknown stored value gives -1, so no item is checked.
        int checked = java.util.Arrays.asList(themes).indexOf(prefs.getString("app_theme", "system"));
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Th\u00e8me")
                .setSingleChoiceItems(new String[]{"Syst\u00e8me", "Clair", "Sombre"}, checked, (d, which) -> {
                    prefs.edit().putString("app_theme", themes[which]).apply();
                    d.dismiss();
                    // The choice is saved first and then applied.
                    applyTheme(themes[which]);
                }).show();
    }

    /** The saved app_theme (system, light or dark) as AppCompat's night mode; a change recreates the screen. */
    private static void applyTheme(String theme) {
        AppCompatDelegate.setDefaultNightMode("dark".equals(theme) ? AppCompatDelegate.MODE_NIGHT_YES
                : "light".equals(theme) ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public void showProfileDialog(VpnProfile profile) {
        // The manual profile editor; ProfileSaveClickListener builds the profile from its fields.
        String[][] keys = {{"ssh_direct", "ssh_ws", "ssh_ssl", "ssh_wss"}, {"vless_ws", "vless_reality", "vmess_ws", "trojan_ws"},
                {"shadowsocks", "shadowsocks_ws"}, {"wireguard"}, {"udp_custom"}, {"slowdns_ssh", "slowdns_ssl", "slowdns_socks", "slowdns_wss"},
                {"custom_proxy", "custom_proxy_http"}};
        // keys and labels are parallel: group i is protocol spinner position i, and labels[i][j]
        // names keys[i][j], so SlowDNS (5) with Over SSL (1) is slowdns_ssl.
        String[][] labels = {{"Direct", "WebSocket", "SSL/TLS", "WSS"}, {"VLESS WS", "VLESS Reality", "VMess WS", "Trojan WS"},
                {"TCP", "WebSocket"}, {"Config"}, {"UDP"}, {"Over SSH", "Over SSL", "Over SOCKS", "Over WSS"}, {"SOCKS", "HTTP"}};
        // The fields f[i] follow this order: 0 name, 1 host, 2 port, 3 user, 4 password, 5 SNI, 6
        // payload, 7 path, 8 header host, 9 NS, 10 public key, 11 resolver, 12 proxy, 13 WireGuard
        // config, 14 link; every f index below relies on it.
        String[] hints = {"Nom du profil", "H\u00f4te / IP", "Port", "Utilisateur", "Mot de passe", "SNI", "Payload", "Path",
                "Host (en-t\u00eate)", "NS", "Cl\u00e9 publique", "Resolver (IP:Port)", "Proxy (H\u00f4te:Port)",
                "Configuration WireGuard", "Lien (vless://, vmess://, trojan://, ss://)"};
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(32, 32, 32, 32);
        scroll.addView(box);
        Spinner protocol = new Spinner(this);
        Spinner transport = new Spinner(this);
        protocol.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"SSH", "Xray", "Shadowsocks", "WireGuard", "UDP Custom", "SlowDNS", "Proxy"}));
        EditText[] f = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            f[i] = new EditText(this);
            f[i].setHint(hints[i]);
            box.addView(f[i]);
        }
        // Inserted after the fields have been added, so the order becomes name, protocol,
        // transport, host and so on.
        box.addView(protocol, 1);
        box.addView(transport, 2);
        Button generate = new Button(this);
        generate.setText("G\u00e9n\u00e9rateur Payload");
        generate.setOnClickListener(new FilePickerClickListener(this, f[6], 3));
        // The index is taken after the spinners were inserted, so the button lands right under the
        // payload field.
        box.addView(generate, box.indexOfChild(f[6]) + 1);
        androidx.appcompat.widget.SwitchCompat mux = new androidx.appcompat.widget.SwitchCompat(this);
        mux.setText("Mux");
        androidx.appcompat.widget.SwitchCompat link = new androidx.appcompat.widget.SwitchCompat(this);
        link.setText("Importer depuis un lien");
        box.addView(mux);
        // The link switch goes just above the link field.
        box.addView(link, box.indexOfChild(f[14]));
        int p = 0;
        int t = 0;
        if (profile != null) {
            String key = resolveProtocolKey(profile);
            // Example: ssh_wss gives p = 0 and t = 3, while a key found in no group leaves both at
            // 0, which is SSH Direct.
            for (int i = 0; i < keys.length; i++) {
                if (java.util.Arrays.asList(keys[i]).contains(key)) {
                    p = i;
                    t = java.util.Arrays.asList(keys[i]).indexOf(key);
                }
            }
            // udp_custom keeps its port (or port range) text in path.
            String[] values = {profile.getName(), profile.getHost(), p == 4 && profile.getPath() != null ? profile.getPath()
                    : profile.getPort() == null ? null : String.valueOf(profile.getPort()), profile.getUsername(), profile.getPassword(),
                    profile.getSni(), profile.getPayload(), profile.getPath(), profile.getHeaderHost(), profile.getNs(), profile.getPubkey(),
                    profile.getResolver(), profile.getProxy(), p == 3 ? profile.getConfigData() : null, null};
            for (int i = 0; i < values.length; i++) {
                // values has the same 15 positions as f; null becomes an empty field, and the link
                // field always starts empty.
                f[i].setText(values[i] == null ? "" : values[i]);
            }
            mux.setChecked(profile.getMux());
        }
        // Each ProfileSaveClickListener input stands for the profile field it fills (payload,
        // ns, pubkey, resolver, path, header host, proxy, in the constructor's order).
        Ref.BooleanRef suppress = new Ref.BooleanRef();
        ProfileSpinnerListener fields = new ProfileSpinnerListener(suppress, protocol, new Ref.ObjectRef(), f[5], f[7], f[8], f[9], f[9],
                new CredentialFieldsUpdater(f[3], f[4]), f[6], generate);
        transport.setOnItemSelectedListener(fields);
        // A one-element array so the anonymous listener can change it; the starting value -1 makes
        // the first call build the transport list.
        final int[] shown = {-1};
        AdapterView.OnItemSelectedListener onProtocol = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a change of group resets the transport adapter; a new adapter would
                // otherwise drop the user's transport choice.
                if (shown[0] != position) {
                    shown[0] = position;
                    transport.setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_spinner_dropdown_item, labels[position]));
                    f[13].setVisibility(position == 3 ? View.VISIBLE : View.GONE);
                    // A new adapter starts at position 0, so the fields are refreshed for that
                    // position.
                    fields.onItemSelected(transport, null, 0, 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        // The listener is called by hand before it is attached, so the transport list for group p
        // exists before transport.setSelection(t); by then shown[0] equals p, so a later callback
        // for p rebuilds nothing.
        protocol.setSelection(p);
        onProtocol.onItemSelected(protocol, null, p, p);
        transport.setSelection(t);
        fields.onItemSelected(transport, null, t, t);
        protocol.setOnItemSelectedListener(onProtocol);
        // A null profile means a new one is made, and the last argument tells the save listener
        // which case it is.
        dialog = new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(profile == null ? "Nouveau profil" : "Modifier le profil")
                .setView(scroll)
                .setPositiveButton("Enregistrer", new ProfileSaveClickListener(f[0], protocol, transport, profile, f[1], f[2], f[3], f[4],
                        f[5], f[6], f[12], f[9], f[10], f[11], f[8], f[7], mux, f[13], link, f[14], this, profile == null))
                .setNegativeButton("Annuler", null).show();
    }

    public void showTweakSelector() {
        // The tweaks of this device and of the current server; a row selects a tweak
        // (SelectTweakListener), a local one can be deleted (MainClickListener).
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        String host = tweaksHost();
        java.lang.reflect.Type type = new TweakMapListToken().getType();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ArrayList<Map> all = new ArrayList<>();
        for (Map tweak : (ArrayList<Map>) gson.fromJson(prefs.getString("fp_vpn_local_tweaks", "[]"), type)) {
            // Local tweaks are tagged with is_local, so they can be told apart from server tweaks
            // once the two lists are merged.
            tweak.put("is_local", 1);
            all.add(tweak);
        }
        for (Map tweak : (ArrayList<Map>) gson.fromJson(prefs.getString("server_tweaks_json_" + host, "[]"), type)) {
            Object status = tweak.get("status");
            // A server tweak is kept when its status is missing, not a number, or 1, while status
            // 0 is left out; Gson reads numbers as Double, and 1.0 gives intValue 1.
            if (!(status instanceof Number) || ((Number) status).intValue() == 1) {
                all.add(tweak);
            }
        }
        // shown is the filtered list behind the adapter, while all keeps every tweak for the
        // search to filter from.
        ArrayList<Map> shown = new ArrayList<>(all);
        EditText search = new EditText(this);
        search.setHint("Rechercher un tweak");
        android.widget.ListView list = new android.widget.ListView(this);
        Button add = new Button(this);
        add.setText("Nouveau tweak local");
        androidx.appcompat.app.AlertDialog selector = searchListDialog("Tweaks", search, list, add);
        TweakAdapter adapter = new TweakAdapter(this, shown, host, prefs, selector);
        list.setAdapter(adapter);
        search.addTextChangedListener(new SearchTextWatcher(shown, all, adapter, 2));
        add.setOnClickListener(new DialogClickListener(selector, this, 0));
        // The cached list shows at once, and the request below may replace it.
        selector.show();
        // The server's current list replaces the cached one once it arrives (TweakLoader).
        okhttp3.Request request = tweaksRequest();
        if (request != null) {
            // The callback gets all, shown and the adapter, so it can refill them in place.
            ApiClient.Companion.getInstance(this).enqueue(request, new TweakListCallback(type, this, prefs, host, all, search, shown, adapter));
        }
    }

    /** The host (and port) of the current server, the key its cached tweaks are kept under. */
    private String tweaksHost() {
        return ApiClient.Companion.getInstance(this).resolveHost(buildServerUrl());
    }

    /** GET /api/tweaks of the current server, with the login's token; null while no server is known. */
    private okhttp3.Request tweaksRequest() {
        String base = buildServerUrl();
        // A blank base means no server is known.
        if (base.trim().isEmpty()) {
            return null;
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(base + "/api/tweaks");
        // The header is added only when a token is stored.
        if (!getAuthToken().isEmpty()) {
            builder.header("Authorization", "Bearer " + getAuthToken());
        }
        return builder.build();
    }

    /** A list dialog with a search field above the list and a button below it. */
    private androidx.appcompat.app.AlertDialog searchListDialog(String title, EditText search, android.widget.ListView list, Button add) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(search);
        // A height of 0 with weight 1 lets the list fill the space left between the search field
        // and the button.
        box.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        box.addView(add);
        // Created but not shown: callers wire the adapter and the buttons first.
        return new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(title).setView(box).setNegativeButton("Fermer", null).create();
    }

    public void showServerPicker() {
        // The built-in server (index 0) and the servers added by the user (custom_servers_list).
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        ArrayList<String> custom = new ArrayList<>();
        try {
            // A malformed stored list keeps the entries read before the failure, possibly none.
            org.json.JSONArray array = new org.json.JSONArray(prefs.getString("custom_servers_list", "[]"));
            for (int i = 0; i < array.length(); i++) {
                custom.add(array.getString(i));
            }
        } catch (Exception ignored) {
        }
        ArrayList<ServerItem> all = new ArrayList<>();
        // Index 0 is the built-in server; custom entry k gets index k + 1, and its stored string
        // serves as both name and address.
        all.add(new ServerItem(0, "FP_VPN (par d\u00e9faut)", ""));
        for (int i = 0; i < custom.size(); i++) {
            all.add(new ServerItem(i + 1, custom.get(i), custom.get(i)));
        }
        ArrayList<ServerItem> shown = new ArrayList<>(all);
        EditText search = new EditText(this);
        search.setHint("Rechercher un serveur");
        android.widget.ListView list = new android.widget.ListView(this);
        Button add = new Button(this);
        add.setText("Ajouter un serveur");
        androidx.appcompat.app.AlertDialog picker = searchListDialog("Serveurs", search, list, add);
        // The current selected_server_index is passed along on the same numbering, where 0 is the
        // built-in server.
        ServerListAdapter adapter = new ServerListAdapter(this, shown, getResources().getDisplayMetrics().density,
                prefs.getInt("selected_server_index", 0), (ArrayList) custom, prefs, picker);
        list.setAdapter(adapter);
        search.addTextChangedListener(new SearchTextWatcher(shown, all, adapter, 1));
        add.setOnClickListener(new DialogClickListener(picker, this, 1));
        picker.show();
    }

    public void showGenerateDialog(EditText target) {
        // The payload generator: PayloadDialogListener writes the request into target.
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(32, 32, 32, 32);
        Spinner method = new Spinner(this);
        method.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"GET", "CONNECT", "POST", "PUT", "HEAD", "OPTIONS", "PATCH"}));
        EditText host = new EditText(this);
        host.setHint("H\u00f4te (ex: m.facebook.com)");
        box.addView(method);
        box.addView(host);
        // The boxes are passed to PayloadDialogListener in this order.
        String[] headers = {"User-Agent", "Connection: keep-alive", "X-Online-Host", "X-Forward-Host", "Referer", "X-Forwarded-For",
                "Upgrade: websocket"};
        android.widget.CheckBox[] boxes = new android.widget.CheckBox[headers.length];
        for (int i = 0; i < headers.length; i++) {
            boxes[i] = new android.widget.CheckBox(this);
            boxes[i].setText(headers[i]);
            box.addView(boxes[i]);
        }
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("G\u00e9n\u00e9rateur Payload").setView(box)
                .setPositiveButton("G\u00e9n\u00e9rer", new PayloadDialogListener(method, host, boxes[0], boxes[1], boxes[2], boxes[3],
                        boxes[4], boxes[5], boxes[6], target, this))
                .setNegativeButton("Annuler", null).show();
    }

    public void showQrCode(String title, String content) {
        try {
            // Encodes an 800 by 800 pixel code; any failure while encoding or building the dialog
            // ends in the toast below.
            android.graphics.Bitmap qr = new com.journeyapps.barcodescanner.BarcodeEncoder()
                    .encodeBitmap(content, com.google.zxing.BarcodeFormat.QR_CODE, 800, 800);
            LinearLayout box = new LinearLayout(this);
            box.setOrientation(LinearLayout.VERTICAL);
            android.widget.ImageView image = new android.widget.ImageView(this);
            image.setImageBitmap(qr);
            box.addView(image);
            String[] actions = {"Copier l'image", "Partager"};
            for (int i = 0; i < actions.length; i++) {
                Button button = new Button(this);
                button.setText(actions[i]);
                // i = 0 copies the image and i = 1 shares it.
                button.setOnClickListener(new QrImageActionListener(this, this, qr, i));
                box.addView(button);
            }
            dialog = new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(title).setView(box)
                    .setNegativeButton("Fermer", null).show();
        } catch (Exception e) {
            showToast(Toast.LENGTH_SHORT, "Impossible de générer le code QR.");
        }
    }

    /**
     * Item positions in the list: 0 file, 1 clipboard, 2 QR code.
     */
    public void showExportDialog(String config, String fileName) {
        // ExportFormatListener (mode 2) writes the config to a file, the clipboard or a QR code.
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Exporter « " + fileName + " »")
                .setItems(new String[]{"Fichier (.fpv)", "Presse-papiers", "Code QR"}, new ExportFormatListener(this, config, fileName))
                .setNegativeButton("Annuler", null).show();
    }

    public void exportConfig(String name, String payload) {
        // The panel accepted the export's limits (ExportRunnable): it goes on as an unlimited one does.
        showExportDialog(payload, name);
    }

    public VpnProfile exportTweakProfile(VpnProfile profile) {
        // An FP_VPN account is exported with the protocol and the tweak that it runs with now.
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        Map tweak = new com.google.gson.Gson().fromJson(prefs.getString("selected_tweak_json", "{}"), Map.class);
        profile.setProtocolKey(resolveProtocolKey(profile));
        // Applies only when the tweak has a name; its sni, payload and proxy then replace the
        // profile's, with null wherever the tweak has none.
        if (tweak.get("name") instanceof String) {
            profile.setTweakName((String) tweak.get("name"));
            profile.setSni((String) tweak.get("sni"));
            profile.setPayload((String) tweak.get("payload"));
            profile.setProxy((String) tweak.get("proxy"));
        }
        return profile;
    }

    public VpnProfile accountConnection(VpnProfile profile) {
        // An FP_VPN account connects with the protocol and the selected tweak's fields, the group's
        // own settings where the user set them, and the tunnel server that the login's server_config
        // names (the panel's host before any login, never its port) on the port that the login's
        // configs give for the protocol.
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Map tweak = gson.fromJson(prefs.getString("selected_tweak_json", "{}"), Map.class);
        String key = resolveProtocolKey(profile);
        profile.setProtocolKey(key);
        profile.setTweakName((String) tweak.get("name"));
        Object server = gson.fromJson(prefs.getString("server_config_json", "{}"), Map.class).get("server_ip");
        // Any :port is cut off, so host:8080 becomes host; without a server_config, the panel's
        // host from resolveHost("") is used.
        profile.setHost((server instanceof String ? (String) server : ApiClient.Companion.getInstance(this).resolveHost("")).split(":")[0]);
        // Example: the key vless_ws with a config of {protocol vless, port 443} sets 443; when
        // several configs match, the last one wins.
        for (Object config : gson.fromJson(prefs.getString("available_protocols_json", "[]"), List.class)) {
            Object port = ((Map) config).get("port");
            if (port instanceof Number && key.startsWith(String.valueOf(((Map) config).get("protocol")))) {
                profile.setPort(((Number) port).intValue());
            }
        }
        // A positive tweak port overrides the protocol's port.
        if (tweak.get("port") instanceof Number && ((Number) tweak.get("port")).intValue() > 0) {
            profile.setPort(((Number) tweak.get("port")).intValue());
        }
        String[] sniPref = {"ssh", "custom_sni_ssh", "vless", "custom_xray_sni", "vmess", "custom_xray_sni", "trojan", "custom_xray_sni",
                "shadowsocks", "custom_ss_sni", "wireguard", "custom_wg_sni"};
        String sni = (String) tweak.get("sni");
        for (int i = 0; i < sniPref.length; i += 2) {
            // The array holds pairs of key prefix and preference key; a non-empty value for a
            // matching prefix replaces the tweak's SNI, and the SSH pair (i = 0) also needs
            // custom_sni_checked_ssh. Example: vmess_ws with custom_xray_sni set takes that value;
            // with it empty, the tweak's sni stays.
            String own = key.startsWith(sniPref[i]) && (i > 0 || prefs.getBoolean("custom_sni_checked_ssh", false)) ? prefs.getString(sniPref[i + 1], "") : "";
            sni = own.isEmpty() ? sni : own;
        }
        // A custom payload applies only to SSH keys with its box checked; otherwise the tweak's
        // payload is used.
        String payload = prefs.getBoolean("custom_payload_checked_ssh", false) && key.startsWith("ssh") ? prefs.getString("custom_payload_ssh", "") : "";
        String resolver = key.startsWith("slowdns") ? prefs.getString("custom_slowdns_resolver", "") : "";
        String udpPort = key.equals("udp_custom") ? prefs.getString("custom_udp_port", "") : "";
        profile.setSni(sni);
        profile.setPayload(payload.isEmpty() ? (String) tweak.get("payload") : payload);
        profile.setProxy((String) tweak.get("proxy"));
        // TLS is on only when use_sni is the number 1.
        profile.setUseTls(tweak.get("use_sni") instanceof Number && ((Number) tweak.get("use_sni")).intValue() == 1);
        // SlowDNS: the service asks the resolver(s) in ns for the tunnel's NS domain, which stands as the host.
        if (key.startsWith("slowdns")) {
            profile.setHost(tweak.get("ns") instanceof String ? (String) tweak.get("ns") : profile.getHost());
            // The user's resolver wins over the tweak's; either one is stored in the ns field.
            profile.setNs(resolver.isEmpty() ? (String) tweak.get("resolver") : resolver);
            profile.setPubkey((String) tweak.get("pubkey"));
        }
        // path is cleared unless udp_custom has a stored port, matching the editor's rule that
        // udp_custom keeps its port text in path.
        profile.setPath(udpPort.isEmpty() ? null : udpPort);
        return profile;
    }

    public void loadIcon(String url, android.widget.ImageView imageView) {
        // From the cache (getIconFile), else downloaded on its own thread and cached; an icon that
        // can't be had shows the default one (IconTintResetter).
        File file = getIconFile(this, url);
        new Thread(() -> {
            try {
                // The icon is downloaded only when it is not cached; a failed response writes no
                // file, so decodeFile returns null and the default icon is shown.
                if (!file.exists()) {
                    // try-with-resources closes the response whether or not the body is written.
                    try (okhttp3.Response response = ApiClient.Companion.getInstance(this).getClient()
                            .newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
                        if (response.isSuccessful()) {
                            java.nio.file.Files.write(file.toPath(), response.body().bytes());
                        }
                    }
                }
                android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(file.getPath());
                // Both outcomes are posted to the UI thread, because the ImageView may only be
                // changed there.
                runOnUiThread(bitmap != null ? new ImageBitmapSetter(imageView, bitmap, 0) : new IconTintResetter(imageView, this, 0));
            } catch (Exception e) {
                android.util.Log.w("MainActivity", "Icon not loaded: " + url + " " + e.getMessage());
                runOnUiThread(new IconTintResetter(imageView, this, 0));
            }
        }).start();
    }

    public void importConfig(LinkedHashMap map) {
        // A multi export carries its profiles in a list; the security fields stay on the top map.
        List<Map> items = Boolean.TRUE.equals(map.get("isMulti")) ? (List<Map>) map.get("profiles") : java.util.Collections.singletonList((Map) map);
        VpnProfile imported = null;
        for (Map p : items) {
            Object port = p.get("port");
            // Each import gets a new random id, so importing the same file twice gives two
            // profiles.
            imported = new VpnProfile(java.util.UUID.randomUUID().toString(), (String) p.get("name"),
                    "FP_VPN".equals(p.get("type")) ? AccountType.FP_VPN : AccountType.PERSONAL, (String) p.get("username"),
                    (String) p.get("password"), (String) p.get("host"), port instanceof Number ? ((Number) port).intValue() : null,
                    (String) p.get("sni"), (String) p.get("payload"), (String) p.get("ns"), (String) p.get("pubkey"), null,
                    (String) p.get("path"), (String) p.get("headerHost"), (String) p.get("proxy"), Boolean.TRUE.equals(p.get("mux")),
                    (String) p.get("protocolKey"), (String) p.get("configData"), true, true, Boolean.TRUE.equals(map.get("hideStats")),
                    Boolean.TRUE.equals(p.get("useSni")), Boolean.TRUE.equals(p.get("useCdn")), Boolean.TRUE.equals(p.get("useTls")), null,
                    (String) map.get("expiration_date"), (String) map.get("locked_hwid"), Boolean.TRUE.equals(map.get("hasPassword")),
                    (String) p.get("description"), (String) p.get("tweakName"), 0);
            dbHelper.saveProfile(imported);
        }
        // The last imported profile becomes the only selected one; an empty profiles list selects
        // nothing and logs 0.
        if (imported != null) {
            dbHelper.selectProfileExclusively(imported.getId());
            currentProfile = dbHelper.loadSelectedProfile();
        }
        refreshProfilesList();
        refreshHomeState();
        updateLogs("[Import] " + items.size() + " profil(s) importé(s).");
        showToast(Toast.LENGTH_SHORT, "Configuration importée !");
    }

    public void importConfig(Uri uri, String content) {
        // content is the password typed for a protected config (null on the first try).
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        try {
            // An fpvpn link carries the config in its data parameter, which getQuery has already
            // decoded; any other URI is read whole, because the \A delimiter makes next() return
            // everything.
            String fpv = "fpvpn".equals(uri.getScheme()) ? parseQueryToMap(uri.getQuery()).get("data")
                    : new java.util.Scanner(getContentResolver().openInputStream(uri), "UTF-8").useDelimiter("\\A").next();
            // content is passed as the password.
            LinkedHashMap map = app.config.AppUtils.parseFpvConfig(this, fpv.trim(), content);
            Object configUuid = map.get("config_uuid");
            if (!(configUuid instanceof String)) {
                importConfig(map);
                return;
            }
            // A config with limits is imported only once the panel counts the import (ImportResultTask).
            String key = (String) configUuid;
            // The count is read now and handed, together with the config, to ImportResultTask.
            int count = prefs.getInt("import_count_" + key, 0);
            ApiClient.Companion.getInstance(this).trackConfigImport((String) map.get("server_sync_host"), key, (ok, message) -> {
                // The answer is moved to the UI thread; ok and message arrive as Objects and are
                // cast here.
                runOnUiThread(new ImportResultTask((Boolean) ok, this, (String) message, prefs, key, count, map));
                return Unit.INSTANCE;
            });
        } catch (Exception e) {
            // An exception without a message gets the generic invalid-format text.
            String message = e.getMessage() == null ? "Format .fpv invalide ou mot de passe incorrect." : e.getMessage();
            if (message.equals("MOT_DE_PASSE_REQUIS")) {
                // MOT_DE_PASSE_REQUIS asks for the password, and ExportFormatListener mode 0 then
                // retries the import of this URI with it.
                EditText input = new EditText(this);
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setHint("Mot de passe");
                new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Configuration protégée").setView(input)
                        .setPositiveButton("Importer", new ExportFormatListener(input, this, uri.toString(), 0))
                        .setNegativeButton("Annuler", null).show();
                return;
            }
            // Known error codes are turned into readable messages, and any other message is shown
            // as it is.
            if (message.equals("HWID_INVALIDE")) {
                message = "Cette configuration est liée à un autre appareil.";
            } else if (message.equals("CONFIG_EXPIREE")) {
                message = "Cette configuration a expiré.";
            }
            updateLogs("[Import Erreur] " + message);
            showToast(Toast.LENGTH_LONG, message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The VPN permission was granted, so the tunnel service is started.
        if (requestCode == vpnRequestCode && resultCode == RESULT_OK) {
            startService(new Intent(this, VpnTunnelService.class).setAction(VpnTunnelService.ACTION_START));
        } else if (requestCode == importRequestCode && resultCode == RESULT_OK && data != null) {
            // A scanned QR code (CustomScannerActivity) or a picked .fpv file.
            String scanned = data.getStringExtra("SCAN_RESULT");
            if (scanned != null) {
                importConfig(Uri.parse(scanned.startsWith("fpvpn://") ? scanned : "fpvpn://import?data=" + Uri.encode(scanned)), null);
            } else if (data.getData() != null) {
                importConfig(data.getData(), null);
            }
        } else if (requestCode == requestExportFile && resultCode == RESULT_OK && data != null && data.getData() != null
                && pendingExportText != null) {
            // try-with-resources closes the stream; a null stream or a write error lands in the
            // catch.
            try (java.io.OutputStream out = getContentResolver().openOutputStream(data.getData())) {
                out.write(pendingExportText.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                updateLogs("[Export] Configuration enregistrée dans le fichier.");
                showToast(Toast.LENGTH_SHORT, "Configuration exportée !");
            } catch (Exception e) {
                showToast(Toast.LENGTH_SHORT, "Erreur d'enregistrement : " + e.getMessage());
            }
            // Cleared after success or failure, so a later result cannot write the same text
            // again.
            pendingExportText = null;
        } else if (requestCode == 1003 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The log file chosen by the logs tab's save button (MainButtonClickListener action 3).
            try (java.io.OutputStream out = getContentResolver().openOutputStream(data.getData())) {
                out.write(tvTabLogs.getText().toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                showToast(Toast.LENGTH_SHORT, "Journal enregistr\u00e9 !");
            } catch (Exception e) {
                showToast(Toast.LENGTH_SHORT, "Erreur d'enregistrement : " + e.getMessage());
            }
        }
    }
}
