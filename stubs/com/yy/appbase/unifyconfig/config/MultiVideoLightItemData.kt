// Stands in for the app's light effect item shown over the multi-video view: the effect image URL.
package com.yy.appbase.unifyconfig.config

data class MultiVideoLightItemData(var url: String = "")
