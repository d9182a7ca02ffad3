package capture;

import com.google.zxing.Result;

/**
 * A decoded barcode with the frame it was read from (zxing-android-embedded's BarcodeResult).
 */
public final class ScanResultHolder {
    public final Result result;
    public final ScanFrame frame;

    public ScanResultHolder(Result result, ScanFrame frame) {
        this.result = result;
        this.frame = frame;
    }
}
