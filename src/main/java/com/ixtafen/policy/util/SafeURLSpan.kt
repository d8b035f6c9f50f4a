package com.ixtafen.policy.util

import android.content.ActivityNotFoundException
import android.net.Uri
import android.text.style.URLSpan
import android.view.View
import com.ixtafen.policy.dialog.PolicyContentDialog

/**
 * Link in the policy texts. ew:// links open the policy content page in place unless
 * openOutside is set (they then go to the app's own link handler); a link nothing handles is
 * ignored instead of crashing.
 */
internal class SafeURLSpan(url: String, private val openOutside: Boolean) : URLSpan(url) {
    override fun onClick(widget: View) {
        if (!openOutside && Uri.parse(url).scheme == "ew") {
            PolicyContentDialog.PolicyContentBuilder(widget.context)
                .setContentType(if (url.contains("terms")) 2 else 1)
                .show()
            return
        }
        try {
            // Without a matching activity URLSpan throws ActivityNotFoundException; it is
            // swallowed so the tap does nothing.
            super.onClick(widget)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
