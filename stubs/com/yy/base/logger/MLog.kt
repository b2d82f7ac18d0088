// Stands in for the app's logger: prints each line to stdout so runs can be read.
package com.yy.base.logger

object MLog {
    @JvmStatic
    fun debug(tag: String?, msg: String?, vararg args: Any?) = print("D", tag, msg, *args)

    @JvmStatic
    fun info(tag: String?, msg: String?, vararg args: Any?) = print("I", tag, msg, *args)

    @JvmStatic
    fun error(tag: String?, msg: String?, vararg args: Any?) = print("E", tag, msg, *args)

    /** With [args], [msg] is a String.format pattern. */
    internal fun print(level: String, tag: String?, msg: String?, vararg args: Any?) {
        val text = if (args.isEmpty() || msg == null) msg else String.format(msg, *args)
        println("$level/$tag [${Thread.currentThread().name}] $text")
    }
}
