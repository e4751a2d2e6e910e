/*
 * Tests the QR scan flow from Home. ScanQrCodeActivity asks the camera for a picture, reads a code
 * from it and finishes with a result code, which is handed on to MainActivity. The picture is
 * generated with ZXing, so the text inside the code is known exactly.
 */
package com.weldaza.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.weldaza.app.scanqr.ScanQrCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A picture of the QR code of the text, as the camera app would take it; no text, no code. */
private fun picture(text: String?): Bitmap {
    // No text gives no matrix, and then every pixel below is white.
    val matrix = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 200, 200) }
    // Index it maps to column it % 200 and row it / 200; for example, 401 is column 1, row 2.
    val pixels = IntArray(200 * 200) { if (matrix?.get(it % 200, it / 200) == true) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888)
}

@RunWith(RobolectricTestRunner::class)
class ScanTest {

    /** From Home's "touch to scan", takes the picture and returns the scan's result code. */
    private fun scan(main: com.weldaza.app.main.MainActivity, text: String?): Int {
        // Granting in advance lets the scan screen start the camera without a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        current(main).requireView().findViewById<View>(R.id.txt_touch_to_scan).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        val scan = Robolectric.buildActivity(ScanQrCodeActivity::class.java, request.intent).setup().get()
        val camera = shadowOf(scan).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The bitmap is put in the data extra, where a camera app returns its thumbnail.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", picture(text)))
        waitFor { scan.isFinishing }
        // Forwards the scan's own result code, so MainActivity sees success or failure just as the
        // scan reported it.
        shadowOf(main).receiveResult(request.intent, shadowOf(scan).resultCode, null)
        idle()
        return shadowOf(scan).resultCode
    }

    @Test
    fun scannedProfileCodeAddsTheCardAndShowsTheWallet() {
        val main = startAs("frank")
        assertEquals(Activity.RESULT_OK, scan(main, "https://link.example/erin"))
        val wallet = current(main).requireView()
        // The scanned card joins the account's existing card, giving two rows with the new card
        // first.
        waitFor { rows(wallet) == 2 }
        assertEquals("Erin Fox", row(wallet, 0).findViewById<TextView>(R.id.txt_name).text.toString())
    }

    @Test
    fun pictureWithoutACodeShowsAMessage() {
        val main = startAs("frank")
        assertNotEquals(Activity.RESULT_OK, scan(main, null))
        assertEquals(main.getString(R.string.no_qr_code_found), toast())
    }

    @Test
    fun unknownCodeShowsTheServersMessage() {
        val main = startAs("frank")
        assertNotEquals(Activity.RESULT_OK, scan(main, "https://link.example/nobody"))
        assertEquals("Unknown QR code", toast())
    }
}
