/*
 * Turns a QR bitmap into a shareable image when clicked. The bitmap is written as a PNG to a fixed
 * cache file and exposed as a content URI through the app's FileProvider authority. Action 0 puts
 * that URI on the clipboard, and any other action opens a share chooser. Both branches overwrite
 * the same file, and any exception is caught and shown as a toast. The activity reference is used
 * for the cache, the clipboard, toasts and launching; contextActivity is used only to build the
 * URI.
 */
package com.selvino.fp_vpn_pro

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.Toast

class QrImageActionListener(val activity: MainActivity, val contextActivity: MainActivity, val qrBitmap: Bitmap, val action: Int) : View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        if (action == 0) { 
            // COPIER L'IMAGE DU QR CODE
            try {
                val cachePath = java.io.File(activity.cacheDir, "shared_qr.png")
                // The use block closes the stream even if compress throws; the quality value is
                // ignored for lossless PNG.
                java.io.FileOutputStream(cachePath).use { stream ->
                    qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }
                
                // This throws IllegalArgumentException if the cache path is not covered by the
                // provider's configuration; the catch below reports it.
                val imageUri = androidx.core.content.FileProvider.getUriForFile(contextActivity, "com.selvino.fp_vpn_pro.fileprovider", cachePath)
                
                // Copie l'image dans le presse-papiers système
                val clipboard = activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                // The content resolver lets ClipData look up the URI's MIME type.
                val clip = android.content.ClipData.newUri(activity.contentResolver, "QR Code Image", imageUri)
                clipboard.setPrimaryClip(clip)
                
                activity.showToast(Toast.LENGTH_SHORT, "Code QR copié dans le presse-papiers !")
            } catch (e: Exception) {
                e.printStackTrace()
                activity.showToast(Toast.LENGTH_SHORT, "Impossible de copier le code QR en tant qu'image.")
            }
        } else { 
            // PARTAGER L'IMAGE DU QR CODE
            try {
                val cachePath = java.io.File(activity.cacheDir, "shared_qr.png")
                java.io.FileOutputStream(cachePath).use { stream ->
                    qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }
                
                val imageUri = androidx.core.content.FileProvider.getUriForFile(contextActivity, "com.selvino.fp_vpn_pro.fileprovider", cachePath)
                val shareIntent = Intent(android.content.Intent.ACTION_SEND).apply {
                    type = "image/png"
                    putExtra(Intent.EXTRA_STREAM, imageUri)
                    // Without this flag the receiving app could not read the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                activity.startActivity(Intent.createChooser(shareIntent, "Partager le Code QR"))
            } catch (e: Exception) {
                e.printStackTrace()
                activity.showToast(Toast.LENGTH_SHORT, "Erreur lors du partage.")
            }
        }
    }
}
