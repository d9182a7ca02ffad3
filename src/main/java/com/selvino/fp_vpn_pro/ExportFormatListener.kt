/*
 * Handles clicks for several dialogs through one listener class, choosing the behaviour by a mode
 * number that each constructor fixes. Each constructor stores its arguments in the untyped fields
 * first, second and third, and onClick casts them back to the types that branch expects. The
 * branches import pasted text, save a custom UDP port, export a configuration to a file, the
 * clipboard or a QR code, save a checkbox flag, or delete a local tweak. After a deletion, any
 * selection or profile that used the deleted tweak is moved to a fallback tweak.
 */
package com.selvino.fp_vpn_pro

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import androidx.appcompat.app.AlertDialog

class ExportFormatListener : DialogInterface.OnClickListener {

    /**
     * Selects the onClick branch; any value other than 0 to 3 runs the tweak-deletion branch.
     */
    val mode: Int
    /**
     * The meaning of first, second and third depends on mode, and a wrong argument order surfaces
     * only as a ClassCastException in onClick.
     */
    val first: Any
    val second: Any
    val third: Any

    constructor(first: EditText, second: SharedPreferences, third: MainActivity) {
        mode = 1
        this.first = first
        this.second = second
        this.third = third
    }

    // Used by the text input dialog (mode 0) and the checkbox dialog (mode 3)
    constructor(first: TextView, third: Any, second: String, mode: Int) {
        this.mode = mode
        this.first = first
        this.third = third
        this.second = second
    }

    /**
     * Stores the map in first and the activity in third, which is the layout the deletion branch
     * casts to.
     */
    constructor(first: MainActivity, second: AlertDialog, third: Map<String, Any?>) {
        mode = 4
        this.first = third
        this.second = second
        this.third = first
    }

    /**
     * Stores the file name in first and the raw configuration in second.
     */
    constructor(first: MainActivity, second: String, third: String) {
        mode = 2
        this.first = third
        this.second = second
        this.third = first
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
        val editText = first as EditText
        val activity = third as MainActivity
        val uri = second as String

        val content = editText.text.toString()
        // The input dialog is dismissed before the import starts.
        dialog.dismiss()
        activity.importConfig(Uri.parse(uri), content)
            }
            1 -> {
        val editText = first as EditText
        val prefs = second as SharedPreferences
        val activity = third as MainActivity
        // A blank field is saved as an empty string because no validation happens here.
        val customPort = editText.text.toString().trim()
        // Both keys go in one edit, and apply updates the in-memory values at once, so
        // refreshHomeState already sees the new port and protocol.
        prefs.edit {
            putString("custom_udp_port", customPort)
            putString("active_protocol_key", "udp_custom")
        }
        activity.refreshHomeState()
        activity.updateLogs("[Paramètres] Mis à jour pour UDP Custom (Port: $customPort)")
        activity.showToast(Toast.LENGTH_SHORT, "Paramètres enregistrés !")
            }
            2 -> {
        val activity = third as MainActivity
        val rawConfig = second as String
        val fileName = first as String
        // which is the index of the chosen list item: 0 is a file, 1 is the clipboard and 2 is a
        // QR code. Any other index does nothing.
        when (which) {
            0 -> { // Fichier
                // The text is kept on the activity because the document picker returns its result
                // later, matched by requestExportFile.
                activity.pendingExportText = rawConfig
                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "application/octet-stream"
                    putExtra(Intent.EXTRA_TITLE, "$fileName.fpv")
                }
                activity.startActivityForResult(intent, activity.requestExportFile)
                activity.updateLogs("[Export] En attente du choix de l'emplacement de sauvegarde...")
            }
            1 -> { // Presse-papiers
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("FP_VPN Config", rawConfig)
                clipboard.setPrimaryClip(clip)
                activity.showToast(Toast.LENGTH_SHORT, "Configuration copiée dans le presse-papiers !")
                activity.updateLogs("[Export] Configuration copiée dans le presse-papiers.")
            }
            2 -> { // QR Code
                // Percent-encoding keeps characters such as & or = in the configuration from
                // breaking the data query parameter.
                val encodedConfig = Uri.encode(rawConfig)
                val deepLink = "fpvpn://import?data=$encodedConfig"
                activity.showQrCode("Configuration Profil", deepLink)
                activity.updateLogs("[Export] Code QR généré pour le profil.")
            }
        }
            }
            3 -> {
        val checkBox = first as CheckBox
        val prefs = third as SharedPreferences
        val flagKey = second as String
        // An unchecked box leaves the stored flag unchanged rather than resetting it to false.
        if (checkBox.isChecked) {
            prefs.edit { putBoolean(flagKey, true) }
        }
            }
            else -> {
        val activity = third as MainActivity
        val backup = first as Map<String, Any?>
        val deleteDialog = second as AlertDialog
        // A backup without a string name skips the deletion, but the dialog is still dismissed and
        // the connections are refreshed.
        val targetName = backup["name"] as? String
        if (targetName != null) {
            val prefs = activity.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE)

            val localTweaksJson = prefs.getString("fp_vpn_local_tweaks", "[]") ?: "[]"
            val type = object : TypeToken<ArrayList<MutableMap<String, Any?>>>() {}.type
            // Unparseable stored JSON is treated as an empty list, so nothing is removed.
            val localTweaks: ArrayList<MutableMap<String, Any?>> = try { Gson().fromJson(localTweaksJson, type) } catch (e: Exception) { arrayListOf() }

            // Removes every entry with that name, duplicates included.
            val filteredTweaks = localTweaks.filter { it["name"] != targetName }

            if (filteredTweaks.size < localTweaks.size) {
                prefs.edit { putString("fp_vpn_local_tweaks", Gson().toJson(filteredTweaks)) }
                activity.showToast(Toast.LENGTH_SHORT, "Tweak local '$targetName' supprimé.")

                val resolvedUrl = activity.buildServerUrl().trim()
                // Strips the scheme and keeps the text before the first slash, so host:port/path
                // becomes host:port.
                val serverId = resolvedUrl.replace("http://", "").replace("https://", "").split("/")[0]
                // The per-server selection is checked first, and the global selection is used only
                // when none is stored for this server.
                var selectedJson = prefs.getString("selected_tweak_json_$serverId", null)
                if (selectedJson == null) selectedJson = prefs.getString("selected_tweak_json", null)

                var isSelectedDeleted = false
                if (!selectedJson.isNullOrBlank()) {
                    try {
                        val mapType = object : TypeToken<MutableMap<String, Any?>>() {}.type
                        val selectedTweak = Gson().fromJson<MutableMap<String, Any?>>(selectedJson, mapType)
                        // If the selection cannot be parsed, it counts as not deleted.
                        if (selectedTweak["name"] == targetName) isSelectedDeleted = true
                    } catch (e: Exception) {}
                }

                val dbHelper = activity.dbHelper
                val activeProfile = dbHelper.loadSelectedProfile()
                // A fallback is needed only if the deleted tweak was selected or was used by the
                // active profile.
                if (isSelectedDeleted || activeProfile?.tweakName == targetName) {
                    val tweaksJsonStr = prefs.getString("server_tweaks_json_$serverId", "[]") ?: "[]"
                    val tweaksType = object : TypeToken<MutableList<MutableMap<String, Any?>>>() {}.type
                    // A stored "null" makes !! throw, and the catch turns that into an empty list.
                    val tweaksList = try { Gson().fromJson<MutableList<MutableMap<String, Any?>>>(tweaksJsonStr, tweaksType)!! } catch (e: Exception) { mutableListOf<MutableMap<String, Any?>>() }

                    // Takes the first server tweak whose status is 1, where a missing or
                    // non-numeric status counts as 1. If there is none, it takes the first
                    // remaining local tweak. If both lists are empty, fallback is null and
                    // fallbackName becomes an empty string.
                    val fallback = tweaksList.firstOrNull { val rawStatus = it["status"]; val status = (rawStatus as? Number)?.toInt() ?: 1; status == 1 } ?: filteredTweaks.firstOrNull()
                    val fallbackName = fallback?.get("name") as? String ?: ""

                    // Both selection keys are cleared first, so with no fallback the selection
                    // stays empty; the per-server key is rewritten only for a non-blank serverId.
                    prefs.edit {
                        remove("selected_tweak_json_$serverId")
                        remove("selected_tweak_json")
                        if (fallback != null) {
                            val jsonStr = Gson().toJson(fallback)
                            putString("selected_tweak_json", jsonStr)
                            if (serverId.isNotBlank()) {
                                putString("selected_tweak_json_$serverId", jsonStr)
                            }
                        }
                    }

                    val allProfiles = dbHelper.loadAllProfiles()
                    // Every profile using the deleted name is reassigned, possibly to an empty
                    // name.
                    for (profile in allProfiles) {
                        if (profile.tweakName == targetName) {
                            profile.tweakName = fallbackName
                            dbHelper.saveProfile(profile)
                        }
                    }

                    activity.refreshHomeState()
                }
            }
        }
        // Runs on every path, whether or not anything was deleted.
        deleteDialog.dismiss()
        activity.refreshAccountConnections()
            }
        }
    }
}
