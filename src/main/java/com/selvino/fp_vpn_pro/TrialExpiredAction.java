/*
 * Action for MainActivity with two behaviours picked by mode. Mode 0 builds a dialog saying the
 * free trial was already used on this device, with a shop button, a close button and a cancel
 * listener, and returns it without showing it. Any other mode marks the current announcement as
 * closed, asks the activity for the next one and returns Unit.
 */
package com.selvino.fp_vpn_pro;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TrialExpiredAction implements Function0 {
    public final int mode;

    public final MainActivity activity;

    public TrialExpiredAction(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                int index = MainActivity.defaultIndex;
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle("Essai gratuit déjà utilisé");
                builder.setMessage("Vous avez déjà bénéficié de votre heure d'essai gratuit sur cet appareil.\n\nBesoin d'un compte complet ? Obtenez-en un sur notre shop officiel.");
                builder.setPositiveButton("Shop officiel", new DialogClickListener(2, mainActivity));
                builder.setNegativeButton("Fermer", new DialogClickListener(3, mainActivity));
                builder.setOnCancelListener(new CancelDialogListener(0, mainActivity));
                // Cancelable, so a back press dismisses it through the CancelDialogListener rather
                // than the button listeners.
                builder.setCancelable(true);
                // create, not show, so the caller must show the returned dialog.
                return builder.create();
            default:
                // The flag is cleared first so that showNextAnnouncement does not see the previous
                // announcement as still open.
                mainActivity.announcementShowing = false;
                mainActivity.showNextAnnouncement();
                return Unit.INSTANCE;
        }
    }
}
