package com.selvino.fp_vpn_pro;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MainActivity extends AppCompatActivity {
    // Markers read by the listeners before they act (the class is loaded once they run).
    public static int defaultIndex;
    public static int isSmartWsStrategy;
    public static int INIT_MARKER;

    public ProfileDatabaseHelper dbHelper;
    public VpnProfile currentProfile;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<String> logMessages = java.util.Collections.synchronizedList(new ArrayList<>());
    public final List pendingAnnouncementsQueue = new ArrayList();
    public final Set<String> activeSessions = new HashSet<>();
    public boolean announcementShowing;
    public boolean autoReconnect = true;
    public androidx.appcompat.app.AlertDialog dialog;
    public EditText configView;
    public String pendingExportText;
    public final int cameraRequestCode = 1001;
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
    public TextView tvHomeProfile;
    public TextView tvShareProxy;
    public TextView tvSettingsLocalIp;
    public android.widget.Spinner spinnerShareIp;
    public EditText etSettingsDns;
    public EditText etSettingsMtu;
    public NetworkChangeCallback networkCallback;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        tvShareProxy = findViewById(R.id.tvShareProxy);
        tvSettingsLocalIp = findViewById(R.id.tvSettingsLocalIp);
        spinnerShareIp = findViewById(R.id.spinnerShareIp);
        etSettingsDns = findViewById(R.id.etSettingsDns);
        etSettingsMtu = findViewById(R.id.etSettingsMtu);
        // Each tab button shows its own section and hides the others.
        int[] tabs = {R.id.btnTabHome, R.id.btnTabTools, R.id.btnTabSettings, R.id.btnTabLogs};
        int[] sections = {R.id.llTabHome, R.id.llTabTools, R.id.llTabSettings, R.id.llTabLogs};
        for (int i = 0; i < tabs.length; i++) {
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
        int[] actions = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19, 20, 21, 99};
        for (int i = 0; i < buttons.length; i++) {
            findViewById(buttons[i]).setOnClickListener(new MainButtonClickListener(this, actions[i]));
        }
        findViewById(R.id.btnToolsMenu).setOnClickListener(v -> openMainMenu());
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        cbSettingsWarp.setOnClickListener(new SettingsToggleListener(this, prefs, 0));
        cbSettingsAdblock.setOnClickListener(new SettingsToggleListener(this, prefs, 1));
        cbSettingsTorrent.setOnClickListener(new SettingsToggleListener(this, prefs, 2));
        cbSettingsAdblock.setChecked(prefs.getBoolean("global_adblock", false));
        cbSettingsTorrent.setChecked(prefs.getBoolean("torrent_blocked", false));
        etSettingsDns.setText(prefs.getString("dns", "8.8.8.8"));
        etSettingsMtu.setText(prefs.getString("mtu", ""));
        etSettingsDns.addTextChangedListener(new InputTextWatcher(this, 0));
        etSettingsMtu.addTextChangedListener(new InputTextWatcher(this, 1));
        CompoundButton autoReconnectBox = findViewById(R.id.cbSettingsAutoReconnect);
        autoReconnectBox.setChecked(prefs.getBoolean("auto_reconnect", true));
        autoReconnectBox.setOnCheckedChangeListener(new SettingToggleListener(this, 0));
        ((CompoundButton) findViewById(R.id.cbSettingsShare)).setOnCheckedChangeListener(new SettingToggleListener(this, 1));
        spinnerShareIp.setOnItemSelectedListener(new SpinnerSelectionListener3(0, this));
        tvSettingsHwid.setText("HWID : " + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        dbHelper = new ProfileDatabaseHelper(this, VpnTunnelService.DB_NAME, null, VpnTunnelService.DB_VERSION);
        VpnTunnelService.statusListener = new MainCallbacks(this, 2);
        VpnTunnelService.trafficListener = new MainCallbacks(this, 2);
        logs.LogStore.listener = new MainCallbacks(this, 4);
        networkCallback = new NetworkChangeCallback(this, 0);
        ((android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);
        refreshProfilesList();
        refreshHomeState();
        updateStatus(VpnTunnelService.running ? "Connect\u00e9" : "D\u00e9connect\u00e9");
        handler.post(new MainActivityTask(this, 8));
        handler.post(new MainActivityTask(this, 0));
    }

    @Override
    protected void onDestroy() {
        ((android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

    // ---- static helpers used by the listeners ----

    public static void appendLog(StringBuilder log, TextView view, ScrollView scrollView, String line) {
        log.append(line).append('\n');
        view.setText(log.toString());
        scrollView.post(new ScrollToBottomTask(scrollView, 0));
    }

    public static void appendToConsole(StringBuilder log, TextView view, ScrollView scrollView, String line) {
        appendLog(log, view, scrollView, line);
    }

    public static String detectProtocol(String protocolKey) {
        return protocolKey;
    }

    public static String filterByProtocol(List domains, String protocolKey) {
        return "";
    }

    public static void filterServers(ArrayList all, ArrayList shown, TweakAdapter adapter, String query) {
    }

    public static String formatSpeed(long bytes) {
        if (bytes < 1024) {
            return bytes + " B/s";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB/s", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB/s", bytes / (1024.0 * 1024.0));
    }

    public static File getIconFile(MainActivity activity, String url) {
        return new File(activity.getCacheDir(), "icon_" + Integer.toHexString(url.hashCode()) + ".png");
    }

    public static boolean isNewerVersion(MainActivity activity, String current, String other) {
        return false;
    }

    public static void notifyNewTweaks(MainActivity activity, ArrayList tweaks) {
    }

    public static LinkedHashMap<String, String> parseQueryToMap(String query) {
        // The query comes already decoded (URI.getQuery); a value keeps any '=' after the first.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.length() > 0) {
                params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return params;
    }

    public static void setFieldsVisible(EditText input, Button button, boolean visible) {
        int v = visible ? View.VISIBLE : View.GONE;
        input.setVisibility(v);
        button.setVisibility(v);
    }

    // ---- instance members used by the listeners ----

    public void showToast(int length, String text) {
        Toast.makeText(this, text, length).show();
    }

    public void showStatus(int kind, String text) {
        showToast(kind, text);
    }

    public void updateLogs(String line) {
        logMessages.add(line);
        refreshViews();
    }

    public void addLog(String line) {
        updateLogs(line);
    }

    public void appendLog(String line) {
        updateLogs(line);
    }

    public void updateStatus(String status) {
        tvHomeStatus.setText(status);
        ((TextView) findViewById(R.id.btnHomeConnect)).setText(VpnTunnelService.running ? "D\u00e9connexion" : "Connexion");
        refreshViews();
    }

    public void postToUi(String tag, Runnable action) {
        runOnUiThread(action);
    }

    public void showStyledAlert(String title, View content, String button) {
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(title).setView(content).setPositiveButton(button, null).show();
    }

    public String getServerAddress() {
        return "";
    }

    public String buildServerUrl() {
        return "";
    }

    public String getAuthToken() {
        return "";
    }

    public String resolveProtocolKey(VpnProfile profile) {
        return profile.getProtocolKey();
    }

    public void saveSettings(boolean silent) {
        getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE).edit()
                .putString("dns", etSettingsDns.getText().toString().trim())
                .putString("mtu", etSettingsMtu.getText().toString().trim())
                .apply();
        if (!silent) {
            android.util.Log.d("MainActivity", "Settings saved");
        }
    }

    public void updateShareSettings() {
        updateProxyShareCard();
    }

    public void refreshHomeState() {
        currentProfile = dbHelper.loadSelectedProfile();
        tvHomeProfile.setText(currentProfile == null ? "Aucun profil s\u00e9lectionn\u00e9" : currentProfile.getName() + " (" + resolveProtocolKey(currentProfile) + ")");
    }

    public void refreshProfilesList() {
    }

    public void refreshUi() {
    }

    public void refreshViews() {
        // Service log lines are collected by the log listener and shown with the next refresh.
        StringBuilder text = new StringBuilder();
        synchronized (logMessages) {
            for (String line : logMessages) {
                text.append(line).append('\n');
            }
        }
        tvTabLogs.setText(text);
        handler.post(new MainActivityTask(this, 6));
        refreshHomeState();
    }

    public void refreshAccountConnections() {
    }

    public void updateAccountSection() {
    }

    public void updateServerSelector() {
    }

    public void updateLocalIpDisplay() {
        List<String> addresses = localAddresses();
        tvSettingsLocalIp.setText("IP locale : " + (addresses.isEmpty() ? "aucune" : addresses.get(0)));
    }

    public void populateShareIpSpinner() {
        android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<>(this, android.R.layout.simple_spinner_item, localAddresses());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerShareIp.setAdapter(adapter);
    }

    public void updateProxyShareCard() {
        Object ip = spinnerShareIp.getSelectedItem();
        int port = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE).getInt("active_socks_port", 10809);
        tvShareProxy.setText(ip == null ? "Aucune adresse locale" : "SOCKS5 : " + ip + ":" + port);
    }

    /** The IPv4 addresses of this device's interfaces, loopback excepted. */
    public static List<String> localAddresses() {
        List<String> addresses = new ArrayList<>();
        try {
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
    }

    public void fetchServerTweaks() {
    }

    public void fetchAnnouncements() {
    }

    public void showAnnouncements(List announcements) {
    }

    public void showNextAnnouncement() {
    }

    public void markAnnouncementSeen(int id, String tag) {
    }

    public void checkAppUpdate(boolean manual) {
    }

    public void syncWithServer() {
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
            entry.setOnClickListener(new ActionDialogClickListener(menu, this, i + 3));
            list.addView(entry);
        }
        menu.setContentView(list);
        menu.show();
    }

    public void openPlayStore() {
    }

    public void showSettingsDialog() {
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        String[] themes = {"system", "light", "dark"};
        int checked = java.util.Arrays.asList(themes).indexOf(prefs.getString("app_theme", "system"));
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Th\u00e8me")
                .setSingleChoiceItems(new String[]{"Syst\u00e8me", "Clair", "Sombre"}, checked, (d, which) -> {
                    prefs.edit().putString("app_theme", themes[which]).apply();
                    d.dismiss();
                }).show();
    }

    public void showProfileDialog2(VpnProfile profile) {
    }

    public void showTweakSelector() {
    }

    public void showServerPicker() {
    }

    public void showGenerateDialog(EditText target) {
    }

    public void showQrCode(String title, String content) {
        try {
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
                button.setOnClickListener(new QrImageActionListener(this, this, qr, i));
                box.addView(button);
            }
            dialog = new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(title).setView(box)
                    .setNegativeButton("Fermer", null).show();
        } catch (Exception e) {
            showToast(Toast.LENGTH_SHORT, "Impossible de générer le code QR.");
        }
    }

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
        return profile;
    }

    public void loadIcon(String url, android.widget.ImageView imageView) {
    }

    public void importConfig(LinkedHashMap map) {
        // A multi export carries its profiles in a list; the security fields stay on the top map.
        List<Map> items = Boolean.TRUE.equals(map.get("isMulti")) ? (List<Map>) map.get("profiles") : java.util.Collections.singletonList((Map) map);
        VpnProfile imported = null;
        for (Map p : items) {
            Object port = p.get("port");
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
            String fpv = "fpvpn".equals(uri.getScheme()) ? parseQueryToMap(uri.getQuery()).get("data")
                    : new java.util.Scanner(getContentResolver().openInputStream(uri), "UTF-8").useDelimiter("\\A").next();
            LinkedHashMap map = app.config.AppUtils.parseFpvConfig(this, fpv.trim(), content);
            Object configUuid = map.get("config_uuid");
            if (!(configUuid instanceof String)) {
                importConfig(map);
                return;
            }
            // A config with limits is imported only once the panel counts the import (ImportResultTask).
            String key = (String) configUuid;
            int count = prefs.getInt("import_count_" + key, 0);
            ApiClient.Companion.getInstance(this).trackConfigImport((String) map.get("server_sync_host"), key, (ok, message) -> {
                runOnUiThread(new ImportResultTask((Boolean) ok, this, (String) message, prefs, key, count, map));
                return v1.c_2.c;
            });
        } catch (Exception e) {
            String message = e.getMessage() == null ? "Format .fpv invalide ou mot de passe incorrect." : e.getMessage();
            if (message.equals("MOT_DE_PASSE_REQUIS")) {
                EditText input = new EditText(this);
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setHint("Mot de passe");
                new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Configuration protégée").setView(input)
                        .setPositiveButton("Importer", new ExportFormatListener(input, this, uri.toString(), 0))
                        .setNegativeButton("Annuler", null).show();
                return;
            }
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
        if (requestCode == vpnRequestCode && resultCode == RESULT_OK) {
            startService(new Intent(this, VpnTunnelService.class).setAction(VpnTunnelService.ACTION_START));
        } else if (requestCode == cameraRequestCode && resultCode == RESULT_OK && data != null) {
            // A scanned QR code (CustomScannerActivity) or a picked .fpv file.
            String scanned = data.getStringExtra("SCAN_RESULT");
            if (scanned != null) {
                importConfig(Uri.parse(scanned.startsWith("fpvpn://") ? scanned : "fpvpn://import?data=" + Uri.encode(scanned)), null);
            } else if (data.getData() != null) {
                importConfig(data.getData(), null);
            }
        } else if (requestCode == requestExportFile && resultCode == RESULT_OK && data != null && data.getData() != null
                && pendingExportText != null) {
            try (java.io.OutputStream out = getContentResolver().openOutputStream(data.getData())) {
                out.write(pendingExportText.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                updateLogs("[Export] Configuration enregistrée dans le fichier.");
                showToast(Toast.LENGTH_SHORT, "Configuration exportée !");
            } catch (Exception e) {
                showToast(Toast.LENGTH_SHORT, "Erreur d'enregistrement : " + e.getMessage());
            }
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
