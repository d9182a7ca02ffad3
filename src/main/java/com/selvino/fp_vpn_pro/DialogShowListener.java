/*
 * Sets up the positive button of a profile-editing dialog once the dialog is shown. Pressing that
 * button then runs ProfileExporter with every input field and switch, the profile holder and the
 * profile list. The lookup happens in onShow because AlertDialog buttons are created only when the
 * dialog is shown, and getButton returns null before that. A listener set directly on the button
 * replaces the dialog's own click handling, so pressing it no longer dismisses the dialog
 * automatically.
 */
package com.selvino.fp_vpn_pro;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final EditText hostInput;
    /**
     * Shared holder passed through unchanged, so any element that ProfileExporter reads or sets is
     * the same one the dialog's creator sees.
     */
    public final Ref.ObjectRef profile;
    public final MainActivity activity;
    public final ArrayList profiles;
    public final AlertDialog dialog;
    public final SwitchCompat dnsSwitch;
    public final SwitchCompat enableSwitch;
    public final EditText keyInput;
    public final SwitchCompat udpSwitch;
    public final EditText sniInput;
    public final SwitchCompat sshSwitch;
    public final SwitchCompat tlsSwitch;
    public final EditText passwordInput;
    public final EditText userInput;
    public final EditText portInput;

    public DialogShowListener(Ref.ObjectRef profile, EditText hostInput, EditText portInput, EditText sniInput, EditText userInput, EditText passwordInput, EditText keyInput, SwitchCompat udpSwitch, SwitchCompat sshSwitch, SwitchCompat tlsSwitch, SwitchCompat dnsSwitch, SwitchCompat enableSwitch, MainActivity mainActivity, AlertDialog dialog, ArrayList profiles) {
        this.dialog = dialog;
        this.hostInput = hostInput;
        this.portInput = portInput;
        this.udpSwitch = udpSwitch;
        this.sniInput = sniInput;
        this.sshSwitch = sshSwitch;
        this.tlsSwitch = tlsSwitch;
        this.userInput = userInput;
        this.activity = mainActivity;
        this.dnsSwitch = dnsSwitch;
        this.passwordInput = passwordInput;
        this.enableSwitch = enableSwitch;
        this.keyInput = keyInput;
        this.profiles = profiles;
        this.profile = profile;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        // Built at show time, so it captures the same widget instances that the visible dialog
        // displays.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ProfileExporter(
                this.profile,
                this.hostInput,
                this.portInput,
                this.sniInput,
                this.userInput,
                this.passwordInput,
                this.keyInput,
                this.udpSwitch,
                this.sshSwitch,
                this.tlsSwitch,
                this.dnsSwitch,
                this.enableSwitch,
                this.activity,
                dialog,
                this.profiles
        ));
    }
}
