// Stands in for the app's notification ids.
package com.yy.appbase.notify

object NotificationIdDef {
    const val TRY_JOIN_MEDIA_CHANNEL = 1
}
