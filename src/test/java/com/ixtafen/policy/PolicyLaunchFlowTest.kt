package com.ixtafen.policy

import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.order.poly360.AppStartRunner
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.sdkX
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** SdkX's default launch flow as its code orders it: policy, real-name auth, game time. */
@RunWith(AppStartRunner::class)
class PolicyLaunchFlowTest {

    private fun latest() = shadowOf(Looper.getMainLooper()).idle().let { ShadowDialog.getLatestDialog() }

    @Test
    fun policyThenRealNameThenGameTimeThenTheSdkStarts() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).create()
        val results = ArrayList<Pair<LaunchAction, Boolean>>()
        sdkX.launchFlow(controller.get(), null) { action, ok -> results += action to ok }
        controller.start().resume()

        latest().findViewById<android.view.View>(R.id.ew_policy_accept).performClick()
        val auth = latest()
        auth.findViewById<EditText>(R.id.ew_policy_name_input).setText("张三")
        auth.findViewById<EditText>(R.id.ew_policy_id_card_input).setText("110101199001010015")
        auth.findViewById<android.view.View>(R.id.ew_policy_submit).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(EwPolicySDK.AuthMode.LocalIDCardNoAuth, EwPolicySDK.authMode)
        // An adult is always in game time: the last step passes and the flow reports its success
        // once, under the first step's name.
        assertEquals(listOf(LaunchAction.SHOW_POLICY to true), results)
    }
}
