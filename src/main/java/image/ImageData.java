package image;

/**
 * A camera preview frame's pixels (zxing-android-embedded's RawImageData): data in the camera's
 * format, width and height in pixels.
 */
public final class ImageData {
    public final byte[] data;
    public final int width;
    public final int height;

    public ImageData(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
