package com.selvino.fp_vpn_pro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.InputStream;

/**
 * Scanner screen built on a DecoratedBarcodeView. capture runs the camera through the activity
 * lifecycle, and a gallery button lets a saved image be decoded instead of a live frame.
 */
public final class CustomScannerActivity extends Activity {
   /** Read by tasks that run for this screen; always 0. */
   public static final int ZERO_VALUE = 0;
   public t1.h_2 capture;
   public DecoratedBarcodeView barcodeScannerView;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_custom_scanner);

      View findViewById = findViewById(R.id.zxing_barcode_scanner);
      E1.e.d(findViewById, "findViewById(...)");
      this.barcodeScannerView = (DecoratedBarcodeView) findViewById;
      DecoratedBarcodeView scannerView = this.barcodeScannerView;
      // barcodeScannerView and capture are only set in onCreate. Every later callback throws if
      // either is still null, so none of them may run before onCreate has finished.
      if (scannerView == null) {
         E1.e.h("barcodeScannerView");
         throw null;
      }

      this.capture = new t1.h_2(this, scannerView);
      // capture reads the launching intent and any saved state here. It must exist before its view
      // and listener are wired to the decode callback below.
      this.capture.c(this.getIntent(), savedInstanceState);
      t1.h_2 controller = this.capture;
      if (controller == null) {
         E1.e.h("capture");
         throw null;
      }

      // A single decode: the first code found ends the scan.
      controller.decode();
      ((ImageButton) findViewById(R.id.btn_scan_from_gallery)).setOnClickListener(new GalleryOrToggleClickListener(3, this));
   }

   @Override
   public final void onResume() {
      super.onResume();
      t1.h_2 controller = this.capture;
      if (controller == null) {
         E1.e.h("capture");
         throw null;
      }

      controller.f();
   }

   @Override
   public final void onPause() {
      super.onPause();
      t1.h_2 controller = this.capture;
      if (controller == null) {
         E1.e.h("capture");
         throw null;
      }

      controller.d();
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      t1.h_2 controller = this.capture;
      if (controller == null) {
         E1.e.h("capture");
         throw null;
      }

      // Once the activity is gone, all pending callbacks and messages of the capture are dropped so
      // none of them runs afterwards.
      controller.onDestroy();
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      E1.e.e(outState, "outState");
      super.onSaveInstanceState(outState);
      t1.h_2 controller = this.capture;
      if (controller == null) {
         E1.e.h("capture");
         throw null;
      }

      // The orientation lock is stored so a recreated activity gets it back through
      // savedInstanceState, which onCreate passes to capture.
      controller.onSaveInstanceState(outState);
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      E1.e.e(permissions, "permissions");
      E1.e.e(grantResults, "grantResults");
      t1.h_2 controller = this.capture;
      if (controller == null) {
         E1.e.h("capture");
         throw null;
      }

      controller.e(grantResults, requestCode);
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A picked image is decoded here to look for a QR code
      if (requestCode == 111 && resultCode == -1 && data != null) {
         // -1 is Activity.RESULT_OK. Any other request, a cancelled pick, or a result without a
         // URI ends here with no message.
         Uri imageUri = data.getData();
         if (imageUri != null) {
            try {
               Bitmap bitmap;
               // If the image cannot be opened, the exception goes to the outer catch and shows
               // the "no valid QR" message. A null stream instead leaves bitmap null and shows the
               // load-failure message.
               InputStream stream = this.getContentResolver().openInputStream(imageUri);
               if (stream == null) {
                  bitmap = null;
               } else {
                  try {
                     bitmap = BitmapFactory.decodeStream(stream);
                  } catch (Throwable error) {
                     // When decoding throws, the stream goes to T1.l_2.m together with the error
                     // before the error is rethrown. On success the stream is closed just below.
                     try {
                        throw error;
                     } finally {
                        app.config.AppUtils.closeWithSuppressed(stream, error);
                     }
                  }

                  stream.close();
               }

               if (bitmap != null) {
                  int width = bitmap.getWidth();
                  int height = bitmap.getHeight();
                  // One int per pixel. For example, a 1000 x 1000 image needs 1,000,000 ints,
                  // about 4 MB.
                  int[] pixels = new int[width * height];
                  bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                  RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                  BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                  // A decode that finds no code throws into the catch below. On success, only the
                  // decoded text is returned under "SCAN_RESULT" with RESULT_OK, and the screen
                  // closes.
                  R0.n_2 result = new R0.i_2().b(binaryBitmap);
                  Intent resultData = new Intent();
                  resultData.putExtra("SCAN_RESULT", result.a);
                  this.setResult(-1, resultData);
                  this.finish();
                  return;
               }

               // A null bitmap means the file could not be read as an image. This is reported
               // separately from an image that has no QR code.
               if (!K1.e.o0("Impossible de charger l'image.")) {
                  this.runOnUiThread(new ServiceTaskRunner(this, 0, "Impossible de charger l'image."));
               }
            } catch (Exception e) {
               if (!K1.e.o0("Aucun code QR valide détecté sur cette image.")) {
                  this.runOnUiThread(new ServiceTaskRunner(this, 0, "Aucun code QR valide détecté sur cette image."));
               }
            }
         }
      }
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      DecoratedBarcodeView scannerView = this.barcodeScannerView;
      if (scannerView == null) {
         E1.e.h("barcodeScannerView");
         throw null;
      }

      // The scanner view handles the key first. The activity's default handling runs only if the
      // view does not consume it.
      return scannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
   }
}
