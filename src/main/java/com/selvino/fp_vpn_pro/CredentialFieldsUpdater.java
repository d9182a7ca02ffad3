/*
 * Adapts two callback shapes to one object. The two-argument invoke sets the visibility and hints
 * of a user field and a password field from a protocol position and an option position. The
 * one-argument invoke logs a failed SlowDNS reconnect for a profile and hands the service back to
 * its connection monitor. Both return Unit.
 */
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

    public CredentialFieldsUpdater(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object protocol, Object option) {
        EditText userField = (EditText) this.first;
        EditText passwordField = (EditText) this.second;
        int protocolPosition = (Integer) protocol;
        int optionPosition = (Integer) option;
        // Both fields are reset to visible with generic hints first, because an earlier call may
        // have hidden one. Positions not matched below, such as protocol 3 or 7, keep this
        // default.
        userField.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        userField.setHint("Utilisateur / UUID");
        passwordField.setHint("Mot de passe / Clé secrète");
        // Example: protocol 1 with option 3 hides the user field and asks only for a password.
        // Protocol 1 with option 0, 1 or 2 shows a single UUID field and hides the password.
        if (protocolPosition != 0) {
            if (protocolPosition != 1) {
                if (protocolPosition == 2) {
                    userField.setVisibility(View.GONE);
                    passwordField.setHint("Mot de passe");
                } else if (protocolPosition != 4 && protocolPosition != 5) {
                    // Protocol 6 keeps both fields and marks them optional.
                    if (protocolPosition == 6) {
                        userField.setVisibility(View.VISIBLE);
                        passwordField.setVisibility(View.VISIBLE);
                        userField.setHint("Utilisateur (Optionnel)");
                        passwordField.setHint("Mot de passe (Optionnel)");
                    }
                } else {
                    userField.setHint("Utilisateur");
                    passwordField.setHint("Mot de passe");
                }
            } else if (optionPosition != 0) {
                if (optionPosition != 1) {
                    if (optionPosition == 2) {
                        userField.setHint("UUID");
                        passwordField.setVisibility(View.GONE);
                    } else if (optionPosition == 3) {
                        userField.setVisibility(View.GONE);
                        passwordField.setHint("Mot de passe");
                    }
                } else {
                    userField.setHint("UUID");
                    passwordField.setVisibility(View.GONE);
                }
            } else {
                userField.setHint("UUID");
                passwordField.setVisibility(View.GONE);
            }
        } else {
            userField.setHint("Utilisateur");
            passwordField.setHint("Mot de passe");
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object message) {
        String msg = (String) message;
        VpnProfile vpnProfile = (VpnProfile) this.first;
        VpnTunnelService vpnTunnelService = (VpnTunnelService) this.second;
        // Throws if the message is null, before anything is logged or the service state changes.
        Intrinsics.checkNotNullParameter(msg, "msg");
        LogStore.append("[Système] Échec reconnexion (SlowDNS " + vpnProfile.getName() + ") : " + msg);
        // The profile is used only for the log text. After logging, the service leaves its
        // reconnecting state and monitoring is rescheduled through the static helper.
        vpnTunnelService.reconnecting = false;
        VpnTunnelService.scheduleConnectionMonitor(vpnTunnelService);
        return Unit.INSTANCE;
    }
}
