/*
 * Runs a live barcode scanner and also lets a gallery image be searched for a code, returning the
 * decoded text to the caller either way. onCreate binds a ScanSession to the DecoratedBarcodeView
 * from the layout. Each later lifecycle, state and permission callback is forwarded to that
 * session, so capture must be set in onCreate before any of them runs. A picked image comes back
 * through onActivityResult under request code 111. A successful decode returns RESULT_OK with the
 * text in "SCAN_RESULT" and finishes the activity, while any failure posts a message through
 * ServiceTaskRunner and leaves the scanner open.
 */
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
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import capture.ScanSession;

import java.io.InputStream;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CustomScannerActivity extends Activity {
   /**
    * Set once in onCreate. Every forwarding callback reads it and throws an uninitialized-property
    * exception if it is still null.
    */
   public ScanSession capture;
   /**
    * onKeyDown offers each key to this view before the default Activity handling sees it.
    */
   public DecoratedBarcodeView barcodeScannerView;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_custom_scanner);

      View barcodeView = findViewById(R.id.zxing_barcode_scanner);
      Intrinsics.checkNotNullExpressionValue(barcodeView, "findViewById(...)");
      this.barcodeScannerView = (DecoratedBarcodeView) barcodeView;
      DecoratedBarcodeView scannerView = this.barcodeScannerView;
      if (scannerView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("barcodeScannerView");
         throw null;
      }

      this.capture = new ScanSession(this, scannerView);
      this.capture.initializeFromIntent(this.getIntent(), savedInstanceState);
      ScanSession controller = this.capture;
      if (controller == null) {
         Intrinsics.throwUninitializedPropertyAccessException("capture");
         throw null;
      }

      // A single decode: the first code found ends the scan.
      controller.decode();
      ((ImageButton) findViewById(R.id.btn_scan_from_gallery)).setOnClickListener(new GalleryOrToggleClickListener(3, this));
   }

   @Override
   public final void onResume() {
      super.onResume();
      ScanSession controller = this.capture;
      if (controller == null) {
         Intrinsics.throwUninitializedPropertyAccessException("capture");
         throw null;
      }

      controller.onResume();
   }

   @Override
   public final void onPause() {
      super.onPause();
      ScanSession controller = this.capture;
      if (controller == null) {
         Intrinsics.throwUninitializedPropertyAccessException("capture");
         throw null;
      }

      controller.onPause();
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      ScanSession controller = this.capture;
      if (controller == null) {
         Intrinsics.throwUninitializedPropertyAccessException("capture");
         throw null;
      }

      // Once the activity is gone, all pending callbacks and messages of the capture are dropped so
      // none of them runs afterwards.
      controller.onDestroy();
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      Intrinsics.checkNotNullParameter(outState, "outState");
      super.onSaveInstanceState(outState);
      ScanSession controller = this.capture;
      if (controller == null) {
         Intrinsics.throwUninitializedPropertyAccessException("capture");
         throw null;
      }

      // The bundle written here is what Android hands back to onCreate as savedInstanceState,
      // which then goes to initializeFromIntent when the activity is recreated.
      controller.onSaveInstanceState(outState);
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      Intrinsics.checkNotNullParameter(permissions, "permissions");
      Intrinsics.checkNotNullParameter(grantResults, "grantResults");
      ScanSession controller = this.capture;
      if (controller == null) {
         Intrinsics.throwUninitializedPropertyAccessException("capture");
         throw null;
      }

      controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A picked image is decoded here to look for a QR code
      if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
         // Any other request, a cancelled pick, or a result without a URI ends here with no
         // message.
         Uri imageUri = data.getData();
         if (imageUri != null) {
            try {
               Bitmap bitmap;
               // openInputStream can return null. The bitmap then stays null, and the flow falls
               // through to the "cannot load image" message.
               InputStream stream = this.getContentResolver().openInputStream(imageUri);
               if (stream == null) {
                  bitmap = null;
               } else {
                  try {
                     bitmap = BitmapFactory.decodeStream(stream);
                  } catch (Throwable error) {
                     // When decoding throws, the stream goes to closeWithSuppressed together with the error
                     // before the error is rethrown. On success the stream is closed just below.
                     try {
                        throw error;
                     } finally {
                        app.config.AppUtils.closeWithSuppressed(stream, error);
                     }
                  }

                  stream.close();
               }

               // null when the stream was null or BitmapFactory could not decode the data as an
               // image.
               if (bitmap != null) {
                  int width = bitmap.getWidth();
                  int height = bitmap.getHeight();
                  // One ARGB int per pixel. For example, a 1000 x 800 image needs 800000 entries.
                  int[] pixels = new int[width * height];
                  // The stride equals the width, so rows are packed back to back with no gaps.
                  bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                  RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                  // HybridBinarizer turns the luminance values into the black and white bits the
                  // reader scans.
                  BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                  // MultiFormatReader tries its supported formats and throws when it finds none.
                  // The catch below turns that into the "no valid QR code" message.
                  Result result = new MultiFormatReader().decode(binaryBitmap);
                  Intent resultData = new Intent();
                  // The caller reads the decoded text from the "SCAN_RESULT" extra.
                  resultData.putExtra("SCAN_RESULT", result.getText());
                  this.setResult(RESULT_OK, resultData);
                  this.finish();
                  return;
               }

               // The message runs on the UI thread through ServiceTaskRunner, and the activity is
               // not finished.
               if (!StringsKt.isBlank("Impossible de charger l'image.")) {
                  this.runOnUiThread(new ServiceTaskRunner(this, 0, "Impossible de charger l'image."));
               }
            } catch (Exception e) {
               // Any exception from opening, reading or decoding the image lands here, including
               // the case where the image holds no code.
               if (!StringsKt.isBlank("Aucun code QR valide détecté sur cette image.")) {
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
         Intrinsics.throwUninitializedPropertyAccessException("barcodeScannerView");
         throw null;
      }

      // The default Activity key handling runs only when the scanner view does not consume the
      // key.
      return scannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
   }
}
