/*
 * Handles clicks for several MainActivity screens, choosing the action from actionType. The
 * concrete types of owner, data and extra depend on that code and are cast inside onClick, so a
 * caller that pairs a code with the wrong objects gets a ClassCastException. Code 0 changes
 * profile selection in the database under exclusivity rules. Code 1 saves a mux concurrency value,
 * code 2 sends a trial-start POST with a hashed token, and code 3 opens a date picker. Any other
 * code asks the user to confirm deletion of a local tweak.
 */
package com.selvino.fp_vpn_pro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

// Écouteur de clic partagé par plusieurs écrans de MainActivity ; actionType choisit l'action exécutée.
public final class MainClickListener implements View.OnClickListener {
    /**
     * Any value above 3 goes to the default branch.
     */
    public final int actionType; // Action à exécuter au clic (0 à 4)
    /**
     * This is the MainActivity for every code except 1, where it is the EditText holding the typed
     * value.
     */
    public final KeyEvent.Callback owner;
    /**
     * Holds the clicked profile, the preferences, the hwid, the date holder or the tweak map,
     * depending on actionType.
     */
    public final Object data;
    public final Object extra;

    // Constructeur principal
    public MainClickListener(KeyEvent.Callback owner, Object data, Object extra, int actionType) {
        this.actionType = actionType;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (actionType) {
            case 0: {
                MainActivity me = (MainActivity) owner;
                VpnProfile p = (VpnProfile) data;
                ArrayList<VpnProfile> currentProfiles = (ArrayList<VpnProfile>) extra;
                // The prefix test below is case-sensitive, so only keys starting with lowercase
                // ssh, slowdns or udp reach the multi-select branch.
                String typeProto = me.resolveProtocolKey(p);

                // Seuls les protocoles ssh, slowdns et udp autorisent la multi-sélection
                if (!StringsKt.startsWith(typeProto, "ssh", false) && !StringsKt.startsWith(typeProto, "slowdns", false) && !StringsKt.startsWith(typeProto, "udp", false)) {
                    // Clearing every row and then selecting p leaves p as the only selected
                    // profile.
                    me.dbHelper.getWritableDatabase().execSQL("UPDATE profiles SET isSelected = 0");
                    me.dbHelper.setProfileSelected(p.getId(), true);
                    me.updateLogs("[Profil] Sélectionné (Exclusif " + typeProto + ") : " + p.getName());
                } else {
                    String mode = MainActivity.detectProtocol(typeProto);
                    List<VpnProfile> selectedList = new ArrayList<>();
                    // The current selection is read from the in-memory list passed in, not from
                    // the database.
                    for (VpnProfile prof : currentProfiles) { if (prof.isSelected()) selectedList.add(prof); }
                    // Un profil déjà sélectionné d'un autre groupe force une sélection exclusive
                    boolean conflict = false;
                    for (VpnProfile sel : selectedList) {
                        // Any difference in detected mode, account type or server index counts as
                        // a conflict. For example, if an ssh profile on server 0 is selected and
                        // the user clicks one on server 1, the old selection is replaced.
                        if (!MainActivity.detectProtocol(me.resolveProtocolKey(sel)).equals(mode) || sel.getType() != p.getType() || sel.getServerIndex() != p.getServerIndex()) {
                            conflict = true; break;
                        }
                    }
                    if (conflict) {
                        me.dbHelper.getWritableDatabase().execSQL("UPDATE profiles SET isSelected = 0");
                        me.dbHelper.setProfileSelected(p.getId(), true);
                        String typeStr = p.getType() == AccountType.FP_VPN ? "Tweak" : "Perso";
                        me.updateLogs("[Profil] Sélectionné (Exclusif " + mode + " " + typeStr + ") : " + p.getName());
                        me.refreshProfilesList(); me.refreshHomeState(); me.updateAccountSection();
                        // The return skips the refresh calls after the if/else, which would
                        // otherwise run a second time.
                        return;
                    }
                    // With no conflict, the click toggles only p. When nothing else is selected,
                    // the empty list always leads here and p becomes selected.
                    boolean nextState = !p.isSelected();
                    me.dbHelper.setProfileSelected(p.getId(), nextState);
                    me.updateLogs("[Profil] Multi-sélection " + mode + " (" + (nextState ? "Activé" : "Désactivé") + ") : " + p.getName());
                }
                me.refreshProfilesList(); me.refreshHomeState(); me.updateAccountSection();
                break;
            }
            case 1: {
                EditText et = (EditText) owner;
                SharedPreferences prefs = (SharedPreferences) data;
                Dialog dialog = (Dialog) extra;
                String valStr = et.getText().toString();
                Integer num = StringsKt.toIntOrNull(valStr);
                // Non-numeric or empty input falls back to 8: "abc" stores 8 and "12" stores 12.
                // Out-of-range values such as "-3" are stored as they are.
                int val = (num != null) ? num : 8;
                
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("global_mux_concurrency", val);
                editor.apply();
                dialog.dismiss();
                break;
            }
            case 2: {
                MainActivity me = (MainActivity) owner;
                String hwid = (String) data; SharedPreferences prefs = (SharedPreferences) extra;
                ApiClient client = ApiClient.Companion.getInstance(me);
                TweakSyncCallback cb = new TweakSyncCallback(me, prefs, 1);
                SharedPreferences apiPrefs = client.context.getSharedPreferences("fp_vpn_prefs", android.content.Context.MODE_PRIVATE);
                String host = "";
                try {
                    // The default host comes from decoding a Base64 literal and reversing it; if
                    // decoding throws, host stays empty.
                    byte[] b64 = Base64.decode("bW9jLmFyZWxhcGYuMW5wdg==", Base64.DEFAULT);
                    host = new StringBuilder(new String(b64, Charsets.UTF_8)).reverse().toString();
                } catch (Exception e) {}
                // The server chosen in the app's server list answers the trial when the user picked one.
                String url = client.serverUrl("https://" + host) + "/api/trial/start";

                // Jeton d'intégrité : horodatage + SHA-256 (hwid, horodatage, sel)
                String appToken = "";
                // This value in seconds is both hashed and sent in clear as the token prefix.
                long tsToken = System.currentTimeMillis() / 1000;
                try {
                    String rawToken = "fp_trial_integrity:" + hwid + ":" + tsToken + ":YOUR_APP_SALT";
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    byte[] hash = digest.digest(rawToken.getBytes(Charsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    // Each byte becomes two lowercase hex digits, and negative bytes are formatted
                    // unsigned (byte -1 gives "ff"). A 32-byte digest therefore yields 64
                    // characters.
                    for (byte b : hash) { sb.append(String.format("%02x", b)); }
                    // The token has the form "<seconds>:<hex>". If hashing throws, appToken stays
                    // empty and the request is still sent.
                    appToken = tsToken + ":" + sb.toString();
                } catch (Exception e) {}

                // The same token goes in both the JSON body and the X-FP-App-Token header.
                Map body = MapsKt.mapOf(new Pair("hwid", hwid), new Pair("app_token", appToken));
                String json = client.gson.toJson(body);
                RequestBody reqBody = app.config.AppUtils.createRequestBody(json, MediaType.get("application/json; charset=utf-8"));
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.header("X-FP-App-Token", appToken);
                builder.method("POST", reqBody);

                // The TweakSyncCallback built above in mode 1 receives the result through the
                // startTrial callback, which also gets the client and its preferences.
                client.executeWithFallback(builder.build(), new ApiClient$startTrial$1(cb, client, apiPrefs));
                break;
            }
            case 3: {
                MainActivity me = (MainActivity) owner;
                Ref.ObjectRef calendar = (Ref.ObjectRef) data;
                TextView tvMax = (TextView) extra;
                Calendar cal = Calendar.getInstance();
                // The picker opens on today's date, taken from cal; the chosen value goes to the
                // calendar holder and tvMax.
                DateThenTimePickerListener dateInfo = new DateThenTimePickerListener(me, cal, calendar, tvMax);
                // Calendar.MONTH is zero-based, which DatePickerDialog also expects, so it is
                // passed through unchanged.
                DatePickerDialog dpd = new DatePickerDialog(me, dateInfo, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dpd.show();
                break;
            }
            default: {
                Map tweak = (Map) data;
                MainActivity me = (MainActivity) owner;
                AlertDialog tweakDialog = (AlertDialog) extra;
                // A missing or non-string name is shown as empty quotes in the message.
                String delName = tweak.get("name") instanceof String ? (String) tweak.get("name") : "";
                AlertDialog.Builder builder = new AlertDialog.Builder(me);
                builder.setTitle("Supprimer le tweak local");
                builder.setMessage("Voulez-vous vraiment supprimer le tweak '" + delName + "' ?");
                // Only the positive button deletes anything; Cancel has a null listener and just
                // dismisses the dialog.
                builder.setPositiveButton("Supprimer", new ExportFormatListener(me, tweakDialog, tweak));
                builder.setNegativeButton("Annuler", null);
                builder.show();
                break;
            }
        }
    }

    // Constructeur spécifique pour l'action 4 (suppression d'un tweak local)
    public MainClickListener(MainActivity activity, AlertDialog tweakDialog, Map tweak) {
        // Code 4 has no case of its own and is handled by the default branch of onClick.
        this.actionType = 4;
        this.data = tweak;
        this.owner = activity;
        this.extra = tweakDialog;
    }
}
