package feature

import android.content.Intent
import android.net.Uri
import com.cyvanix.framework.base.BaseApplication

/**
 * Whether the settings screen can offer feedback (a mail app takes mailto:) and sharing (an app
 * takes a shared text).
 */
object FeedbackHelper {
    @JvmStatic
    fun isFeedbackEnabled(): Boolean = canHandle(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")))

    @JvmStatic
    fun isShareEnabled(): Boolean = canHandle(Intent(Intent.ACTION_SEND).setType("text/plain"))

    /**
     * Checked on every call, so installing or removing a suitable app changes the answer.
     * resolveActivity gives null when no app takes the intent.
     */
    private fun canHandle(intent: Intent): Boolean {
        val context = BaseApplication.getContext()
        return intent.resolveActivity(context.packageManager) != null
    }
}
