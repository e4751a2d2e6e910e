package com.weldaza.app.server

/** One contact link of a user: its type and its text (a number, an address or a URL). */
class PrivacyBean(val dataType: String?, val txtTitle: String?)
