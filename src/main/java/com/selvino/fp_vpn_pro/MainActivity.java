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
    public final List<String> logMessages = new ArrayList<>();
    public final List pendingAnnouncementsQueue = new ArrayList();
    public final Set<String> activeSessions = new HashSet<>();
    public boolean announcementShowing;
    public boolean autoReconnect = true;
    public boolean reconnecting;
    public long startedAt;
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
        findViewById(R.id.btnHomeConnect).setOnClickListener(new MainButtonClickListener(this, 15));
        android.content.SharedPreferences prefs = getSharedPreferences("fp_vpn_prefs", MODE_PRIVATE);
        cbSettingsWarp.setOnClickListener(new SettingsToggleListener(this, prefs, 0));
        cbSettingsAdblock.setOnClickListener(new SettingsToggleListener(this, prefs, 1));
        dbHelper = new ProfileDatabaseHelper(this, VpnTunnelService.DB_NAME, null, VpnTunnelService.DB_VERSION);
        VpnTunnelService.statusListener = new MainCallbacks(this, 2);
        VpnTunnelService.trafficListener = new MainCallbacks(this, 2);
        logs.LogStore.listener = new MainCallbacks(this, 4);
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
        return String.valueOf(bytes);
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
        return new LinkedHashMap<>();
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
    }

    public void updateLogs(String line) {
    }

    public void addLog(String line) {
    }

    public void appendLog(String line) {
    }

    public void updateStatus(String status) {
    }

    public void postToUi(String tag, Runnable action) {
        runOnUiThread(action);
    }

    public void showStyledAlert(String title, View content, String button) {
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
    }

    public void updateShareSettings() {
    }

    public void refreshHomeState() {
    }

    public void refreshProfilesList() {
    }

    public void refreshUi() {
    }

    public void refreshViews() {
    }

    public void refreshAccountConnections() {
    }

    public void updateAccountSection() {
    }

    public void updateServerSelector() {
    }

    public void updateLocalIpDisplay() {
    }

    public void populateShareIpSpinner() {
    }

    public void updateProxyShareCard() {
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

    public void autoReconnect() {
    }

    public void openMainMenu() {
    }

    public void openPlayStore() {
    }

    public void showSettingsDialog() {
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
    }

    public void showExportDialog(String config, String fileName) {
    }

    public void exportConfig(String name, String payload) {
    }

    public VpnProfile exportTweakProfile(VpnProfile profile) {
        return profile;
    }

    public void loadIcon(String url, android.widget.ImageView imageView) {
    }

    public void importConfig(LinkedHashMap map) {
    }

    public void importConfig(Uri uri, String content) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == vpnRequestCode && resultCode == RESULT_OK) {
            startService(new Intent(this, VpnTunnelService.class).setAction(VpnTunnelService.ACTION_START));
        }
    }
}
