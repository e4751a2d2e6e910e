/*
 * Takes one photo with the camera app and reads a QR code from the small bitmap returned in the
 * "data" extra. It then sends the decoded text, with the caller's tag, through the presenter.
 * Every path ends in finish: a cancelled or empty capture, a picture with no code, a server
 * answer, or a failure. Only a server answer with success true sets RESULT_OK. The presenter is
 * attached in onCreate and detached in onDestroy.
 */
package com.weldaza.app.scanqr

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import com.app.locationapp.server.CommonResponse
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.weldaza.app.R
import com.weldaza.app.app.BaseActivity
import com.weldaza.app.app.EverIdApp
import com.weldaza.app.scanqr.contract.ScanQrCodeContract
import javax.inject.Inject
import retrofit2.Retrofit

/**
 * Takes a picture with the camera app, reads the QR code in it and sends it with the "tag" extra
 * to the server; answers RESULT_OK when the server added the card to the wallet.
 */
class ScanQrCodeActivity : BaseActivity(), ScanQrCodeContract.View {

    @Inject
    lateinit var scanQrCodePresenter: ScanQrCodeContract.Presenter

    @Inject
    lateinit var retrofit: Retrofit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EverIdApp.appInstance.appComponent.inject(this)
        scanQrCodePresenter.attachView(this)
        scanQrCodePresenter.attachApiInterface(retrofit)
        // Only on first creation, so an activity recreated after a configuration change does not
        // launch the camera a second time.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cast with as? gives null when the extra is missing or not a bitmap.
        val picture = data?.extras?.get("data") as? Bitmap
        // Each exit here finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (requestCode != 1 || resultCode != RESULT_OK || picture == null) {
            finish()
            return
        }
        val code = decode(picture)
        if (code == null) {
            EverIdApp.appInstance.showToast(getString(R.string.no_qr_code_found))
            finish()
        } else {
            // A missing tag is sent as an empty string. The activity stays open until the
            // presenter answers.
            scanQrCodePresenter.scanQrCode(code, intent.getStringExtra("tag").orEmpty())
        }
    }

    private fun decode(picture: Bitmap): String? {
        // One ARGB int per pixel, row by row, with a stride of the width; for example, a 160 by
        // 120 bitmap gives 19200 ints.
        val pixels = IntArray(picture.width * picture.height)
        picture.getPixels(pixels, 0, picture.width, 0, 0, picture.width, picture.height)
        // ZXing turns the colours into luminance, HybridBinarizer thresholds them locally, and
        // QRCodeReader looks for one code.
        val source = RGBLuminanceSource(picture.width, picture.height, pixels)
        return try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        }
    }

    override fun onScanSuccessful(response: CommonResponse) {
        EverIdApp.appInstance.showToast(response.message)
        // The message is shown in every case; a false or null success leaves the result cancelled.
        if (response.success == true) {
            setResult(RESULT_OK)
        }
        finish()
    }

    override fun onScanFailed(error: Int) {
        EverIdApp.appInstance.showToast(getString(error))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        scanQrCodePresenter.detachView()
    }
}
