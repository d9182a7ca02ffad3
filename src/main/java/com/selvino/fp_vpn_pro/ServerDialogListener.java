/*
 * One click listener serving two dialogs, chosen by mode. In mode 0 the payload is an EditText
 * holding a server address. The address is normalized, appended to a JSON list of custom servers
 * in shared preferences, and made the selected server. In any other mode the payload is a download
 * URL. A non-blank URL gets a non-cancelable progress dialog and a background thread that receives
 * the URL and the dialog's views; a blank one calls the activity's openPlayStore. The payload's
 * type must match the mode, or the cast throws.
 */
package com.selvino.fp_vpn_pro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.dispatch.TaskRunner;

public final class ServerDialogListener implements DialogInterface.OnClickListener
{
    /**
     * 0 expects an EditText payload; every other value expects a String.
     */
    public final int mode;
    public final Object payload;
    public final MainActivity activity;

    public ServerDialogListener(Object payload, MainActivity activity, int mode)
    {
        super();
        this.mode = mode;
        this.payload = payload;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                EditText input = (EditText) this.payload;
                String rawInput = input.getText().toString();
                String trimmed = StringsKt.trim(rawInput).toString();
                String cleaned1 = StringsKt.replace(trimmed, "http://", "", false);
                String cleaned2 = StringsKt.replace(cleaned1, "https://", "", false);
                
                // Splitting always yields at least one element, so get(0) has a value even with no
                // slash; input "/x" yields an empty string, which the blank check rejects.
                String parsedAddress = StringsKt.split(cleaned2, new String[]{"/"}, false, 0).get(0);
                
                if (StringsKt.isBlank(parsedAddress)) {
                    this.activity.showToast(Toast.LENGTH_SHORT, "Adresse de serveur invalide.");
                } else {
                    SharedPreferences prefs = this.activity.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE);
                    String rawList = prefs.getString("custom_servers_list", "[]");
                    if (rawList == null) {
                        rawList = "[]";
                    }
                    
                    ArrayList<String> customServers = new ArrayList<>();
                    // Parse errors are swallowed. A malformed stored list then counts as holding
                    // only the entries read before the error, and the save below replaces it.
                    try {
                        JSONArray jsonArray = new JSONArray(rawList);
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            String serverUrl = jsonArray.getString(i);
                            Intrinsics.checkNotNullExpressionValue(serverUrl, "getString(...)");
                            customServers.add(serverUrl);
                        }
                    } catch (Exception ignored) {}
                    
                    if (!customServers.contains(parsedAddress)) {
                        customServers.add(parsedAddress);
                        JSONArray newJsonArray = new JSONArray(customServers);
                        // The stored index is the list size after adding, one past the new entry's
                        // zero-based position; two saved servers plus the new one give 3.
                        int newIdx = customServers.size();
                        prefs.edit()
                                .putString("custom_servers_list", newJsonArray.toString())
                                .putInt("selected_server_index", newIdx)
                                .putString("selected_server_ip", parsedAddress)
                                .apply();
                        
                        // apply updates the in-memory preferences at once, so the selector rebuild
                        // and home refresh that follow already read the new list and selection.
                        this.activity.updateServerSelector();
                        this.activity.showToast(Toast.LENGTH_SHORT, "Serveur " + parsedAddress + " ajouté et sélectionné !");
                        this.activity.refreshHomeState();
                    } else {
                        this.activity.showToast(Toast.LENGTH_SHORT, "Ce serveur existe déjà dans la liste.");
                    }
                }
                break;
            default:
                String url = (String) this.payload;
                if (!StringsKt.isBlank(url)) {
                    LinearLayout layout = new LinearLayout(this.activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(50, 40, 50, 40);
                    
                    // The horizontal style shows a bar that fills toward the maximum of 100,
                    // matching the percentage in the status text, which starts at 0%.
                    ProgressBar progressBar = new ProgressBar(this.activity, null, android.R.attr.progressBarStyleHorizontal);
                    progressBar.setMax(100);
                    
                    TextView statusText = new TextView(this.activity);
                    statusText.setText("Téléchargement de la mise à jour : 0%");
                    statusText.setPadding(0, 0, 0, 20);
                    statusText.setTextSize(16.0f);
                    
                    layout.addView(statusText);
                    layout.addView(progressBar);
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setTitle("Téléchargement de la mise à jour");
                    builder.setView(layout);
                    builder.setCancelable(false);
                    AlertDialog holder = builder.create();
                    // The dialog is posted to the UI thread through a TaskRunner, and the download
                    // thread gets the same dialog, bar and label so it can update them.
                    this.activity.runOnUiThread(new TaskRunner(12, holder));
                    
                    new Thread(new BackgroundTask(this.activity, url, progressBar, statusText, holder)).start();
                } else {
                    this.activity.openPlayStore();
                }
                break;
        }
    }
}
