// Stand-in for the RTC SDK's log callback interface.
package com.thunder.livesdk

interface IThunderLogCallback {
    fun onThunderLogWithLevel(level: Int, tag: String?, log: String?)
}
