/*
 * Central access point for settings-backed providers: init stores the application context once,
 * and each getter then builds a fresh small provider over the dss_config preferences or that
 * context. Providers keep no state of their own, so every read goes to the store and sees writes
 * made through any other instance. Calling a getter before init throws
 * UninitializedPropertyAccessException from the lateinit context. PolicyProvider instead turns a
 * policy choice into a WebViewActivity launch.
 */
package com.mm.android.provider

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo

import com.mm.android.CPPLUS.R
import com.mm.android.base.views.WebViewActivity

import org.jetbrains.anko.startActivity

/**
 * Hands out the app's providers; their stored settings live in "dss_config".
 */
object ProviderManager {
    private lateinit var context: Context

    fun init(context: Context) {
        // applicationContext lives as long as the process, so keeping it here holds no Activity
        // alive.
        this.context = context.applicationContext
    }

    private fun config() = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE)

    fun getAppProvider() = AppProvider(config())

    fun getDMSSMainProvider() = DMSSMainProvider(context)

    fun getDMSSLocalDataProvider() = DMSSLocalDataProvider(config())

    fun getPlatformProvider() = PlatformProvider(config())

    fun getDebugModeProvider() = DebugModeProvider(config())

    fun getPolicyProvider() = PolicyProvider()
}

class AppProvider(private val config: SharedPreferences) {
    fun getPlatformType() = config.getInt("platformType", 0)
}

class DMSSMainProvider(private val context: Context) {
    /**
     * Infix and binds tighter than !=, so this is (flags and FLAG_DEBUGGABLE) != 0: flags 0x2 give
     * true, 0x0 give false.
     */
    fun isDebugVersion() = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}

class DMSSLocalDataProvider(private val config: SharedPreferences) {
    fun isLocalMode() = config.getBoolean("localMode", false)

    fun isLocalPrivacyPolicy() = config.getBoolean("localPrivacyPolicy", false)

    fun isPlatformUpgradeEnabled() = config.getBoolean("platformUpgradeEnabled", false)

    fun isPlatformUpgradeBlocked() = config.getBoolean("platformUpgradeBlocked", false)

    /**
     * apply updates the in-memory values at once and writes to disk later, so readers in this
     * process see the new flag immediately.
     */
    fun setPlatformUpgradeBlocked(blocked: Boolean) =
        config.edit().putBoolean("platformUpgradeBlocked", blocked).apply()
}

class PlatformProvider(private val config: SharedPreferences) {
    /**
     * Both return null when the key was never stored.
     */
    fun getUpgradeAddress() = config.getString("upgradeAddress", null)

    fun getUpgradeToken() = config.getString("upgradeToken", null)
}

class DebugModeProvider(private val config: SharedPreferences) {
    fun isDebugMode() = config.getBoolean("debugMode", false)

    fun setDebugMode(debugMode: Boolean) = config.edit().putBoolean("debugMode", debugMode).apply()
}

/**
 * Opens the policy pages bundled under declare/.
 */
class PolicyProvider {
    fun goPrivacyPolicy(activity: Activity) =
        open(activity, "privacy_policy.html", R.string.user_register_privacy_policy)

    fun goUserPolicy(activity: Activity) =
        open(activity, "user_policy.html", R.string.user_register_service_policy)

    fun goCCPAPrivacyNotice(activity: Activity) =
        open(activity, "ccpa_privacy_notice.html", R.string.ccpa_privacy_notice)

    /**
     * The extra keys must match what WebViewActivity reads; goUserPolicy, for example, opens the
     * asset declare/user_policy.html titled user_register_service_policy.
     */
    private fun open(activity: Activity, page: String, titleId: Int) =
        activity.startActivity<WebViewActivity>(
            "URL" to "file:///android_asset/declare/$page",
            "title_center" to titleId
        )
}
