package t1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * zxing-android-embedded's CaptureManager under its short member names: a is the scanning
 * activity, c reads the launching intent, d and f pause and resume, e passes on a permission
 * result.
 */
public final class h_2 extends CaptureManager {
    public final Activity a;

    public h_2(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
        this.a = activity;
    }

    public void c(Intent intent, Bundle savedInstanceState) {
        initializeFromIntent(intent, savedInstanceState);
    }

    public void d() {
        onPause();
    }

    public void e(int[] grantResults, int requestCode) {
        onRequestPermissionsResult(requestCode, new String[0], grantResults);
    }

    public void f() {
        onResume();
    }
}
