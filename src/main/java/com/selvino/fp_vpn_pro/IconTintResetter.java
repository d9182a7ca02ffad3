/*
 * Runnable that returns an image view to the built-in settings icon, colored with the subtle text
 * color taken from the activity's current theme. It is meant to run on the thread that owns the
 * view. Setting the tint list, the image resource and the color filter together replaces whatever
 * image and coloring the view had before, such as a bitmap shown without tint.
 */
package com.selvino.fp_vpn_pro;

import android.content.res.ColorStateList;
import android.widget.ImageView;

public final class IconTintResetter implements Runnable {
    /**
     * Chooses the branch in run; 0, 1 and any other value are all accepted.
     */
    public final int mode;
    public final ImageView imageView;
    public final MainActivity activity;
    
    public IconTintResetter(ImageView imageView, MainActivity activity, int mode) {
        this.mode = mode;
        this.imageView = imageView;
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // Every mode falls back to the tinted default icon
        switch (this.mode) {
            case 0:
                // The color is looked up against the activity's theme on each run, so a theme
                // change shows the next time the reset runs.
                this.imageView.setImageTintList(ColorStateList.valueOf(this.activity.getResources().getColor(R.color.app_ui__fp_text_subtle, this.activity.getTheme())));
                this.imageView.setImageResource(android.R.drawable.ic_menu_manage);
                this.imageView.setColorFilter(this.activity.getResources().getColor(R.color.app_ui__fp_text_subtle, this.activity.getTheme()));
                return;
            case 1:
                this.imageView.setImageTintList(ColorStateList.valueOf(this.activity.getResources().getColor(R.color.app_ui__fp_text_subtle, this.activity.getTheme())));
                this.imageView.setImageResource(android.R.drawable.ic_menu_manage);
                this.imageView.setColorFilter(this.activity.getResources().getColor(R.color.app_ui__fp_text_subtle, this.activity.getTheme()));
                return;
            default:
                this.imageView.setImageTintList(ColorStateList.valueOf(this.activity.getResources().getColor(R.color.app_ui__fp_text_subtle, this.activity.getTheme())));
                this.imageView.setImageResource(android.R.drawable.ic_menu_manage);
                this.imageView.setColorFilter(this.activity.getResources().getColor(R.color.app_ui__fp_text_subtle, this.activity.getTheme()));
                return;
        }
    }
}
