package app.scanner;

import com.journeyapps.barcodescanner.CameraPreview;

/**
 * Follows a display rotation in a camera preview (zxing-android-embedded's
 * CameraPreview.rotationChanged): an active preview is paused and resumed so the camera opens
 * again with the new rotation.
 */
public final class ScannerUtils {
    private ScannerUtils() {
    }

    public static void update(CameraPreview preview) {
        if (preview.isPreviewActive()) {
            preview.pause();
            preview.resume();
        }
    }
}
