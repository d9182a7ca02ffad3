package capture;

import android.app.Activity;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * zxing-android-embedded's CaptureManager as the scan result step reads it: activity is the
 * scanning screen, hasImage whether the caller asked for the barcode image (the scan intent's
 * BARCODE_IMAGE_ENABLED), finish closes the screen.
 */
public final class ScanSession extends CaptureManager {
    public final Activity activity;
    public final boolean hasImage;

    public ScanSession(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
        this.activity = activity;
        this.hasImage = activity.getIntent().getBooleanExtra(Intents.Scan.BARCODE_IMAGE_ENABLED, false);
    }

    public void finish() {
        closeAndFinish();
    }
}
