package app.camera;

/**
 * The end of one autofocus, posted to the controller that started it.
 */
public final class CameraTask {
    public final CameraController controller;

    public CameraTask(CameraController controller) {
        this.controller = controller;
    }
}
