package app.camera;

import com.journeyapps.barcodescanner.camera.AutoFocusManager;

/**
 * Keeps the scanner's camera focusing (zxing-android-embedded's AutoFocusManager): busy while a
 * focus runs, process asks the real manager to focus again.
 */
public final class CameraController {
    public boolean busy;
    private final AutoFocusManager manager;

    public CameraController(AutoFocusManager manager) {
        this.manager = manager;
    }

    public void process() {
        manager.start();
    }
}
