// Stand-in for Firebase Cloud Messaging's service base class: the app's service gets each push
// message in onMessageReceived. Here nothing pushes; a test delivers the message to the service.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
