package com.selvino.fp_vpn_pro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

/**
 * A click listener whose kind picks the work: kind 3 lets the user pick an image for the scanner
 * (answered in onActivityResult with request 111), any other kind toggles the target check box.
 */
public final class GalleryOrToggleClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public GalleryOrToggleClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 3:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                ((Activity) target).startActivityForResult(pick, 111);
                return;
            default:
                ((CheckBox) target).toggle();
                return;
        }
    }
}
