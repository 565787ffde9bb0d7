/*
 * Hands ProviderManager its context at startup, before any screen requests a provider.
 */
package com.mm.android.phone.kotlin

import android.app.Application

import com.mm.android.provider.ProviderManager

class UniApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ProviderManager.init(this)
    }
}
