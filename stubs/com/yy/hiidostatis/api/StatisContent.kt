// Stands in for the app's statistics report content: ordered key/value pairs.
package com.yy.hiidostatis.api

class StatisContent {
    private val values = LinkedHashMap<String, String>()

    @Synchronized
    fun put(key: String, value: String?) {
        values[key] = value ?: ""
    }

    fun put(key: String, value: Int) = put(key, value.toString())

    @Synchronized
    fun get(key: String): String? = values[key]

    @Synchronized
    override fun toString(): String = values.toString()
}
