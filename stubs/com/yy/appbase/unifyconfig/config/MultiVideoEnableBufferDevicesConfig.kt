// Stands in for the app's remote config of devices with video publish buffering.
package com.yy.appbase.unifyconfig.config

class MultiVideoEnableBufferDevicesConfig(var data: MultiVideoEnableBufferDevicesData? = null) {
    companion object {
        /** Device models that always qualify while the config is present; the host fills it. */
        @JvmField
        val hardcodeDeviceList: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    }
}

data class MultiVideoEnableBufferDevicesData(var enableConfig: Boolean? = null, var deviceList: List<String>? = null)
