/*
 * Renders policy text in a WebView styled from XML attributes. The attributes are copied into a
 * PolicyContentConfig, and 200 ms later the HTML it builds is loaded as inline data. Only the
 * constructors that take an AttributeSet apply any of this; the single-argument one loads nothing.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import policycontent.PolicyContentConfig

class EwPolicyWebView : WebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs, 0)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyAttributes(context, attrs, defStyle)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        if (attrs == null) return
        val a = context.obtainStyledAttributes(attrs, R.styleable.EwPolicyWebView, defStyle, 0)

        val foreColor = a.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3D3D3D)
        val bgColor = a.getColor(R.styleable.EwPolicyWebView_bgColor, 0xFFFFFF)
        // Any value other than 1 is passed on as 2 further down.
        val contentType = a.getInt(R.styleable.EwPolicyWebView_ewContentType, 1)
        val policyAccountId = a.getInt(R.styleable.EwPolicyWebView_policyAccount, 0)
        // Matched against PolicyAccount.No_; the default 0 matches no account, which leaves the
        // custom fields to decide.
        val policyAccount = EwPolicySDK.PolicyAccount.values().find { it.No_ == policyAccountId }
        val customName = a.getString(R.styleable.EwPolicyWebView_customPolicyAccount)
        // An explicit isCNAccount wins; otherwise the account counts as CN whenever
        // customPolicyBriefAccount is absent.
        val isCN = if (a.hasValue(R.styleable.EwPolicyWebView_isCNAccount)) {
            a.getBoolean(R.styleable.EwPolicyWebView_isCNAccount, false)
        } else {
            !a.hasValue(R.styleable.EwPolicyWebView_customPolicyBriefAccount)
        }
        val customEmail = a.getString(R.styleable.EwPolicyWebView_customEmail)

        val builder = EwPolicySDK.createPolicyBuilder(context)
            .setTextColor(foreColor)
            .setBgColor(bgColor)
            .setContentType(if (contentType == 1) 1 else 2)

        // A predefined account wins. A custom account needs both a name and an email; with
        // neither, the builder keeps its own account setting.
        if (policyAccount != null) {
            builder.setAccount(policyAccount)
        } else if (!customName.isNullOrEmpty() && !customEmail.isNullOrEmpty()) {
            builder.setCustomAccount(customName, customEmail, isCN)
        }

        // Every attribute is already copied into locals, so recycling the TypedArray below, before
        // this runs, leaves the delayed load unaffected.
        postDelayed(Runnable {
            loadPolicyHtml(this, builder)
        }, 200)

        a.recycle()
    }

    private fun loadPolicyHtml(webView: EwPolicyWebView, builder: PolicyContentConfig) {
        val html = builder.build()
        // No base URL or history URL; the HTML is passed as UTF-8 data.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }
}
