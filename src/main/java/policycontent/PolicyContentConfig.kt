/*
 * Chained setters pick the colours, content type and account in any order; build then reads the
 * matching raw text, fills in the HTML-escaped account name and e-mail, and wraps it in a page
 * styled with those colours.
 */
package policycontent

import android.content.Context
import android.text.TextUtils
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R

/**
 * Builds the privacy policy (content type 1) or terms (2) page as HTML from the raw texts, with
 * the account's name and e-mail filled in and the given colours.
 */
class PolicyContentConfig(private val context: Context) {
    private var textColor = 0x3D3D3D
    /**
     * -1 has every bit set, so css renders it as opaque white, rgba(255,255,255,1.000).
     */
    private var bgColor = -1
    private var contentType = 1
    private var accountName = EwPolicySDK.PolicyAccount.MAINLAND_CHINA.accountName
    private var email = ""
    private var isCN = true

    fun setTextColor(color: Int): PolicyContentConfig = apply { textColor = color }

    fun setBgColor(color: Int): PolicyContentConfig = apply { bgColor = color }

    fun setContentType(contentType: Int): PolicyContentConfig = apply { this.contentType = contentType }

    fun setAccount(account: EwPolicySDK.PolicyAccount): PolicyContentConfig = apply {
        accountName = account.accountName
        // A preset account clears any e-mail a custom account set earlier, so {email} becomes
        // empty.
        email = ""
        isCN = account == EwPolicySDK.PolicyAccount.MAINLAND_CHINA
    }

    fun setCustomAccount(name: String, email: String, isCN: Boolean): PolicyContentConfig = apply {
        accountName = name
        this.email = email
        this.isCN = isCN
    }

    fun build(): String {
        // Any contentType other than 2 picks the policy text; isCN picks the CN or GP file.
        val raw = when {
            isCN && contentType == 2 -> R.raw.ew_policy_cn_terms
            isCN -> R.raw.ew_policy_cn_policy
            contentType == 2 -> R.raw.ew_policy_gp_terms
            else -> R.raw.ew_policy_gp_policy
        }
        val body = context.resources.openRawResource(raw).bufferedReader(Charsets.UTF_8).use { it.readText() }
            .replace("{account}", TextUtils.htmlEncode(accountName))
            .replace("{email}", TextUtils.htmlEncode(email))
        return "<html><head><meta charset=\"utf-8\"><style>body{color:${css(textColor)};background:${css(bgColor)};}" +
            "a{color:${css(textColor)};}</style></head><body>$body</body></html>"
    }

    /** A colour given without alpha (such as 0x3D3D3D) is opaque. */
    private fun css(color: Int): String {
        // An alpha byte of 0 counts as opaque: 0x3D3D3D gives rgba(61,61,61,1.000), while
        // 0x803D3D3D gives alpha 128/255 = 0.502.
        val alpha = if (color ushr 24 == 0) 255 else color ushr 24
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return "rgba(${color shr 16 and 0xFF},${color shr 8 and 0xFF},${color and 0xFF},${"%.3f".format(java.util.Locale.US, alpha / 255f)})"
    }
}
