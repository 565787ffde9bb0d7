/*
 * Holds a mutable server host, exposed to Java as a static field.
 */
package com.mm.android.mobilecommon.login

object LoginModule {
    /**
     * The overseas P2P server; a test build points it elsewhere.
     */
    @JvmField
    var P2P_SERVER_OVERSEAS = "www.p2p.example"
}
