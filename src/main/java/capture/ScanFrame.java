package capture;

import com.journeyapps.barcodescanner.RawImageData;

/**
 * The preview frame a barcode was read from (zxing-android-embedded's SourceData, which keeps its
 * pixels and rotation private): its pixels, their image format (an android.graphics.ImageFormat)
 * and the camera rotation in degrees.
 */
public final class ScanFrame {
    public final RawImageData image;
    public final int format;
    public final int rotation;

    public ScanFrame(byte[] data, int width, int height, int format, int rotation) {
        this.image = new RawImageData(data, width, height);
        this.format = format;
        this.rotation = rotation;
    }
}
