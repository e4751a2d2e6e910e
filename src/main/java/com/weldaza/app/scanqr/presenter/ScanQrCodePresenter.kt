/*
 * Shows progress if a view is attached, then posts the code and tag to scan_qr_code through the
 * base request. The description text is both values joined by a space, and the answer goes to
 * onScanSuccessful or onScanFailed.
 */
package com.weldaza.app.scanqr.presenter

import com.weldaza.app.app.BasePresenter
import com.weldaza.app.scanqr.contract.ScanQrCodeContract

class ScanQrCodePresenter : BasePresenter<ScanQrCodeContract.View>(), ScanQrCodeContract.Presenter {

    override fun scanQrCode(qrCode: String, tag: String) {
        view?.showProgress()
        request(api.scanQrCode(qrCode, tag), "$qrCode $tag", "scan_qr_code",
            ScanQrCodeContract.View::onScanSuccessful, ScanQrCodeContract.View::onScanFailed)
    }
}
