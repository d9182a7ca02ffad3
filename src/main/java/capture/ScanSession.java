package capture;

import android.app.Activity;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * zxing-android-embedded's CaptureManager of the scanner screen, with what its private fields
 * hold for the scan result step and the cancel handler: activity is the scanning screen, hasImage
 * whether the caller asked for the barcode image (the scan intent's BARCODE_IMAGE_ENABLED),
 * finish closes the screen.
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
