package com.ixtafen.sdkx

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

/**
 * Resources of the component's base context, made apart from the component so that
 * [AppX], [ActivityX] and [ActivityXCompat] can hand them out from getResources.
 */
@InternalApi
open class ResourcesX(context: Context) : Resources(
    context.assets,
    (context as ContextWrapper).baseContext.resources.displayMetrics,
    context.baseContext.resources.configuration
)
