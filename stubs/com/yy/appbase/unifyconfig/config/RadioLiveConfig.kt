// Stands in for the app's remote config of radio live (preload switch, load timeouts in ms).
package com.yy.appbase.unifyconfig.config

class RadioLiveConfig(var data: RadioLiveData? = null)

data class RadioLiveData(
    var radioPreload: Boolean? = null,
    var loadFlvTimeout: Long? = null,
    var loadDashTimeout: Long? = null
)
