// Stands in for androidx.core's SharedPreferences.edit extension (androidx.core is not on Maven Central).
package androidx.core.content

import android.content.SharedPreferences

/** Runs [action] on an editor and applies it. */
inline fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.action()
    editor.apply()
}
