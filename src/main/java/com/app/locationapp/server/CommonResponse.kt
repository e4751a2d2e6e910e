package com.app.locationapp.server

/** The server's answer to a call that returns no data. */
class CommonResponse(val success: Boolean?, val message: String?)
