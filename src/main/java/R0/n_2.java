package R0;

import com.google.zxing.Result;

/**
 * A ZXing decode result; a is its text.
 */
public final class n_2 {
    public final String a;

    public n_2(Result result) {
        this.a = result.getText();
    }
}
