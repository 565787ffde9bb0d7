/*
 * Robolectric tests for the about screen. Each test writes chosen keys into the dss_config
 * preferences and builds the activity so it reads them during setup. It then checks the views, the
 * stored values and the intents that the screen's rows start. Helpers read views, background
 * resource ids and started intents through Robolectric shadows. OEMMoudle and LoginModule are
 * changed by some tests and reset after each one. The web and upgrade screens are built from the
 * very intents the about screen started, so one test follows the data into WebViewActivity and
 * UniUpgradePlatformActivity.
 */
package com.mm.android.phone.kotlin

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.SystemClock
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import com.mm.android.CPPLUS.R
import com.mm.android.base.views.WebViewActivity
import com.mm.android.mobilecommon.login.LoginModule
import com.mm.android.mobilecommon.nosaas.oem.OEMMoudle

import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class UniAboutActivityTest {
    /**
     * Every setting the upgrade row needs. upgradeRowNeedsEveryCondition appends one overriding
     * pair, and since start writes pairs in order, the later value for the same key wins.
     */
    private val upgrade = arrayOf<Pair<String, Any>>("platformUpgradeEnabled" to true, "platformType" to 100,
        "upgradeAddress" to "https://upgrade.example", "upgradeToken" to "token")

    /**
     * A getter, so each use fetches the store of the current test's application; mode 0 is
     * MODE_PRIVATE.
     */
    private val config get() = RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", 0)

    /**
     * Tests change these process-wide singletons directly. Putting back the values they are
     * declared with keeps one test's servers or custom flag from reaching the next test.
     */
    @After
    fun restoreSettings() {
        OEMMoudle.instance().isCustomVersion = false
        OEMMoudle.instance().tokenSvrAddr = "app.token.example"
        LoginModule.P2P_SERVER_OVERSEAS = "www.p2p.example"
    }

    /**
     * Settings must be written before the activity is built, because setup() runs onCreate through
     * onResume and the assertions rely on the screen having read them there.
     */
    private fun start(vararg settings: Pair<String, Any>): UniAboutActivity {
        // clear() drops whatever an earlier start in the same test wrote, so each call sees only
        // its own pairs.
        val editor = config.edit().clear()
        for ((key, value) in settings) {
            // Values other than Boolean and Int are cast to String, so passing a Long, say, fails
            // with ClassCastException.
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                else -> editor.putString(key, value as String)
            }
        }
        // commit writes synchronously, so the values are stored before the activity is created.
        editor.commit()
        return Robolectric.buildActivity(UniAboutActivity::class.java).setup().get()
    }

    private fun Activity.view(id: Int) = findViewById<View>(id)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.image(id: Int) = shadowOf(view(id).background).createdFromResId

    /**
     * performClick calls the listener even on GONE views, so rows hidden by default can still be
     * exercised. The returned intent is popped from the activity's started list, or is null when
     * nothing was started.
     */
    private fun Activity.tap(id: Int, times: Int = 1): Intent? {
        repeat(times) { view(id).performClick() }
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Intent fields are read through ?., so a null intent fails the first assert with a message
     * rather than a NullPointerException. page is relative to the asset root, as in
     * declare/user_policy.html.
     */
    private fun assertPage(intent: Intent?, page: String, titleId: Int) {
        assertEquals(WebViewActivity::class.java.name, intent?.component?.className)
        assertEquals("file:///android_asset/$page", intent?.getStringExtra("URL"))
        assertEquals(titleId, intent?.getIntExtra("title_center", 0))
    }

    @Test
    fun opensAboutScreen() {
        // Empty settings give the defaults: optional rows are hidden, the agreement line still
        // shows its default label, and the debug switch is drawn as off.
        val about = start()
        assertEquals("About", about.text(R.id.title_center))
        assertEquals("Version: 1.0", about.text(R.id.version))
        assertEquals("Build date: 2021.05.10", about.text(R.id.build_date))
        assertEquals(R.drawable.about_icon_base_plus, about.image(R.id.log_enter))
        for (id in listOf(R.id.privacy_policy, R.id.registration_agreement, R.id.new_fun_introduction,
                R.id.debug_container, R.id.rl_platform_upgrade_info)) {
            assertEquals(GONE, about.view(id).visibility)
        }
        assertEquals(VISIBLE, about.view(R.id.user_experience).visibility)
        assertEquals(VISIBLE, about.view(R.id.registration_agreement_line).visibility)
        assertEquals("User Agreement", about.text(R.id.registration_agreement_text))
        assertEquals(R.drawable.common_body_switchoff_n, about.image(R.id.debug_switch))
    }

    @Test
    fun storedSettingsChangeWhatTheScreenShows() {
        // Two keys are set at once, so this only shows their joint effect on the version text and
        // the agreement line.
        val about = start("openLog" to true, "localMode" to true)
        assertEquals("Version: V1.0", about.text(R.id.version))
        assertEquals(GONE, about.view(R.id.registration_agreement_line).visibility)
        // Each start clears the store, so each country is checked on its own.
        for (country in listOf("CA", "US")) {
            val label = start("firstSelectCountry" to country).text(R.id.registration_agreement_text)
            assertEquals("Terms and Conditions", label)
        }
        // Set before start because the screen reads it while being built; restoreSettings resets
        // it.
        OEMMoudle.instance().isCustomVersion = true
        assertEquals(GONE, start().view(R.id.user_experience).visibility)
    }

    @Test
    fun upgradeRowNeedsEveryCondition() {
        assertEquals(VISIBLE, start(*upgrade).view(R.id.rl_platform_upgrade_info).visibility)
        for (missing in listOf("platformUpgradeEnabled" to false, "platformType" to 0,
                "upgradeAddress" to "", "upgradeToken" to "", "platformUpgradeBlocked" to true)) {
            // Spreading upgrade and then adding missing writes, for example, platformType as 100
            // and then 0, so exactly one condition fails.
            val about = start(*upgrade, missing)
            val row = about.view(R.id.rl_platform_upgrade_info)
            assertEquals(GONE, row.visibility)
            row.visibility = VISIBLE // the upgrade screen's result applies the same rule
            // The row was just forced visible, so finding it GONE again shows that the result
            // rechecked the stored settings instead of leaving the view as it was.
            shadowOf(about).callOnActivityResult(10001, Activity.RESULT_OK, null)
            assertEquals(GONE, row.visibility)
        }
    }

    @Test
    fun backClosesScreen() {
        val about = start()
        // The back image is wired by BaseActivity.initTitle, and finish() marks the activity as
        // finishing.
        about.tap(R.id.title_left_image)
        assertTrue(about.isFinishing)
    }

    @Test
    fun rowsOpenTheirPages() {
        val about = start()
        // Each tap pops its own intent, so consecutive asserts never see an earlier row's page.
        assertPage(about.tap(R.id.declare), "help/html-en/help_declare.html", R.string.help_declare)
        assertPage(about.tap(R.id.user_protect_guide), "declare/Data_Protection_Guideline.html",
            R.string.user_protect_guide)
        assertPage(about.tap(R.id.privacy_policy), "declare/privacy_policy.html", R.string.user_register_privacy_policy)
        assertPage(about.tap(R.id.registration_agreement), "declare/user_policy.html",
            R.string.user_register_service_policy)
        assertPage(about.tap(R.id.ccpa_privacy_notice), "declare/ccpa_privacy_notice.html", R.string.ccpa_privacy_notice)
        assertPage(about.tap(R.id.rl_open_source_info), "declare/opensource.htm", R.string.open_source_info)
        // A fresh screen with localPrivacyPolicy set expects the privacy row to switch to the
        // declare_easyview page.
        assertPage(start("localPrivacyPolicy" to true).tap(R.id.privacy_policy),
            "declare_easyview/DMSS_Privacy_Policy.html", R.string.user_register_privacy_policy)
    }

    /**
     * The zh-rCN qualifier gives Robolectric a Chinese locale. Under it the help page comes from
     * html-zh and the guideline and privacy pages take _CN names; with localMode set, the privacy
     * row still expects a declare_easyview page.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    fun chineseLocaleGetsChinesePages() {
        val about = start("localMode" to true)
        assertPage(about.tap(R.id.declare), "help/html-zh/help_declare.html", R.string.help_declare)
        assertPage(about.tap(R.id.user_protect_guide), "declare/Data_Protection_Guideline_CN.html",
            R.string.user_protect_guide)
        assertPage(about.tap(R.id.privacy_policy), "declare_easyview/DMSS_Privacy_Policy_CN.html",
            R.string.user_register_privacy_policy)
    }

    @Test
    fun userExperienceRowOpensItsScreen() {
        // This row starts its own activity directly rather than going through WebViewActivity.
        val intent = start().tap(R.id.user_experience)
        assertEquals(UniUserExperienceActivity::class.java.name, intent?.component?.className)
    }

    @Test
    fun webViewShowsPageAndTitle() {
        val intent = start().tap(R.id.rl_open_source_info)
        // Feeding the started intent into WebViewActivity checks that its URL and title_center
        // extras are read as they were sent. The WebView shadow records the last loadUrl argument.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("Open Source Information", page.text(R.id.title_center))
        assertEquals("file:///android_asset/declare/opensource.htm",
            shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        page.tap(R.id.title_left_image)
        assertTrue(page.isFinishing)
    }

    @Test
    fun fiveTapsOnIconShowDebugEntry() {
        val about = start()
        about.tap(R.id.log_enter, 4)
        // A tap while the container shows resets the count.
        about.view(R.id.debug_container).visibility = VISIBLE
        about.tap(R.id.log_enter)
        about.view(R.id.debug_container).visibility = GONE
        // After the reset the count starts at zero, not one. These four taps leave the entry
        // hidden, which they would not do if the resetting tap had counted.
        about.tap(R.id.log_enter, 4)
        assertEquals(GONE, about.view(R.id.debug_container).visibility)
        about.tap(R.id.log_enter)
        assertEquals("Version: 1.0DCloud", about.text(R.id.version))
        assertEquals(VISIBLE, about.view(R.id.debug_container).visibility)
    }

    @Test
    fun debugBuildMarksTestingServers() {
        // DMSSMainProvider.isDebugVersion reads these application flags, so after this it returns
        // true.
        with(RuntimeEnvironment.getApplication().applicationInfo) { flags = flags or ApplicationInfo.FLAG_DEBUGGABLE }
        LoginModule.P2P_SERVER_OVERSEAS = "www-testing.p2p.example"
        OEMMoudle.instance().tokenSvrAddr = "app-testing.token.example"
        // Testing hosts and platformType are set before start. Five taps then reveal the test
        // markers, and the version suffix differs from the one expected with empty settings.
        val about = start("platformType" to 100)
        about.tap(R.id.log_enter, 5)
        assertEquals("Version: 1.0lechange", about.text(R.id.version))
        assertEquals("Build date: 2021.05.10 P2P Test LC Test", about.text(R.id.build_date))
    }

    @Test
    fun debugSwitchFlipsStoredMode() {
        // A stored debugMode of true shows the container from the start, without the five taps.
        val about = start("debugMode" to true)
        assertEquals(VISIBLE, about.view(R.id.debug_container).visibility)
        // One tap turns the switch off: it stores false, swaps the drawable and hides the
        // container.
        about.tap(R.id.debug_switch)
        assertEquals(false, config.getBoolean("debugMode", true))
        assertEquals(R.drawable.common_body_switchoff_n, about.image(R.id.debug_switch))
        assertEquals(GONE, about.view(R.id.debug_container).visibility)
        about.tap(R.id.debug_switch)
        assertEquals("a tap within 500 ms is ignored", false, config.getBoolean("debugMode", true))
        // SystemClock.sleep moves elapsedRealtime past the 500 ms window, so the next tap is
        // accepted.
        SystemClock.sleep(600)
        about.tap(R.id.debug_switch)
        assertEquals(true, config.getBoolean("debugMode", false))
        assertEquals(R.drawable.common_body_switchon_n, about.image(R.id.debug_switch))
    }

    @Test
    fun upgradeRowOpensUpgradeScreenAndHidesAfterUpgrade() {
        val about = start(*upgrade)
        about.tap(R.id.rl_platform_upgrade_info)
        // The row starts its screen for a result, and the shadow records the intent together with
        // its request code.
        val started = shadowOf(about).nextStartedActivityForResult
        assertEquals(10001, started.requestCode)
        // The upgrade screen is built from that same intent and shows the stored upgradeAddress.
        val screen = Robolectric.buildActivity(UniUpgradePlatformActivity::class.java, started.intent).setup().get()
        assertEquals("https://upgrade.example", screen.text(R.id.upgrade_address))
        screen.tap(R.id.upgrade_button)
        assertTrue(screen.isFinishing && config.getBoolean("platformUpgradeBlocked", false))
        // Another request code or result changes nothing; RESULT_OK hides the row once it is blocked.
        shadowOf(about).callOnActivityResult(10002, Activity.RESULT_OK, null)
        shadowOf(about).callOnActivityResult(10001, Activity.RESULT_CANCELED, null)
        assertEquals(VISIBLE, about.view(R.id.rl_platform_upgrade_info).visibility)
        // receiveResult matches the started intent to its request code 10001 and passes back the
        // code the upgrade screen set, RESULT_OK.
        shadowOf(about).receiveResult(started.intent, shadowOf(screen).resultCode, null)
        assertEquals(GONE, about.view(R.id.rl_platform_upgrade_info).visibility)
    }

    @Test
    fun cachedViewIsLookedUpOnce() {
        val about = start()
        val version = about.view(R.id.version)
        assertSame(version, about.getCachedView(R.id.version))
        (version.parent as ViewGroup).removeView(version)
        // After removal a fresh findViewById would find nothing, so getting the same object back
        // proves the first lookup was kept.
        assertSame(version, about.getCachedView(R.id.version))
    }
}
