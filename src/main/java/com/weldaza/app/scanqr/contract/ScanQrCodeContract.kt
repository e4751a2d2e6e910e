/*
 * The scan screen's contract: the presenter sends a decoded code and tag, and the view receives
 * the server's common response or a string resource id on failure.
 */
package com.weldaza.app.scanqr.contract

import com.app.locationapp.server.CommonResponse
import com.grewon.chance4chance.app.BaseContract

interface ScanQrCodeContract {

    interface View : BaseContract.View {
        fun onScanSuccessful(response: CommonResponse)
        fun onScanFailed(error: Int)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun scanQrCode(qrCode: String, tag: String)
    }
}
