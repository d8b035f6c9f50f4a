/*
 * Exercises the consent library's dialogs on a bare FragmentActivity. Each test opens a dialog
 * through an EwPolicySDK builder or call, fetches the latest shown dialog, clicks its buttons by
 * id, then checks what the listeners appended to calls and what the SDK recorded. shown and click
 * both drain the main looper, so a dialog opened by a click is in place before the next lookup.
 * Birthdays are written straight into the "ew_policy" preferences, and server time comes from a
 * loopback server. JUnit makes a new instance for each test, so the activity and calls start fresh
 * every time.
 */
package com.ixtafen.policy

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.text.Spanned
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.dialog.PolicyContentDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.util.PolicyHttpUtil
import com.ixtafen.policy.util.SafeURLSpan
import java.util.Calendar
import java.util.TimeZone
import listeners.AuthExitListener
import listeners.HealthTipsListener
import listeners.NetworkErrorListener
import listeners.PolicyExitListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import servertime.ServerTimeServer

@RunWith(RobolectricTestRunner::class)
class PolicyDialogsTest {
    private val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * Listener callbacks are appended in order; assertions compare whole lists, so an extra or
     * repeated callback fails.
     */
    private val calls = ArrayList<String>()

    private fun shown(): Dialog {
        // Posted work runs before the lookup, so a dialog shown by the last action is the one
        // returned.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.click(id: Int) {
        findViewById<android.view.View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Shared by the policy tests; accept and exit append distinct entries, so one list shows which
     * ending was reached.
     */
    private val policyListener = object : PolicyExitListener {
        override fun onAccept() { calls += "accept" }
        override fun onExit() { calls += "exit" }
    }

    @Test
    fun acceptingThePolicyRecordsItAndTellsTheListener() {
        // Nothing is accepted before the dialog, so the later true can only come from the accept
        // click.
        assertFalse(EwPolicySDK.isPolicyAccepted(activity))
        EwPolicySDK.newPrivatePolicyBuilderForActivity(activity).setPublishArea(1).setListener(policyListener).show()
        val dialog = shown()
        dialog.click(R.id.ew_policy_accept)
        assertEquals(listOf("accept"), calls)
        assertTrue(EwPolicySDK.isPolicyAccepted(activity))
        // Accepting also dismisses the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun disagreeAsksToConfirmAndBackReturnsToThePolicy() {
        // With DisagreeAction.ShowDialog, disagree opens a confirmation instead of ending at once;
        // the path disagree, back, disagree, exit must yield only "exit" and leave the policy
        // unaccepted.
        EwPolicySDK.newPrivatePolicyBuilderForActivity(activity).setPublishArea(1)
            .setDisagreeAction(EwPolicySDK.DisagreeAction.ShowDialog).setListener(policyListener).show()
        shown().click(R.id.ew_policy_disagree)
        val confirm = shown()
        // The confirmation is identified by its title text, not by its class.
        assertEquals(activity.getString(R.string.ew_policy_exit_policy_confirm_title),
            confirm.findViewById<TextView>(R.id.ew_exit_confirm_title).text.toString())
        confirm.click(R.id.ew_policy_back)
        val policyAgain = shown()
        // Back must return to a dialog that again has the accept button, that is, the policy
        // itself.
        assertTrue(policyAgain.findViewById<android.view.View>(R.id.ew_policy_accept) != null)
        policyAgain.click(R.id.ew_policy_disagree)
        shown().click(R.id.ew_policy_exit)
        assertEquals(listOf("exit"), calls)
        assertFalse(EwPolicySDK.isPolicyAccepted(activity))
    }

    @Test
    fun policyLinkOpensTheContentPage() {
        EwPolicySDK.newPrivatePolicyBuilderForActivity(activity).setPublishArea(1).setListener(policyListener).show()
        val text = shown().findViewById<TextView>(R.id.ew_policy_private_policy_msg)
        // Links sit in the message as SafeURLSpan spans; first takes the one whose url contains
        // "terms" and throws if there is none, and calling onClick directly replaces a tap.
        val terms = (text.text as Spanned).getSpans(0, text.length(), SafeURLSpan::class.java).first { it.url.contains("terms") }
        terms.onClick(text)
        val page = shown()
        assertTrue(page is PolicyContentDialog)
        // The page's HTML is read from the shadow WebView's last loadDataWithBaseURL call; passing
        // html as the assertion message prints it on failure.
        val html = shadowOf(page.findViewById<WebView>(R.id.ew_policy_content)).lastLoadDataWithBaseURL.data
        // The page must carry the agreement heading and the mainland account's name.
        assertTrue(html, html.contains("用户协议") && html.contains(EwPolicySDK.PolicyAccount.MAINLAND_CHINA.accountName))
    }

    @Test
    fun schoolAgeNoticeShowsTheAgeAndClosesOnTap() {
        var dismissed = false
        // The dismiss listener set on the builder must fire when the notice is closed with its
        // button.
        EwPolicySDK.newAgreementBuilderForActivity(activity).setAge(8).setOnDismissListener { dismissed = true }.show()
        val dialog = shown()
        // An age of 8 must appear in the message as the number followed by its unit.
        assertTrue(dialog.findViewById<TextView>(R.id.ew_policy_school_age_msg).text.contains("8周岁"))
        dialog.click(R.id.ew_policy_i_know)
        assertTrue(dismissed)
    }

    /**
     * Midnight on January 1 of the given year in GMT+8, in epoch milliseconds.
     */
    private fun birthday(year: Int) = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).apply {
        clear(); set(year, 0, 1)
    }.timeInMillis

    @Test
    fun minorOutsideGameTimeGetsHealthTipsFromServerTime() {
        // Wednesday 2025-01-08 20:30 in GMT+8, as the loopback server's Date header says.
        val serverNow = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).apply {
            clear(); set(2025, 0, 8, 20, 30)
        }.timeInMillis
        // use closes the server once the sync returns; true means the served time was taken.
        ServerTimeServer { serverNow }.use { server ->
            assertTrue(PolicyHttpUtil.syncServerTime(server.url(), 1, activity))
        }
        // The SDK's clock must sit within 5 seconds of the served instant, leaving room for time
        // spent since the sync.
        assertTrue(Math.abs(EwPolicySDK.serverTime - serverNow) < 5_000)
        val prefs = activity.getSharedPreferences("ew_policy", Context.MODE_PRIVATE)
        // commit writes synchronously, so the next SDK call already reads this birthday.
        prefs.edit().putLong("user_birthday", birthday(1990)).commit()
        // A 1990 birthday makes an adult: no dialog is shown, false is returned, and the listener
        // is not called.
        assertFalse(EwPolicySDK.showPolicyDialogForActivity(activity, object : HealthTipsListener {
            override fun onExit() { calls += "adult exit" }
        }))
        prefs.edit().putLong("user_birthday", birthday(2015)).commit()
        // A 2015 birthday makes a minor, and the served evening is outside play time, so the
        // dialog shows and only the minor's listener fires.
        assertTrue(EwPolicySDK.showPolicyDialogForActivity(activity, object : HealthTipsListener {
            override fun onExit() { calls += "minor exit" }
        }))
        shown().click(R.id.ew_policy_i_know)
        assertEquals(listOf("minor exit"), calls)
    }

    @Test
    fun networkDownShowsTheNetworkErrorDialog() {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info the device looks offline, so checkNetwork returns false and
        // shows the error dialog.
        shadowOf(cm).setActiveNetworkInfo(null)
        val ok = EwPolicySDK.createAuthDialogBuilder(activity).setListener(object : NetworkErrorListener {
            override fun onKnowClick() { calls += "know" }
            override fun onSettingsClick() { calls += "settings" }
        }).checkNetwork()
        assertFalse(ok)
        shown().click(R.id.ew_policy_i_know)
        assertEquals(listOf("know"), calls)
    }

    @Test
    fun realNameAuthInputTakesKeysWhileBackCannotCloseTheDialog() {
        EwPolicySDK.newRealNameAuthBuilderForActivity(activity).setAppId("app").show()
        val dialog = shown()
        val name = dialog.findViewById<EditText>(R.id.ew_policy_name_input)
        name.requestFocus()
        name.setText("张三丰")
        // The cursor is placed after the third character, so DEL removes the last one: "张三丰"
        // becomes "张三".
        name.setSelection(3)
        // Each key is sent as a down then an up event, as a keyboard would; BACK must not dismiss
        // the dialog.
        for (code in listOf(KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_BACK)) {
            dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("张三", name.text.toString())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun realNameAuthChecksTheIdNumberAndExitConfirmReturns() {
        val listener = object : AuthExitListener {
            override fun onSkip() { calls += "skip" }
            override fun onAuthSucceed(authMode: EwPolicySDK.AuthMode) { calls += "auth $authMode" }
            override fun onExit() { calls += "exit" }
        }
        EwPolicySDK.newRealNameAuthBuilderForActivity(activity).setAppId("app").setListener(listener).show()
        // Close opens an exit confirmation, and continue returns to the form, without any
        // callback.
        shown().click(R.id.ew_policy_close)
        shown().click(R.id.ew_policy_continue)
        val dialog = shown()
        dialog.findViewById<EditText>(R.id.ew_policy_name_input).setText("张三")
        dialog.findViewById<EditText>(R.id.ew_policy_id_card_input).setText("110101201501010021")
        // This ID is refused: no callback is made and calls stays empty.
        dialog.click(R.id.ew_policy_submit)
        assertEquals(emptyList<String>(), calls)
        // An ID differing only in its last character is accepted: the listener gets
        // LocalIDCardNoAuth, the SDK records that mode, and the player counts as a minor.
        dialog.findViewById<EditText>(R.id.ew_policy_id_card_input).setText("11010120150101002X")
        dialog.click(R.id.ew_policy_submit)
        assertEquals(listOf("auth LocalIDCardNoAuth"), calls)
        assertEquals(EwPolicySDK.AuthMode.LocalIDCardNoAuth, EwPolicySDK.authMode)
        assertTrue(EwPolicySDK.isMinor(activity))
    }
}
