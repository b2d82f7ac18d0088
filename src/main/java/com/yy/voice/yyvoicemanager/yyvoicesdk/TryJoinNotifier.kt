/*
 * Each run posts the TRY_JOIN_MEDIA_CHANNEL notification to the global NotificationCenter; being
 * an object, one stateless instance is shared.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.appbase.notify.NotificationIdDef
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter

internal object TryJoinNotifier : Runnable {
    override fun run() {
        NotificationCenter.getGlobalInstance()
            .notify(Notification.obtain(NotificationIdDef.TRY_JOIN_MEDIA_CHANNEL))
    }
}
