package com.selvino.fp_vpn_pro;

import android.view.View;
import android.widget.EditText;

import logs.LogStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Both fields are typed Object and their real types depend on the callback used: two EditTexts for
 * invoke(protocolPosition, optionPosition), which updates the credential fields' visibility, a
 * VpnProfile and a VpnTunnelService for invoke(message), told that a reconnect failed. A mismatch
 * fails with ClassCastException.
 */
public final class CredentialFieldsUpdater implements Function2, Function1 {
    public final Object first;
    public final Object second;

    public CredentialFieldsUpdater(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        EditText editText = (EditText) this.first;
        EditText editText2 = (EditText) this.second;
        // Unboxing throws NullPointerException if either argument is null.
        int protocolPosition = (Integer) obj;
        int optionPosition = (Integer) obj2;
        // Both fields are reset to visible with generic hints first, so each branch only changes
        // what differs. Without this, a field hidden by an earlier selection would stay hidden.
        editText.setVisibility(View.VISIBLE);
        editText2.setVisibility(View.VISIBLE);
        editText.setHint("Utilisateur / UUID");
        editText2.setHint("Mot de passe / Clé secrète");
        // Only index 1 reads the second argument. Indices not listed here, such as 3 or 7, keep
        // the generic hints.
        if (protocolPosition != 0) {
            if (protocolPosition != 1) {
                if (protocolPosition == 2) {
                    editText.setVisibility(View.GONE);
                    editText2.setHint("Mot de passe");
                } else if (protocolPosition != 4 && protocolPosition != 5) {
                    if (protocolPosition == 6) {
                        editText.setVisibility(View.VISIBLE);
                        editText2.setVisibility(View.VISIBLE);
                        editText.setHint("Utilisateur (Optionnel)");
                        editText2.setHint("Mot de passe (Optionnel)");
                    }
                } else {
                    editText.setHint("Utilisateur");
                    editText2.setHint("Mot de passe");
                }
            } else if (optionPosition != 0) {
                if (optionPosition != 1) {
                    if (optionPosition == 2) {
                        editText.setHint("UUID");
                        editText2.setVisibility(View.GONE);
                    } else if (optionPosition == 3) {
                        editText.setVisibility(View.GONE);
                        editText2.setHint("Mot de passe");
                    }
                } else {
                    editText.setHint("UUID");
                    editText2.setVisibility(View.GONE);
                }
            } else {
                editText.setHint("UUID");
                editText2.setVisibility(View.GONE);
            }
        } else {
            editText.setHint("Utilisateur");
            editText2.setHint("Mot de passe");
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj) {
        String msg = (String) obj;
        VpnProfile vpnProfile = (VpnProfile) this.first;
        VpnTunnelService vpnTunnelService = (VpnTunnelService) this.second;
        Intrinsics.checkNotNullParameter(msg, "msg");
        LogStore.append("[Système] Échec reconnexion (SlowDNS " + vpnProfile.getName() + ") : " + msg);
        // The flag is cleared before the monitor is scheduled again, so the service no longer
        // reports a reconnect in progress.
        vpnTunnelService.reconnecting = false;
        VpnTunnelService.scheduleConnectionMonitor(vpnTunnelService);
        return Unit.INSTANCE;
    }
}
