/*
 * Displays one web page in a titled screen. The extras come from callers such as PolicyProvider,
 * and the back image closes it through BaseActivity.
 */
package com.mm.android.base.views

import android.os.Bundle
import android.webkit.WebView

import com.mm.android.CPPLUS.R
import com.mm.android.mobilecommon.base.BaseActivity

/**
 * Shows the page at the extra "URL" under the title whose string id is the extra "title_center".
 */
class WebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view)
        initTitle(intent.getIntExtra("title_center", 0))
        // A missing URL extra loads an empty string rather than passing null.
        findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra("URL") ?: "")
    }
}
