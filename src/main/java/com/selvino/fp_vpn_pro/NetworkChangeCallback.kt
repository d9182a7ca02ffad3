/*
 * Passes connectivity events either to the main screen or to the tunnel service, depending on
 * mode. In mode 0 the context is treated as MainActivity: each event posts a MainActivityTask with
 * its own code on the UI thread, and an available network also fetches announcements. In any other
 * mode the context is treated as VpnTunnelService. There, a newly available non-VPN network can
 * start a silent reconnect, guarded by the service's running flag, status label, reconnecting flag
 * and startedAt timestamp.
 */
package com.selvino.fp_vpn_pro

import android.content.ContextWrapper
import android.net.ConnectivityManager

/**
 * The context must match the mode: MainActivity for 0, VpnTunnelService for any other value;
 * otherwise the casts below throw ClassCastException.
 */
class NetworkChangeCallback(val context: ContextWrapper, val mode: Int) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: android.net.Network) {
        when (mode) {
            0 -> {
                val activity = context as MainActivity
                activity.runOnUiThread(MainActivityTask(activity, 9))
                activity.fetchAnnouncements()
            }
            else -> {
                super.onAvailable(network)
                val activity = context as VpnTunnelService
                val cm = activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
                // Capabilities can be null, for example if the network has already gone; that case
                // is treated as a physical network.
                val capabilities = cm.getNetworkCapabilities(network)
                
                // Si ce n'est pas un réseau VPN, c'est un vrai réseau physique (WiFi / Data)
                if (capabilities == null || !capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN)) {
                    android.util.Log.v("VpnService", "NetworkCallback: Physical network available: $network")
                    
                    val now = System.currentTimeMillis()
                    // On déclenche une reconnexion SILENCIEUSE si tunnel actif,
                    // statusLabel dit "Connecté", et qu'au moins 5s se sont écoulées depuis startedAt
                    if (VpnTunnelService.running) {
                        // With startedAt at 10000 and now at 14000, the gap is 4000, so nothing
                        // happens; at 15001 the reconnect fires. Setting startedAt to now first
                        // means any further callbacks in the next 5s are ignored.
                        if (VpnTunnelService.statusLabel == "Connecté" && !activity.reconnecting && (now - activity.startedAt) > 5000) {
                            activity.startedAt = now
                            android.util.Log.i("VpnService", "NetworkCallback: Triggering transparent reconnection after network change.")
                            activity.autoReconnect()
                        }
                    }
                }
            }
        }
    }

    override fun onLost(network: android.net.Network) {
        when (mode) {
            0 -> {
                (context as MainActivity).runOnUiThread(MainActivityTask(context, 10))
            }
            else -> {
                // In service mode, losing a network is only logged; no reconnect or teardown
                // starts here.
                super.onLost(network)
                android.util.Log.v("VpnService", "NetworkCallback: Physical network lost: $network")
            }
        }
    }

    override fun onCapabilitiesChanged(network: android.net.Network, capabilities: android.net.NetworkCapabilities) {
        when (mode) {
            0 -> {
                (context as MainActivity).runOnUiThread(MainActivityTask(context, 8))
            }
            else -> super.onCapabilitiesChanged(network, capabilities)
        }
    }
}
