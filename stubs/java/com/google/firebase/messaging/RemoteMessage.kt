// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message and its data.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
