/*
 * Wraps a Kotlin lambda as a Runnable; each run calls the lambda once.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

internal class FunctionRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}
