package com.selvino.fp_vpn_pro;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Callback shared by MainActivity (opening the portal login page) and
 * VpnTunnelService (handling a connection error); the fields are read
 * according to which of the two created it.
 */
public final class LoginCallback implements TriConsumer, Function1 {
    public final ContextWrapper context;

    public final Serializable scheme;
    public final Object host;

    public LoginCallback(ContextWrapper context, Serializable scheme, Object host) {
        this.context = context;
        this.scheme = scheme;
        this.host = host;
    }

    @Override
    public void accept(Object valueObj, Object urlObj, Object messageObj) {
        // accept only works for instances built by MainActivity, where context is the activity
        // and scheme and host are strings.
        com.selvino.fp_vpn_pro.MainActivity activity = (com.selvino.fp_vpn_pro.MainActivity) context;
        String scheme = (String) this.scheme;
        String host = (String) this.host;

        String url = (String) urlObj;
        // The button is re-enabled before the launch, so it stays usable even when no browser can
        // open the URL.
        activity.btnHomePortal.setEnabled(true);
        // Fall back to the portal login page if no URL was given
        String targetUrl = url != null ? url : scheme + "://" + host + "/client/login.html";
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
        } catch (Exception e) {
            activity.showToast(Toast.LENGTH_SHORT, "Impossible d'ouvrir le navigateur : " + e.getMessage());
        }
    }

    @Override
    public Object invoke(Object messageObj) {
        // Method b only works for instances built by VpnTunnelService: context is the service,
        // scheme an AtomicInteger and host the profile.
        com.selvino.fp_vpn_pro.VpnTunnelService service = (com.selvino.fp_vpn_pro.VpnTunnelService) context;
        java.util.concurrent.atomic.AtomicInteger token = (java.util.concurrent.atomic.AtomicInteger) scheme;
        com.selvino.fp_vpn_pro.VpnProfile profile = (com.selvino.fp_vpn_pro.VpnProfile) host;

        String msg = (String) messageObj;
        String currentLabel = VpnTunnelService.statusLabel;
        boolean restarting = service.reconnecting;

        // An error while the label reads "Connecté" and no restart is under way triggers a
        // reconnect instead of a failure.
        if (Intrinsics.areEqual(currentLabel, "Connect\u00e9") && !restarting) {
            service.reconnect();
        } else if (token.get() == 0) {
            service.updateStatus("\u00c9chec " + profile.getName() + ": " + msg);
            service.stopTunnel();
        }
        return Unit.INSTANCE;
    }
}
