// Stands in for the app's image-loader ImageView: a plain YYImageView.
package com.yy.base.imageloader.view

import android.content.Context
import android.util.AttributeSet
import com.yy.base.memoryrecycle.views.YYImageView

open class RecycleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : YYImageView(context, attrs, defStyleAttr)
