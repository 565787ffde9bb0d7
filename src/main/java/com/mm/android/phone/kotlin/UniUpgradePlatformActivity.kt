/*
 * Reads its address from the shared dss_config store through PlatformProvider and reports back
 * only through the activity result; back leaves RESULT_CANCELED.
 */
package com.mm.android.phone.kotlin

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.mm.android.CPPLUS.R
import com.mm.android.mobilecommon.base.BaseActivity
import com.mm.android.provider.ProviderManager

import org.jetbrains.anko.onClick

/**
 * Shows the upgrade address; upgrading blocks the upgrade from then on and returns RESULT_OK.
 */
class UniUpgradePlatformActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.upgrade_platform)
        initTitle(R.string.platform_upgrade)
        findViewById<TextView>(R.id.upgrade_address).text =
            ProviderManager.getPlatformProvider().getUpgradeAddress()
        findViewById<Button>(R.id.upgrade_button).onClick {
            // The flag is written before setResult and finish, and apply updates memory at once,
            // so a caller rechecking on RESULT_OK already reads it as blocked.
            ProviderManager.getDMSSLocalDataProvider().setPlatformUpgradeBlocked(true)
            setResult(RESULT_OK)
            finish()
        }
    }
}
