/*
 * Shows the splash layout and, once privacy consent exists, opens LauncherActivity about 2.3
 * seconds later. Without consent, the privacy dialog must be accepted first, and declining closes
 * the activity. Tapping the agreement image opens a policy dialog. While that dialog is up, the
 * timeout does not launch; dismissing it launches instead. launchIfReady is the single gate that
 * both the timeout and the dismissal go through.
 */
package com.ixtafen.order.poly360.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.lib.sdk.IxtafenSdk
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.ixtafen.policy.EwPolicySDK
import callback.PrivacyListener

class SplashActivity : AppCompatActivity() {

    /**
     * Set when the agreement dialog is opened; while this is true and the dialog is not yet
     * dismissed, launchIfReady holds back.
     */
    private var policyRequested = false

    private var policyDismissed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity_layout)
        if (!IxtafenSdk.isAgreePrivacy()) {
            IxtafenSdk.showPrivacyDialog(this, object : PrivacyListener {
                override fun onAccept() {
                    AppConfigUtil.IS_SHOW_POLICY.value(true)
                    scheduleLaunch()
                }

                override fun onDisagree() {
                    finish()
                }
            })
        } else {
            scheduleLaunch()
        }
        findViewById<ImageView>(R.id.ivArg).setOnClickListener(::onArgClick)
    }

    private fun scheduleLaunch() {
        val handler = Handler(Looper.getMainLooper())
        // The delay is in milliseconds and is posted to the main looper, so onSplashTimeout runs
        // on the UI thread.
        handler.postDelayed(::onSplashTimeout, 2300)
    }

    private fun onSplashTimeout() {
        launchIfReady()
    }

    private fun launchIfReady() {
        // isFinishing becomes true after the first finish(), which stops a later call from
        // starting a second LauncherActivity.
        if ((!policyRequested || policyDismissed) && !isFinishing) {
            startActivity(Intent(this, LauncherActivity::class.java))
            finish()
        }
    }

    private fun onArgClick(v: View) {
        policyRequested = true
        EwPolicySDK.newAgreementBuilderForActivity(this)
            .setAge(8)
            .setOnDismissListener { di -> onPolicyDismissed(di) }
            .show()
    }

    private fun onPolicyDismissed(di: DialogInterface) {
        // If this comes before the timeout, both paths call launchIfReady; only the first one launches.
        policyDismissed = true
        launchIfReady()
    }
}
