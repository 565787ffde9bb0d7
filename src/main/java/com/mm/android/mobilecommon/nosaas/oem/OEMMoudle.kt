/*
 * Process-wide singleton: instance() always returns the one eager object, so changes last until
 * reset.
 */
package com.mm.android.mobilecommon.nosaas.oem

/**
 * The app's OEM settings; a test build can change them.
 */
class OEMMoudle private constructor() {
    var isCustomVersion = false
    var tokenSvrAddr = "app.token.example"

    companion object {
        private val instance = OEMMoudle()

        fun instance() = instance
    }
}
