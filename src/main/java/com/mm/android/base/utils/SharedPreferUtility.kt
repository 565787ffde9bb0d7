/*
 * Reads the first-start country straight from the dss_config preferences, the same store
 * ProviderManager's providers use.
 */
package com.mm.android.base.utils

import android.content.Context

object SharedPreferUtility {
    /**
     * The country code chosen at first start, or "" when none was chosen.
     */
    fun getIsFirstSelectCountry(context: Context): String =
        context.getSharedPreferences("dss_config", Context.MODE_PRIVATE)
            .getString("firstSelectCountry", "") ?: ""
}
