/*
 * Builds an About screen with a title bar, version and build-date labels, and rows that open
 * bundled HTML pages in WebViewActivity or hand off to the policy provider. Most row visibility is
 * decided once in initViews, based on locale, stored country code, OEM settings and provider
 * flags. Five taps on the logo while the debug panel is hidden extend the version and build labels
 * and reveal that panel. The panel's switch flips the provider's debug mode. The platform-upgrade
 * row starts UniUpgradePlatformActivity with request code 10001, and onActivityResult re-checks
 * the same conditions to show or hide that row.
 */
package com.mm.android.phone.kotlin

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.mm.android.CPPLUS.R
import com.mm.android.base.utils.SharedPreferUtility
import com.mm.android.base.views.WebViewActivity
import com.mm.android.mobilecommon.base.BaseActivity
import com.mm.android.mobilecommon.login.LoginModule
import com.mm.android.mobilecommon.nosaas.oem.OEMMoudle
import com.mm.android.mobilecommon.utils.UIUtils
import com.mm.android.provider.ProviderManager

import java.util.HashMap
import java.util.Locale

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class UniAboutActivity : BaseActivity() {
    /**
     * Counts logo taps toward the five needed to reveal the debug panel. It resets to zero on
     * reveal, and whenever a tap lands while the panel is already shown.
     */
    private var tapCount = 0
    /**
     * Country value read from SharedPreferUtility in initViews; it only decides which label the
     * agreement row shows.
     */
    private var countryCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about)
        // initViews must run after setContentView, because every findViewById in it expects views
        // from the about layout.
        initViews()
    }

    private fun initViews() {
        // Both rows start hidden here. The click handlers attached to them later in initViews do
        // not change their visibility.
        findViewById<RelativeLayout>(R.id.privacy_policy).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.registration_agreement).visibility = View.GONE
        findViewById<TextView>(R.id.title_center).text =
            getString(R.string.help_title_about)

        findViewById<ImageView>(R.id.title_left_image).apply {
            onClick {
                finish()
            }
            setBackgroundResource(R.drawable.title_btn_back)
        }

        findViewById<RelativeLayout>(R.id.declare).onClick {
            // Only a default locale whose language code is "zh" gets the Chinese page, in any
            // region. Every other language falls back to the English page.
            val declareUrl = if (Locale.getDefault().language == "zh")
                "file:///android_asset/help/html-zh/help_declare.html"
            else "file:///android_asset/help/html-en/help_declare.html"

            // Anko's startActivity turns each pair into an Intent extra: the page under "URL" and
            // the title as an Int string-resource id under "title_center".
            startActivity<WebViewActivity>(
                "URL" to declareUrl,
                "title_center" to R.string.help_declare
            )

            // Called right after starting the activity so this slide pair replaces the default
            // transition; every navigation in this class uses the same pair.
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
        }

        findViewById<RelativeLayout>(R.id.user_experience).apply {
            onClick {
                startActivity<UniUserExperienceActivity>()
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
            }
            // The row is hidden when the OEM module reports a custom version, and shown otherwise.
            visibility = if (OEMMoudle.instance().isCustomVersion) View.GONE else View.VISIBLE
        }

        findViewById<RelativeLayout>(R.id.user_protect_guide).apply {
            onClick {
                val userProtectGuideUrl = if (Locale.getDefault().language == "zh")
                    "file:///android_asset/declare/Data_Protection_Guideline_CN.html"
                else "file:///android_asset/declare/Data_Protection_Guideline.html"

                startActivity<WebViewActivity>(
                    "URL" to userProtectGuideUrl,
                    "title_center" to R.string.user_protect_guide
                )

                overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
            }
        }

        val packageInfo = packageManager.getPackageInfo(packageName, 0)

        findViewById<TextView>(R.id.version).apply {
            val codeStr = getString(R.string.help_version_code)
            val sharedPreferences: SharedPreferences =
                this@UniAboutActivity.getSharedPreferences(
                    "dss_config",
                    Context.MODE_PRIVATE
                )
            // The "openLog" flag in the private "dss_config" preferences defaults to false. When
            // true, a "V" is inserted before the version, so versionName "1.2" shows as the label
            // plus "V1.2" instead of the label plus "1.2".
            val needOpenLog = sharedPreferences.getBoolean("openLog", false)
            text = if (needOpenLog) {
                codeStr + "V" + packageInfo.versionName
            } else {
                codeStr + packageInfo.versionName
            }
        }

        findViewById<ImageView>(R.id.log_enter).apply {
            // The subject is a fixed string literal, so the branch matching it picks the logo. The
            // other branches and else come into play only if the subject changes.
            val resID = when ("DMSS") {
                "DMSS" -> R.drawable.about_icon_base_plus
                "Lite" -> R.drawable.about_icon_base_lite
                "Plus" -> R.drawable.about_icon_base_plus
                "Pad" -> R.drawable.about_icon_hd
                "EasyViewerLite" -> R.drawable.about_icon_oversea_lite
                "EasyViewerPlus" -> R.drawable.about_icon_oversea_plus
                else -> R.drawable.about_icon_base_plus
            }
            onClick {
                // isShown is true only when the panel and all its ancestors are visible. Tapping
                // while it is open resets the count instead of adding to it.
                if (this@UniAboutActivity.findViewById<LinearLayout>(R.id.debug_container).isShown) {
                    tapCount = 0
                } else {
                    tapCount++
                    if (tapCount >= 5) {
                        tapCount = 0
                        this@UniAboutActivity.findViewById<TextView>(R.id.version).apply {
                            // Reads the package info again locally, shadowing the outer
                            // packageInfo from initViews.
                            val packageInfo = packageManager.getPackageInfo(packageName, 0)
                            var platformVersionName = "DCloud"
                            // A platform type of 100 swaps the suffix appended to the version
                            // text; any other value keeps the default suffix.
                            if (ProviderManager.getAppProvider().getPlatformType() == 100) {
                                platformVersionName = "lechange"
                            }
                            val codeStr = getString(R.string.help_version_code)
                            val sharedPreferences: SharedPreferences =
                                this@UniAboutActivity.getSharedPreferences(
                                    "dss_config",
                                    Context.MODE_PRIVATE
                                )
                            val needOpenLog = sharedPreferences.getBoolean("openLog", false)
                            // Same "openLog" rule as the initial label, with the platform suffix
                            // appended directly and no separator in between.
                            text = if (needOpenLog) {
                                codeStr + "V" + packageInfo.versionName + platformVersionName
                            } else {
                                codeStr + packageInfo.versionName + platformVersionName
                            }
                        }
                        this@UniAboutActivity.findViewById<TextView>(R.id.build_date).apply {
                            // Only debug builds rewrite the build date. Each marker starts with a
                            // space, so when both testing hosts match, the suffix becomes " P2P
                            // Test LC Test".
                            if (ProviderManager.getDMSSMainProvider().isDebugVersion()) {
                                var dataStr = ""
                                if (LoginModule.P2P_SERVER_OVERSEAS == "www-testing.p2p.example") {
                                    dataStr = "$dataStr P2P Test"
                                }
                                if ("app-testing.token.example" == OEMMoudle.instance().tokenSvrAddr) {
                                    dataStr = "$dataStr LC Test"
                                }
                                text = getString(R.string.about_build_date) + " 2021.05.10" + dataStr
                            }
                        }
                        // Revealing the panel here does not change the provider's debug mode; only
                        // the switch in initDebugModeView does that.
                        this@UniAboutActivity.findViewById<LinearLayout>(R.id.debug_container).visibility = View.VISIBLE
                    }
                }
            }
            setBackgroundResource(resID)
        }
        findViewById<RelativeLayout>(R.id.new_fun_introduction).visibility = View.GONE
        // If debug mode is already on, initDebugModeView shows the panel at once, so the five-tap
        // sequence only matters when the mode is off.
        initDebugModeView()
        // Sets the plain build date without test markers; the logo handler may later replace this
        // text.
        findViewById<TextView>(R.id.build_date).text =
            getString(R.string.about_build_date) + " 2021.05.10"
        findViewById<RelativeLayout>(R.id.privacy_policy).apply {
            onClick {
                // Either local mode or the local privacy-policy flag opens the bundled page.
                // Otherwise the policy provider handles navigation.
                if (ProviderManager.getDMSSLocalDataProvider().isLocalMode()
                    || ProviderManager.getDMSSLocalDataProvider().isLocalPrivacyPolicy()) {
                    val userPrivacyPolicyUrl = if (Locale.getDefault().language == "zh")
                        "file:///android_asset/declare_easyview/DMSS_Privacy_Policy_CN.html"
                        else "file:///android_asset/declare_easyview/DMSS_Privacy_Policy.html"

                    startActivity<WebViewActivity>(
                        "URL" to userPrivacyPolicyUrl,
                        "title_center" to R.string.user_register_privacy_policy
                    )

                    overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
                } else {
                    ProviderManager.getPolicyProvider().goPrivacyPolicy(this@UniAboutActivity)
                }
            }
        }
        findViewById<RelativeLayout>(R.id.registration_agreement).onClick {
            ProviderManager.getPolicyProvider().goUserPolicy(this@UniAboutActivity)
        }
        findViewById<RelativeLayout>(R.id.ccpa_privacy_notice).onClick {
            ProviderManager.getPolicyProvider().goCCPAPrivacyNotice(this@UniAboutActivity)
        }
        findViewById<RelativeLayout>(R.id.rl_open_source_info).onClick {
            openOpenSourceInfo(this@UniAboutActivity)
        }
        countryCode = SharedPreferUtility.getIsFirstSelectCountry(this)
        // "CA" and "US" label the agreement row as terms and conditions. Any other code, including
        // an empty one, gets the service policy label.
        if ("CA" == countryCode || "US" == countryCode) {
            findViewById<TextView>(R.id.registration_agreement_text).setText(R.string.terms_Conditions)
        } else {
            findViewById<TextView>(R.id.registration_agreement_text).setText(R.string.user_register_service_policy)
        }
        if ("Lite" == "DMSS" || "EasyViewerLite" == "DMSS" || ProviderManager.getDMSSLocalDataProvider()
                .isLocalMode()) {
            findViewById<RelativeLayout>(R.id.registration_agreement).visibility = View.GONE
            // Looks up the separator through getCachedView; the safe call skips hiding it when no
            // view is found.
            getCachedView(R.id.registration_agreement_line)?.visibility = View.GONE
        }
        // The upgrade row is shown only when all of these hold: upgrade is enabled, platform type
        // is 100, the address and token are both non-empty, and upgrade is not blocked. Otherwise
        // the row keeps its layout visibility.
        if (ProviderManager.getDMSSLocalDataProvider().isPlatformUpgradeEnabled()
            && ProviderManager.getAppProvider().getPlatformType() == 100) {
            if (!TextUtils.isEmpty(ProviderManager.getPlatformProvider().getUpgradeAddress())
                && !TextUtils.isEmpty(ProviderManager.getPlatformProvider().getUpgradeToken())
                && !ProviderManager.getDMSSLocalDataProvider().isPlatformUpgradeBlocked()) {
                findViewById<RelativeLayout>(R.id.rl_platform_upgrade_info).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_platform_upgrade_info).onClick {
                    // Request code 10001 must match the check in onActivityResult, which
                    // re-evaluates this row when the activity returns.
                    startActivityForResult(
                        Intent(
                            this@UniAboutActivity,
                            UniUpgradePlatformActivity::class.java
                        ), 10001
                    )
                    overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
                }
            }
        }
    }

    fun initDebugModeView() {
        // On entry, both the panel's visibility and the switch image follow the provider's current
        // mode.
        val isShowed = ProviderManager.getDebugModeProvider().isDebugMode()
        findViewById<LinearLayout>(R.id.debug_container).visibility =
            if (isShowed) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.debug_switch).apply {
            setBackgroundResource(if (isShowed) R.drawable.common_body_switchon_n else R.drawable.common_body_switchoff_n)
        }
        findViewById<ImageView>(R.id.debug_switch).onClick {
            // When UIUtils.isFastDoubleClick(500) returns true, the tap returns before the mode is
            // read or flipped.
            if (UIUtils.isFastDoubleClick(500)) {
                return@onClick
            }
            // The mode is read before it is flipped, so !debugMode is the new state shown by the
            // switch.
            val debugMode = ProviderManager.getDebugModeProvider().isDebugMode()
            ProviderManager.getDebugModeProvider().setDebugMode(!debugMode)
            findViewById<ImageView>(R.id.debug_switch).apply {
                setBackgroundResource(if (!debugMode) R.drawable.common_body_switchon_n else R.drawable.common_body_switchoff_n)
            }
            // Turning the mode off also hides the panel. Turning it on only changes the switch
            // image.
            if (debugMode) {
                findViewById<LinearLayout>(R.id.debug_container).visibility = View.GONE
            }
        }
    }

    /**
     * 显示开源信息相关说明
     */
    fun openOpenSourceInfo(context: Context) {
        // Builds an explicit Intent with the same extras the other bundled pages pass through
        // Anko.
        val intent = Intent()
        intent.putExtra("title_center", R.string.open_source_info)
        intent.putExtra("URL", "file:///android_asset/declare/opensource.htm")
        intent.setClass(context, WebViewActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to request 10001 re-evaluates the upgrade row; other replies
        // leave it as it was.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            if (ProviderManager.getDMSSLocalDataProvider().isPlatformUpgradeEnabled()) {
                // Runs the same checks as initViews. When they all pass, the row is shown and the
                // method returns; otherwise it falls through and hides the row.
                if (ProviderManager.getAppProvider().getPlatformType() == 100 && !TextUtils.isEmpty(ProviderManager.getPlatformProvider()
                        .getUpgradeAddress()) && !TextUtils.isEmpty(ProviderManager.getPlatformProvider().getUpgradeToken())
                    && !ProviderManager.getDMSSLocalDataProvider().isPlatformUpgradeBlocked()) {
                    findViewById<RelativeLayout>(R.id.rl_platform_upgrade_info).visibility =
                        View.VISIBLE
                    return
                }
            }
            findViewById<RelativeLayout>(R.id.rl_platform_upgrade_info).visibility = View.GONE
        }
    }

    /**
     * Lazily created map from view id to the view found for it, filled by getCachedView.
     */
    private var viewCache : HashMap<Int, View?>? = null

    fun getCachedView(viewId : Int): View? {
        var result = viewCache
        if (result == null) {
            result = HashMap()
            viewCache = result
        }

        // A null entry counts as a miss, so an id that findViewById cannot resolve is looked up
        // again on every call.
        var cacheView = result[viewId]
        if (cacheView == null) {
            cacheView = findViewById(viewId)
            result[viewId] = cacheView
        }
        return cacheView
    }
}
