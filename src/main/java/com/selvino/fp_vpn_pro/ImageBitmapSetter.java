/*
 * Runnable that shows a given bitmap in an image view after removing any color filter and tint
 * list left on it, such as those IconTintResetter applies.
 */
package com.selvino.fp_vpn_pro;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageBitmapSetter implements Runnable {
    public final int mode;
    public final ImageView imageView;
    public final Bitmap bitmap;
    
    public ImageBitmapSetter(ImageView imageView, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }
    
    @Override
    public final void run() {
        // Every mode shows the bitmap without any tint
        switch (this.mode) {
            case 0:
                // Clearing filter and tint before setting the bitmap keeps a loaded picture from
                // being drawn recolored in a single tint.
                this.imageView.clearColorFilter();
                this.imageView.setImageTintList(null);
                this.imageView.setImageBitmap(this.bitmap);
                return;
            default:
                this.imageView.clearColorFilter();
                this.imageView.setImageTintList(null);
                this.imageView.setImageBitmap(this.bitmap);
                return;
        }
    }
}
