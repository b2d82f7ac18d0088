// Stands in for the app's video effect (filter) service: holds the mask in use.
package com.yy.hiyo.videoeffect

import com.yy.base.logger.MLog

interface OrangeFilterService {
    class OrangeFilterManager private constructor() {
        /** The mask last applied, -1 for none. */
        @Volatile
        var maskId = -1
            private set

        fun useMask(id: Int) {
            MLog.info("OrangeFilterManager", "useMask $id")
            maskId = id
        }

        companion object {
            private val instance = OrangeFilterManager()

            @JvmStatic
            fun getInstance(): OrangeFilterManager = instance
        }
    }
}
