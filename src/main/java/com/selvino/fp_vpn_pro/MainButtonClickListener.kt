/*
 * Handles taps for many buttons of the main screen through one View.OnClickListener, whose integer
 * actionId picks the action in a single when block. Most branches read or write the preferences
 * file fp_vpn_prefs and the selected profile from activity.dbHelper. They then either act at once
 * (clipboard, logs, intents) or build a dialog whose widgets are handed to separate listener
 * classes that store the choices later. Network work goes through the ApiClient singleton, whose
 * enqueue call returns at once and reports to a callback. The VPN toggle routes both the
 * permission-needed and the already-granted cases through the activity's onActivityResult.
 */
package com.selvino.fp_vpn_pro

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.net.VpnService
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray

/**
 * One listener class serves many buttons: each instance is built with a fixed actionId, and
 * onClick branches on it. Ids 0 to 21 have their own branch, and any other value falls to the
 * add-profile chooser at the end.
 */
class MainButtonClickListener(val activity: MainActivity, val actionId: Int) : View.OnClickListener {
    /**
     * Runs on the UI thread for each tap. Branches that find no profile show a toast and return
     * early, so no dialog or intent is started for them.
     */
    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                // The in-memory current profile wins over the stored selection; profile may still
                // be null, and every later read of it is null-safe.
                val profile = activity.currentProfile ?: activity.dbHelper.loadSelectedProfile()
                var serverHost = activity.getServerAddress().trim()
                    .replace("http://", "", false)
                    .replace("https://", "", false)
                    .split("/")[0] // mended: the port stays (the panel may listen on another one); the IP test reads the name
                // With no server address configured, the host falls back to the profile's host
                // after ApiClient.resolveHost, or to resolveHost("") when there is no profile.
                if (serverHost.length <= 0) {
                    val apiClient = ApiClient.getInstance(activity)
                    serverHost = apiClient.resolveHost(profile?.host ?: "")
                }
                // The Base64 text is decoded and its characters reversed at runtime; any decoding
                // error leaves the result empty rather than aborting the tap.
                val decoded = try {
                    val bytes = Base64.decode("bW9jLmFyZWxhcGY=", 0)
                    StringBuilder(String(bytes, Charsets.UTF_8)).reverse().toString()
                } catch (e: Exception) {
                    ""
                }
                val isIpAddress = Pattern.compile("^[0-9.]+$").matcher(serverHost.split(":")[0]).matches()
                // This is read from the raw address, before the prefix was stripped, because
                // serverHost no longer carries the scheme.
                val startsWithHttps = activity.getServerAddress().startsWith("https://", false)
                // Falls back to plain HTTP for bare IP hosts
                val scheme = if (!startsWithHttps && !serverHost.contains(decoded, false) && isIpAddress) "http" else "https"

                // Credentials come from the profile first and from preferences second, so the
                // portal can still log in when no profile is selected.
                val prefs = activity.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE)
                // The fallback order is profile username, then the sync_user preference, then the
                // username preference, then an empty string.
                val username = profile?.username
                    ?: prefs.getString("sync_user", null)
                    ?: prefs.getString("username", "")
                    ?: ""
                // The password has one fewer fallback than the username: profile password, then
                // the password preference, then an empty string.
                val password = profile?.password ?: prefs.getString("password", "") ?: ""

                // Both values must be non-empty to try the API login; otherwise the branch opens
                // the web login page instead.
                if (username.length > 0 && password.length > 0) {
                    activity.showToast(Toast.LENGTH_SHORT, "Connexion au portail client...")
                    // The portal button is disabled before the request is queued so repeated taps
                    // don't send parallel logins; nothing in this method turns it back on.
                    activity.btnHomePortal.isEnabled = false
                    val apiClient = ApiClient.getInstance(activity)
                    // LoginCallback gets the first scheme and host, while the request below uses
                    // the resolved host and its own scheme.
                    val handler = LoginCallback(activity, scheme, serverHost)
                    // The host goes through resolveHost a second time, so the scheme is worked out
                    // again below on the result, with the same three conditions as before.
                    val portalHost = apiClient.resolveHost(serverHost)
                    var portalDecoded = ""
                    try {
                        val bytes = Base64.decode("bW9jLmFyZWxhcGY=", 0)
                        portalDecoded = StringBuilder(String(bytes, Charsets.UTF_8)).reverse().toString()
                    } catch (e: Exception) {}
                    val portalIsIp = Pattern.compile("^[0-9.]+$").matcher(portalHost.split(":")[0]).matches()
                    var portalScheme = "https"
                    if (!startsWithHttps && !portalHost.contains(portalDecoded, false) && portalIsIp) {
                        portalScheme = "http"
                    }
                    val url = portalScheme + "://" + portalHost + "/api/client/portal/login"
                    // Both fields are trimmed before serialising, so stray spaces typed or stored
                    // around the credentials are not sent.
                    val json = apiClient.gson.toJson(
                        mapOf("username" to username.trim(), "password" to password.trim())
                    )
                    val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
                    val request = Request.Builder().url(url).post(body).build()
                    // enqueue returns at once; the response is handled later by the callback
                    // object, which receives the handler plus the scheme and host actually used.
                    apiClient.enqueue(request, `ApiClient$requestClientPortalToken$1`(handler, apiClient, portalScheme, portalHost))
                } else {
                    // Without stored credentials the user logs in through the browser on the first
                    // scheme and host worked out above.
                    val loginUrl = scheme + "://" + serverHost + "/client/login.html"
                    // A missing browser or a failed start surfaces as a toast with the exception
                    // message instead of a crash.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(loginUrl))
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        activity.showToast(Toast.LENGTH_SHORT, "Impossible d'ouvrir le navigateur : " + e.message)
                    }
                }
            }
            1 -> {
                // Both the backing list and the visible text are cleared, so the view and the
                // stored log lines stay in step.
                activity.logMessages.clear()
                activity.tvTabLogs.text = ""
            }
            2 -> {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies what the log text view shows now, not the logMessages list, under the
                // clip label "VPN Logs".
                clipboard.setPrimaryClip(ClipData.newPlainText("VPN Logs", activity.tvTabLogs.text.toString()))
                activity.showToast(Toast.LENGTH_SHORT, "Journal copié dans le presse-papier !")
            }
            3 -> {
                // Asks the system to let the user pick where to create a plain text file,
                // proposing fp_vpn_logs.txt as the name.
                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TITLE, "fp_vpn_logs.txt")
                }
                // The chosen document returns to the activity's onActivityResult under request
                // code 1003, where the write must take place.
                activity.startActivityForResult(intent, 1003)
            }
            4 -> {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the HWID text as shown in the settings view, under the clip label "HWID".
                clipboard.setPrimaryClip(ClipData.newPlainText("HWID", activity.tvSettingsHwid.text.toString()))
                activity.showToast(Toast.LENGTH_SHORT, "HWID copié !")
            }
            // Builds the per-app routing dialog: a switch, a mode spinner, and a searchable
            // checklist of apps whose ticked package names live in blockedAppsSet until Save.
            5 -> {
                val builder = AlertDialog.Builder(activity)
                val dialogView = activity.layoutInflater.inflate(R.layout.dialog_per_app_tweaks, null)
                val switchPerApp = dialogView.findViewById<SwitchCompat>(R.id.switchPerApp)
                val spinnerMode = dialogView.findViewById<Spinner>(R.id.spinnerPerAppMode)
                val etSearch = dialogView.findViewById<EditText>(R.id.etSearchApps)
                val lvApps = dialogView.findViewById<ListView>(R.id.lvApps)
                val btnSelectAll = dialogView.findViewById<Button>(R.id.btnSelectAll)
                val btnDeselectAll = dialogView.findViewById<Button>(R.id.btnDeselectAll)

                val prefs = activity.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE)
                val isEnabled = prefs.getBoolean("per_app_enabled", false)
                switchPerApp.setChecked(isEnabled)

                // Spinner Mode
                val modes = arrayOf("Bypass Selected (Filtrer)", "Route Only Selected (VPN dédié)")
                val modeAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, modes)
                modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinnerMode.setAdapter(modeAdapter)
                // Stored mode true (also the default) selects index 0, bypass; false selects index
                // 1, route only the selected apps.
                val isBypass = prefs.getBoolean("per_app_bypass", true)
                spinnerMode.setSelection(if (isBypass) 0 else 1)
                
                val pm = activity.packageManager
                // A system app is dropped only when it has no launcher entry; user apps are kept
                // even without one, and packages with no applicationInfo are skipped.
                val installedApps = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES).mapNotNull { pkg ->
                    val appInfo = pkg.applicationInfo ?: return@mapNotNull null
                    val isSystem = (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                    val hasLauncher = pm.getLaunchIntentForPackage(pkg.packageName) != null
                    if (isSystem && !hasLauncher) return@mapNotNull null
                    // The label and icon are loaded for every kept package while the dialog is
                    // being built, so the cost grows with the number of installed apps.
                    val name = appInfo.loadLabel(pm).toString()
                    val icon = appInfo.loadIcon(pm)
                    AppEntry(name, pkg.packageName, icon)
                }.sortedWith(Comparator { a: com.selvino.fp_vpn_pro.AppEntry, b: com.selvino.fp_vpn_pro.AppEntry -> a.name.compareTo(b.name, ignoreCase = true) })

                // A linked set drops duplicate package names and keeps their saved order.
                val blockedAppsSet = linkedSetOf<String>()
                // The saved selection is a JSON array of package names; a missing key reads as an
                // empty array.
                val savedList = prefs.getString("per_app_blocked_list", "[]") ?: "[]"

                // A malformed saved value is ignored, leaving the set empty or holding the entries
                // read before the error.
                try {
                    val jsonArray = JSONArray(savedList)
                    for (i in 0 until jsonArray.length()) {
                        blockedAppsSet.add(jsonArray.optString(i))
                    }
                } catch (_: Exception) {}

                // filteredAppsState is the list shown right now; the select-all and deselect-all
                // buttons act on it, so it must be replaced whenever the search text changes.
                var filteredAppsState: List<AppEntry> = installedApps.toMutableList()
                // The adapter reads the current list through this shared holder, so a new filter
                // result reaches it by setting element and not by building another adapter.
                val appsModel = Ref.ObjectRef<Any?>().apply { element = filteredAppsState }

                // The adapter is given the same blockedAppsSet the buttons change, so a tick and a
                // bulk change edit one set.
                val adapter = CheckableListAdapter(appsModel, activity, blockedAppsSet)
                lvApps.adapter = adapter

                etSearch.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // Matching ignores case on both the label and the package name; for
                        // example "MAPS" matches a package containing "maps".
                        val query = s.toString().lowercase()
                        // An empty query restores the full sorted list; any other query gives a
                        // new filtered copy.
                        filteredAppsState = if (query.isEmpty()) installedApps else installedApps.filter { 
                            it.name.lowercase().contains(query) || it.packageName.lowercase().contains(query) 
                        }.toMutableList()
                        // The holder must be updated before notifyDataSetChanged, or the adapter
                        // would redraw the old list.
                        appsModel.element = filteredAppsState
                        adapter.notifyDataSetChanged()
                    }
                })

                // Only apps visible under the current filter are added: with a search matching two
                // apps, just those two package names join the set.
                btnSelectAll.setOnClickListener {
                    for (app in filteredAppsState) {
                        blockedAppsSet.add(app.packageName)
                    }
                    adapter.notifyDataSetChanged()
                }

                // Like select-all, this removes only the visible apps, so ticks on apps hidden by
                // the search stay.
                btnDeselectAll.setOnClickListener {
                    for (app in filteredAppsState) {
                        blockedAppsSet.remove(app.packageName)
                    }
                    adapter.notifyDataSetChanged()
                }

                builder.setView(dialogView)
                // Saving is left to DialogActionListener, which receives the prefs, the switch,
                // the spinner and the edited set; the null negative button only closes the dialog.
                builder.setPositiveButton("Sauvegarder", DialogActionListener(prefs, switchPerApp, spinnerMode, blockedAppsSet, activity))
                builder.setNegativeButton("Fermer", null)
                val dialog = builder.create()
                // Touching outside is disabled so a stray tap cannot close the dialog and lose
                // unsaved ticks.
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
            6 -> {
                // A full-screen-styled dialog for Xray settings; most choices are stored by their
                // own listeners as soon as they change, while the mux concurrency waits for the
                // Save button.
                val dialog = Dialog(activity, R.style.FullScreenDialogStyle).apply {
                    setCanceledOnTouchOutside(false)
                    setContentView(R.layout.dialog_xray_tweaks)
                    val displayMetrics = activity.resources.displayMetrics
                    // Width is 92% of the screen, for example 1080 px gives 993 px after
                    // truncation; height follows the content.
                    window?.setLayout((displayMetrics.widthPixels * 0.92).toInt(), android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                }

                val prefs = activity.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE)
                val spinnerXrayEngine = dialog.findViewById<Spinner>(R.id.spinnerXrayEngine)
                val spinnerTweakMux = dialog.findViewById<Spinner>(R.id.spinnerTweakMux)
                val etTweakMuxConcurrency = dialog.findViewById<EditText>(R.id.etTweakMuxConcurrency)
                val cbXrayMuxPadding = dialog.findViewById<CheckBox>(R.id.cbXrayMuxPadding)
                val cbXrayTfo = dialog.findViewById<CheckBox>(R.id.cbXrayTfo)
                val cbXrayMptcp = dialog.findViewById<CheckBox>(R.id.cbXrayMptcp)
                val spinnerXrayLogLevel = dialog.findViewById<Spinner>(R.id.spinnerXrayLogLevel)
                val btnSave = dialog.findViewById<Button>(R.id.btnSaveXrayTweaks)

                // 1. Core Engine
                val engines = arrayOf("Xray-core (Défaut)", "v2fly-core")
                val enginesAdapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, engines)
                enginesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinnerXrayEngine.setAdapter(enginesAdapter)

                val savedEngine = prefs.getString("xray_engine", "xray")
                // Only the stored value "v2fly" selects the second engine; anything else,
                // including the missing-key default "xray", selects the first.
                spinnerXrayEngine.setSelection(if (savedEngine == "v2fly") 1 else 0, false)

                // The saved selection is set before this listener is attached; the integer tells
                // the shared spinner listener class which setting this spinner controls.
                spinnerXrayEngine.setOnItemSelectedListener(XrayTweakSpinnerListener(prefs, 0))

                // 2. Demux / Mux
                val muxOptions = arrayOf("Défaut", "Désactivé", "H2Mux", "SMux", "YaMux")
                val muxAdapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, muxOptions)
                muxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinnerTweakMux.setAdapter(muxAdapter)

                // The missing-key default is "h2mux", so a fresh install shows index 2 (H2Mux),
                // not index 0 "Défaut".
                val savedMux = prefs.getString("global_mux", "h2mux")
                // An unknown stored value maps to index 0, the first option.
                val savedIndex = when(savedMux) {
                    "disabled" -> 1
                    "h2mux" -> 2
                    "smux" -> 3
                    "yamux" -> 4
                    else -> 0
                }
                spinnerTweakMux.setSelection(savedIndex, false)

                spinnerTweakMux.setOnItemSelectedListener(XrayTweakSpinnerListener(prefs, 1))

                // The concurrency defaults to 8; the field has no change listener and is read only
                // by the save button's listener below.
                val savedConcurrency = prefs.getInt("global_mux_concurrency", 8)
                etTweakMuxConcurrency.setText(savedConcurrency.toString())

                // 3. Padding
                cbXrayMuxPadding.setChecked(prefs.getBoolean("global_mux_padding", false))
                // The three checkboxes share one listener class; the trailing index (0 padding, 1
                // TFO, 2 MPTCP) tells it which setting to write.
                cbXrayMuxPadding.setOnCheckedChangeListener(GlobalSwitchListener(prefs, 0))

                // 4. TFO
                cbXrayTfo.setChecked(prefs.getBoolean("global_tcp_fast_open", true))
                cbXrayTfo.setOnCheckedChangeListener(GlobalSwitchListener(prefs, 1))

                // 5. MPTCP
                cbXrayMptcp.setChecked(prefs.getBoolean("global_tcp_multipath", false))
                cbXrayMptcp.setOnCheckedChangeListener(GlobalSwitchListener(prefs, 2))

                // 6. Log Level
                val logLevels = arrayOf("État (Par défaut)", "warn", "info", "debug", "trace", "error")
                val logAdapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, logLevels)
                logAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinnerXrayLogLevel.setAdapter(logAdapter)

                // The default "etat", like any unknown value, maps to index 0, the first entry in
                // the list.
                val savedLog = prefs.getString("global_loglevel", "etat")
                val savedLogIndex = when(savedLog) {
                    "warn" -> 1
                    "info" -> 2
                    "debug" -> 3
                    "trace" -> 4
                    "error" -> 5
                    else -> 0
                }
                spinnerXrayLogLevel.setSelection(savedLogIndex, false)

                spinnerXrayLogLevel.setOnItemSelectedListener(XrayTweakSpinnerListener(prefs, 2))

                // Save button
                btnSave.setOnClickListener(MainClickListener(etTweakMuxConcurrency, prefs, dialog, 1))

                dialog.show()
            }
            // Ids 7, 8 and 9 hand off to activity methods; 9 passes true to checkAppUpdate, and id
            // 16 below also calls syncWithServer.
            7 -> activity.showSettingsDialog()
            8 -> activity.syncWithServer()
            9 -> activity.checkAppUpdate(true)
            10 -> {
                try {
                    // A missing browser or a failed start is caught and shown as a toast.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://events.vpn.example"))
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    activity.showToast(Toast.LENGTH_SHORT, "Impossible d'ouvrir le site")
                }
            }
            11 -> {
                // The message dialog opens only for a profile with a non-blank description;
                // otherwise the tap does nothing and shows no feedback.
                val profile = activity.currentProfile ?: activity.dbHelper.loadSelectedProfile()
                if (profile != null && !profile.description.isNullOrBlank()) {
                    val dialogView = activity.layoutInflater.inflate(R.layout.dialog_news_update, null)
                    val tvDialogTitle = dialogView.findViewById<TextView>(R.id.tvDialogTitle)
                    val tvDialogMessage = dialogView.findViewById<TextView>(R.id.tvDialogMessage)
                    val btnViewDetails = dialogView.findViewById<Button>(R.id.btnViewDetails)
                    val btnClose = dialogView.findViewById<Button>(R.id.btnClose)

                    tvDialogTitle.text = profile.name
                    tvDialogMessage.text = profile.description
                    // The link movement method lets links inside the description text respond to
                    // taps.
                    tvDialogMessage.movementMethod = LinkMovementMethod.getInstance()

                    // Restriction de la hauteur du ScrollView pour s'adapter au contenu
                    val scrollView = dialogView.findViewById<android.widget.ScrollView>(R.id.scrollViewMsg)
                    // The message area is capped at 45% of screen height, for example 2400 px
                    // gives 1080 px; longer text scrolls inside it.
                    val maxHeight = (activity.resources.displayMetrics.heightPixels * 0.45).toInt()
                    
                    // The cap is applied in a global layout listener because the ScrollView's
                    // measured height is only known after layout.
                    scrollView.viewTreeObserver.addOnGlobalLayoutListener(
                        ScrollHeightLimiter(scrollView, maxHeight)
                    )

                    val builder = AlertDialog.Builder(activity)
                    builder.setView(dialogView)
                    val dialog = builder.create()
                    
                    // A transparent window background lets the inflated layout's own background be
                    // the visible dialog frame.
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    
                    // The details button is given the profile and action code 3; close just
                    // dismisses this dialog.
                    btnViewDetails.setOnClickListener(ProfileActionListener(activity, profile, 3))
                    btnClose.setOnClickListener { dialog.dismiss() }
                    dialog.show()
                }
            }
            12 -> {
                // The privacy text is built from inline HTML in legacy mode, which turns the
                // headings, lists and mail link into styled spans.
                val tvPolicy = TextView(activity).apply {
                    setText(Html.fromHtml("""
                        <h2>Politique de Confidentialité</h2>
                        <p><b>Dernière mise à jour : 9 juillet 2026 | FP_VPN PRO</b></p>
                        <p>Chez <b>FP_VPN PRO</b>, nous prenons votre vie privée très au sérieux. Cette politique de confidentialité détaille le traitement des informations lors de votre utilisation de notre application mobile Android, client de bureau Linux et de nos services VPN associés.</p>

                        <h3>1. Engagement de Non-Conservation des Journaux (No-Logs)</h3>
                        <p>Nous appliquons une politique stricte de non-conservation des journaux de navigation. Nous <b>ne collectons pas</b>, <b>n'enregistrons pas</b> et <b>ne partageons pas</b> :</p>
                        <ul>
                            <li>Votre historique de navigation web ou les sites internet que vous visitez.</li>
                            <li>Les destinations de votre trafic réseau ou le contenu des données transmises.</li>
                            <li>Vos requêtes DNS ou adresses IP d'origine lorsque vous êtes connecté au tunnel VPN.</li>
                        </ul>
                        <p>Votre tunnel de connexion est chiffré de bout en bout, garantissant la confidentialité absolue de vos activités en ligne.</p>

                        <h3>2. Informations Minimales Traitées par le Serveur</h3>
                        <p>Pour assurer le bon fonctionnement technique, la gestion des abonnements et la sécurité de l'infrastructure, notre API backend traite uniquement les données minimales suivantes :</p>
                        <ul>
                            <li><b>Identifiants de compte</b> : Un nom d'utilisateur et un mot de passe chiffré (créés par votre administrateur ou revendeur) sont stockés pour vous authentifier et valider votre session d'accès.</li>
                            <li><b>Données de Session Temporaires</b> : L'état de connexion (en ligne/hors ligne), l'adresse IP du serveur VPN cible et la durée de la session courante. Ces données de diagnostic sont utilisées pour limiter le nombre de connexions simultanées autorisées (multi-login) et sont immédiatement purgées à la déconnexion.</li>
                            <li><b>Volume de Données (Bande Passante)</b> : La quantité totale d'octets transférés (Upload/Download) est mesurée pour surveiller et appliquer le quota de données associé à votre abonnement, le cas échéant.</li>
                            <li><b>Identifiant matériel unique (HWID)</b> : Un hachage cryptographique SHA-256 non réversible des spécifications physiques de votre appareil est généré localement pour lier votre compte à votre appareil et prévenir les abus de partage de compte. Aucune donnée d'identification personnelle (IMEI, numéro de téléphone, etc.) n'est collectée ou transmise.</li>
                        </ul>

                        <h3>3. Traitement local des données</h3>
                        <p>L'application stocke de manière sécurisée et chiffrée sur votre appareil local (via <i>SharedPreferences</i>) :</p>
                        <ul>
                            <li>Vos profils de connexion personnels importés ou créés.</li>
                            <li>Vos paramètres réseau personnalisés (DNS, MTU, thèmes graphiques).</li>
                            <li>Vos tweaks réseau locaux (configurations de contournement).</li>
                        </ul>
                        <p>Ces données restent exclusivement sur votre appareil et ne sont jamais transmises à nos serveurs.</p>

                        <h3>4. Autorisations système requises</h3>
                        <p>L'application mobile requiert l'autorisation système <code>VpnService</code> d'Android. Cette autorisation est strictement nécessaire pour créer un tunnel sécurisé au niveau du système d'exploitation afin de chiffrer et rediriger votre trafic réseau vers le serveur VPN sélectionné.</p>

                        <h3>5. Sécurité des données</h3>
                        <p>Nous mettons en œuvre des mesures de sécurité techniques (chiffrement fort AES-256, protocoles TLS/SSL, isolation de processus) pour protéger toutes les communications entre notre application et nos serveurs d'API contre tout accès, modification ou divulgation non autorisés.</p>

                        <h3>6. Vos Droits et Suppression de Compte</h3>
                        <p>Puisque nous ne collectons aucune donnée d'identité personnelle, nous n'avons aucun moyen d'associer un compte VPN à un individu physique. Cependant, vous pouvez à tout moment demander la désactivation ou la suppression définitive de votre nom d'utilisateur VPN en contactant l'administrateur ou le revendeur qui a créé vos accès.</p>

                        <p><b>Contact & Support</b><br>
                        Pour toute question relative à cette politique de confidentialité ou pour demander la suppression de votre compte d'accès, vous pouvez contacter notre équipe d'assistance par e-mail : <a href="mailto:admin@vpn.example">admin@vpn.example</a></p>
                    """.trimIndent(), Html.FROM_HTML_MODE_LEGACY))
                    // Needed for the mail link in the HTML to open when tapped rather than showing
                    // as plain styled text.
                    movementMethod = LinkMovementMethod.getInstance()
                    // The Resources.getColor overload without a theme is used here.
                    setTextColor(resources.getColor(R.color.text_primary))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    setLineSpacing(0f, 1.2f)
                }

                val scroll = ScrollView(activity).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    addView(tvPolicy)
                    // Padding values are raw pixels, not dp, so the visible margin changes with
                    // screen density.
                    setPadding(48, 24, 48, 24)
                }

                // The alert is posted through postToUi with the key "privacy" instead of being
                // shown directly from this handler.
                activity.postToUi("privacy", {
                    activity.showStyledAlert("Politique de Confidentialité", scroll, "OK")
                })
            }
            13 -> {
                try {
                    // As with the other links, a missing browser becomes a toast.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://events.vpn.example/tutorials"))
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    activity.showToast(Toast.LENGTH_SHORT, "Impossible d'ouvrir les tutoriels")
                }
            }
            14 -> {
                activity.openPlayStore()
            }
            15 -> {
                val requestVpn = activity.vpnRequestCode
                Log.d("MainActivity", "toggleVpn() triggered")
                // The running flag decides the direction: when set, a STOP action is sent to the
                // service through startService and nothing else happens here.
                if (VpnTunnelService.running) {
                    activity.updateLogs("[Système] Déconnexion...")
                    val stopIntent = Intent(activity, VpnTunnelService::class.java)
                    stopIntent.action = "com.selvino.fp_vpn_pro.STOP"
                    activity.startService(stopIntent)
                } else {
                    // Current settings are saved before any profile checks, so they are stored
                    // even if the connection is refused below.
                    activity.saveSettings(false)
                    val profile = activity.dbHelper.loadSelectedProfile()
                    if (profile == null) {
                        activity.showToast(Toast.LENGTH_SHORT, "Veuillez sélectionner un profil avant de vous connecter.")
                        return
                    }

                    val activePrefs = activity.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE)
                    // A server picked in the server list (any index but 0) with a non-blank IP
                    // overrides the profile host for this connection.
                    val selIndex = activePrefs.getInt("selected_server_index", 0)
                    val selIP = activePrefs.getString("selected_server_ip", "") ?: ""
                    if (selIndex != 0 && !selIP.isBlank()) {
                        val cleanIP = selIP.trim().replace("http://", "", false).replace("https://", "", false).split("/")[0]
                        // Accounts of type FP_VPN are saved with the new host even when it
                        // matches; other profiles are saved only when the host really changes.
                        if (profile.type == AccountType.FP_VPN || profile.host != cleanIP) {
                            profile.host = cleanIP
                            activity.dbHelper.saveProfile(profile)
                        }
                    }
                    // For that account type the profile returned by accountConnection is what gets
                    // stored.
                    if (profile.type == AccountType.FP_VPN) activity.dbHelper.saveProfile(activity.accountConnection(profile))

                    if (profile.expiryDate != null) {
                        try {
                            // Only the first 19 characters are parsed, dropping fractional seconds
                            // and any zone suffix; the time is read in the device's default time
                            // zone.
                            val currentDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(profile.expiryDate!!.substring(0, 19))
                            // A profile whose expiry has passed is refused with a toast and a log
                            // line, and the VPN permission is never requested.
                            if (currentDate != null && Date().after(currentDate)) {
                                activity.showToast(Toast.LENGTH_LONG, "Cette configuration a expiré.")
                                activity.updateLogs("[Sécurité] Tentative de connexion bloquée : profil expiré.")
                                return
                            }
                        } catch (_: Exception) {}
                    }

                    // prepare returns an intent only while the user still has to grant VPN
                    // permission; null means permission is already held.
                    val vpnIntent = VpnService.prepare(activity)
                    if (vpnIntent != null) {
                        activity.startActivityForResult(vpnIntent, requestVpn)
                    } else {
                        // When permission is already held, the result callback is called directly
                        // with RESULT_OK, so both cases start the tunnel through one code path.
                        activity.onActivityResult(requestVpn, Activity.RESULT_OK, null)
                    }
                }
            }
            16 -> activity.syncWithServer()
            17 -> {
                val selected = activity.dbHelper.loadSelectedProfile()
                if (selected != null && selected.type == AccountType.PERSONAL) {
                    // A profile counts as locked if it is flagged locked, has a non-blank locked
                    // HWID, or hides stats; only imported profiles are held back by it.
                    val isLocked = selected.isLocked || (!selected.lockedHwid.isNullOrBlank() || selected.hideStats)
                    if (!selected.isImported || !isLocked) {
                        // For a personal profile the button opens its edit dialog instead of the
                        // protocol list.
                        activity.showProfileDialog(selected)
                    } else {
                        activity.showToast(Toast.LENGTH_SHORT, "Cette configuration est verrouillée.")
                    }
                } else {
                    val selectedProfile = activity.dbHelper.loadSelectedProfile()
                    if (selectedProfile == null) {
                        activity.showToast(Toast.LENGTH_SHORT, "Veuillez d'abord sélectionner ou créer un profil.")
                        return
                    }
                    if (selectedProfile.type == AccountType.PERSONAL) {
                        activity.showToast(Toast.LENGTH_SHORT, "Le protocole de cette configuration personnelle est fixe.")
                        return
                    }

                    val sharedPrefsLong = activity.getSharedPreferences("fp_vpn_prefs", Context.MODE_PRIVATE)
                    val builder = AlertDialog.Builder(activity)
                    val dialogView = activity.layoutInflater.inflate(R.layout.dialog_protocol_selector, null)
                    val listView = dialogView.findViewById<ListView>(R.id.listViewProtocols)

                    // Each entry pairs the label shown with the key the adapter uses against the
                    // preferences; their order is the order in the list.
                    val protocolList = listOf(
                        mapOf("name" to "SSH", "key" to "ssh"),
                        mapOf("name" to "Xray", "key" to "xray"),
                        mapOf("name" to "Shadowsocks", "key" to "shadowsocks"),
                        mapOf("name" to "WireGuard", "key" to "wireguard"),
                        mapOf("name" to "SlowDNS", "key" to "slowdns"),
                        mapOf("name" to "UDP Custom", "key" to "udp_custom")
                    )

                    val protocolAdapter = ProtocolGroupAdapter(activity, protocolList, sharedPrefsLong)
                    listView.adapter = protocolAdapter

                    builder.setView(dialogView)
                    builder.setNegativeButton("Fermer", null)
                    // The dialog is kept in activity.dialog, so code holding that field can reach
                    // it later.
                    activity.dialog = builder.create().apply { show() }
                }
            }
            18 -> activity.showServerPicker()
            19 -> {
                val selectedProfile = activity.dbHelper.loadSelectedProfile()
                if (selectedProfile == null) {
                    activity.showToast(Toast.LENGTH_SHORT, "Veuillez sélectionner ou créer un profil d'abord.")
                    return
                }

                // Tweaks are refused for personal profiles; for others the same lock rule as the
                // edit button applies.
                if (selectedProfile.type == AccountType.PERSONAL) {
                    activity.showToast(Toast.LENGTH_SHORT, "Les tweaks ne s'appliquent qu'aux configurations automatiques.")
                } else {
                    val isLocked = selectedProfile.isLocked || (!selectedProfile.lockedHwid.isNullOrBlank() || selectedProfile.hideStats)
                    if (!selectedProfile.isImported || !isLocked) {
                        activity.showTweakSelector()
                    } else {
                        activity.showToast(Toast.LENGTH_SHORT, "Cette configuration est verrouillée. Vous ne pouvez pas changer le tweak.")
                    }
                }
            }
            20 -> {
                val options = arrayOf("Fichier (.fpv)", "Presse-papiers", "Scanner un Code QR")
                AlertDialog.Builder(activity).apply {
                    setTitle("Importer une configuration")
                    // DialogClickListener with mode 0 receives the index of the chosen option: 0
                    // file, 1 clipboard, 2 QR code.
                    setItems(options, DialogClickListener(0, activity))
                    setNegativeButton("Annuler", null)
                }.show()
            }
            21 -> {
                val vpnLock = activity
                // Export works on every selected profile, not only the current one, so several can
                // go into one file.
                var selected = vpnLock.dbHelper.loadSelectedProfiles()

                if (selected.isEmpty()) {
                    vpnLock.showToast(Toast.LENGTH_SHORT, "Aucun profil sélectionné pour l'export.")
                    return
                }

                // Accounts of type FP_VPN are replaced by what exportTweakProfile returns; other
                // profiles pass through unchanged.
                val transformed = selected.map { p ->
                    if (p.type == AccountType.FP_VPN) vpnLock.exportTweakProfile(p) else p
                }
                selected = ArrayList<VpnProfile>(transformed)

                if (!selected.isEmpty()) {
                    // A single imported profile meeting any lock condition blocks the whole
                    // export, not just that profile.
                    val anyLocked = selected.any {
                        it.isImported && (it.isLocked || (!it.lockedHwid.isNullOrBlank() || it.hideStats))
                    }
                    
                    if (anyLocked) {
                        vpnLock.showToast(Toast.LENGTH_LONG, "Impossible d'exporter des profils verrouillés.")
                        return
                    }
                }

                val builder = AlertDialog.Builder(vpnLock)
                val dialogView = vpnLock.layoutInflater.inflate(R.layout.dialog_export_profile, null)

                val etExportPassword = dialogView.findViewById<EditText>(R.id.etExportPassword)
                val etExportConfirmPassword = dialogView.findViewById<EditText>(R.id.etExportConfirmPassword)
                val btnTogglePasswordVisibility = dialogView.findViewById<View>(R.id.btnTogglePasswordVisibility)
                val ivTogglePasswordVisibility = dialogView.findViewById<TextView>(R.id.tvTogglePasswordVisibility)
                val switchTemporaryProfile = dialogView.findViewById<SwitchCompat>(R.id.switchTemporaryProfile)
                val etExportValidityDays = dialogView.findViewById<EditText>(R.id.etExportValidityDays)
                val switchHideStats = dialogView.findViewById<SwitchCompat>(R.id.switchHideStats)
                val switchExportDesc = dialogView.findViewById<SwitchCompat>(R.id.switchExportDesc)
                val etExportDesc = dialogView.findViewById<EditText>(R.id.etExportDesc)
                // Local state captured by the toggle lambda; it starts false, so the first tap
                // switches to the visible state.
                var passwordVisible = false

                btnTogglePasswordVisibility.setOnClickListener {
                    passwordVisible = !passwordVisible
                    if (passwordVisible) {
                        ivTogglePasswordVisibility.text = "🚫"
                    } else {
                        ivTogglePasswordVisibility.text = "👁"
                    }
                    // The lock password (ProfileExporter reads it from etExportValidityDays) is shown or masked
                    etExportValidityDays.transformationMethod = if (passwordVisible) null else PasswordTransformationMethod.getInstance()
                }

                val switchExportPerAppTweaks = dialogView.findViewById<SwitchCompat>(R.id.switchExportPerAppTweaks)
                val etExportPerAppTweaks = dialogView.findViewById<EditText>(R.id.etExportPerAppTweaks)
                val switchExportAutoConnect = dialogView.findViewById<SwitchCompat>(R.id.switchExportAutoConnect)
                val etExportAutoConnect = dialogView.findViewById<EditText>(R.id.etExportAutoConnect)

                // These two switches are looked up with safe calls and are skipped when the layout
                // lacks them; each toggle listener gets its field and its own index.
                switchExportPerAppTweaks?.setOnCheckedChangeListener(VisibilityToggleListener(etExportPerAppTweaks, 0))
                switchExportAutoConnect?.setOnCheckedChangeListener(VisibilityToggleListener(etExportAutoConnect, 1))
                switchTemporaryProfile.setOnCheckedChangeListener(VisibilityToggleListener(etExportValidityDays, 2))
                switchExportDesc.setOnCheckedChangeListener(VisibilityToggleListener(etExportDesc, 3))
                // The expiry date and time that ProfileExporter writes into the config (none until picked).
                val expiry = Ref.ObjectRef<Any?>()
                val btnExportExpiry = dialogView.findViewById<TextView>(R.id.btnExportExpiry)
                // The expiry button's listener writes the picked value into the shared holder and
                // is given the button, which it can use to show the choice.
                btnExportExpiry.setOnClickListener(MainClickListener(vpnLock, expiry, btnExportExpiry, 3))

                builder.setView(dialogView)
                // The Exporter button gets no listener here; the show listener receives all
                // fields, the expiry holder, the dialog itself and the profile list, and it does
                // the export.
                builder.setPositiveButton("Exporter", null)
                builder.setNegativeButton("Annuler", null)

                val alertDialog = builder.create()
                // The listener is set before show() so it runs once the dialog's buttons exist.
                alertDialog.setOnShowListener(
                    DialogShowListener(
                        expiry,
                        etExportPassword,
                        etExportConfirmPassword,
                        etExportValidityDays,
                        etExportDesc,
                        etExportPerAppTweaks,
                        etExportAutoConnect,
                        switchTemporaryProfile,
                        switchHideStats,
                        switchExportDesc,
                        switchExportPerAppTweaks,
                        switchExportAutoConnect,
                        vpnLock,
                        alertDialog,
                        selected
                    )
                )
                alertDialog.show()
            }
            else -> {
                // Any actionId without a branch above opens the add-profile chooser;
                // DialogClickListener mode 8 gets index 0 for an automatic account or 1 for a
                // manual configuration.
                val options = arrayOf("Compte FP_VPN (Auto)", "Configuration Personnelle (Manuelle)")
                AlertDialog.Builder(activity).apply {
                    setTitle("Ajouter un profil")
                    setItems(options, DialogClickListener(8, activity))
                }.show()
            }
        }
    }
}
