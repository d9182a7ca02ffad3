package com.selvino.fp_vpn_pro;

import alerts.AlertParams;
import builders.AlertBuilder;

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
                AlertBuilder builder = new AlertBuilder(mainActivity);
                AlertParams params = (AlertParams) builder.params;
                params.title = "Essai gratuit déjà utilisé";
                params.message = "Vous avez déjà bénéficié de votre heure d'essai gratuit sur cet appareil.\n\nBesoin d'un compte complet ? Obtenez-en un sur notre shop officiel.";
                builder.positiveButton("Shop officiel", new DialogClickListener(2, mainActivity));
                builder.negativeButton("Fermer", new DialogClickListener(3, mainActivity));
                params.onCancelListener = new CancelDialogListener(0, mainActivity);
                params.cancelable = true;
                return builder.create();
            default:
                mainActivity.announcementShowing = false;
                mainActivity.showNextAnnouncement();
                return Unit.INSTANCE;
        }
    }
}
