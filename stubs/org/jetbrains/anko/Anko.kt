// Stand-in for the two Anko calls that the app makes: Anko is not served by Maven Central.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener(l)

/** Starts T with the pairs as its extras (the app passes String and Int values). */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        // Anko also takes Boolean, Long and more types; this stub throws on them.
        when (value) {
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            else -> error("Unsupported extra $key")
        }
    }
    startActivity(intent)
}
