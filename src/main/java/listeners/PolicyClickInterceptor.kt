package listeners

import android.view.View

/** Handles a click in the policy exit dialog; true closes the dialog. */
interface PolicyClickInterceptor {
    /**
     * Returning false keeps the dialog open; v may be null.
     */
    fun onClick(v: View?): Boolean
}
