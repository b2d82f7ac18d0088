// Stands in for the app's JSON helper.
package com.yy.base.utils.json

import org.json.JSONObject

object JsonParser {
    @JvmStatic
    fun obtainJSONObject(): JSONObject = JSONObject()
}
