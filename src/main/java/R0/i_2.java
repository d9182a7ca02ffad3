package R0;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;

/**
 * ZXing's MultiFormatReader under its short name: b decodes a bitmap in any supported format.
 */
public final class i_2 {
    public n_2 b(BinaryBitmap image) throws NotFoundException {
        return new n_2(new MultiFormatReader().decode(image));
    }
}
