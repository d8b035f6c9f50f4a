/*
 * Declares the non-ad SDK surface as one interface. Every property and method has a default: an
 * empty string, false or an empty body. So with the defaults no callback such as result, onExit or
 * onDismiss is ever invoked.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity

/**
 * The SDK services besides ads. Every member has a default, so the instance used before an
 * implementation is injected does nothing.
 */
interface SdkXComponent {

    val channel: String get() = ""

    val isGameTime: Boolean get() = false

    val uniqueId: String get() = ""

    fun getOnlineParam(key: String): String = ""

    fun checkNetworkAvailable(activity: Activity): Boolean = false

    fun showFeedback() {}

    fun showTerms(activity: Activity) {}

    fun showPrivatePolicy(activity: Activity) {}

    /**
     * The default returns false and never calls onExit.
     */
    fun checkGameTime(context: Context, onExit: () -> Unit): Boolean = false

    /**
     * The default body never reports any step to result.
     */
    fun launchFlow(
        activity: AppCompatActivity,
        actions: List<LaunchAction>? = null,
        result: (LaunchAction, Boolean) -> Unit
    ) {}

    /**
     * The default never calls result, so a caller waiting on it waits forever.
     */
    fun showRealNameAuthDialog(activity: Activity, result: (Boolean, Boolean) -> Unit) {}

    fun showSchoolAgeDialog(activity: Activity, isParent: Int, onDismiss: () -> Unit) {}

    fun trackEvent(endPoint: EventEndPoint, key: String, values: Map<String, Any?>? = null) {}

    fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {}
}
