package com.ixtafen.order.poly360

import android.os.Looper
import android.view.View
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.activity.IndexActivity
import com.ixtafen.order.poly360.activity.TutorialActivity
import com.ixtafen.order.poly360.game.GameFixture
import com.ixtafen.order.poly360.utils.AppConfigUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppStartRunner::class)
class TutorialActivityTest {
    @Test
    fun skipClearsTheTutorialFlagAndGoesHomeOnTheFirstRun() {
        val app = RuntimeEnvironment.getApplication()
        val dart = GameFixture.dart()
        // The first run: the launcher imports the levels and opens the tutorial.
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, GameFixture.launch()).setup().get()
        // This runs the posted first-frame work that sends the puzzle to Dart.
        shadowOf(Looper.getMainLooper()).idle()
        // The first practice puzzle goes to Dart on the first frame; its picture is hidden content,
        // so the read takes its error path and no picture is sent.
        val init = dart.getInvocations("com.ixtafen/poly360").last { it.method == "init" }.arguments as Map<*, *>
        assertNull(init["svg"])
        assertEquals("x", init["fixedAxis"])

        // A click on skip clears the flag and finishes the screen, all in the one call.
        tutorial.findViewById<View>(R.id.tvSkip).performClick()
        assertFalse(AppConfigUtil.IS_Tutorial.value())
        assertTrue(tutorial.isFinishing)
        // The first run goes on to the home screen.
        assertEquals(IndexActivity::class.java.name, shadowOf(tutorial).nextStartedActivity.component!!.className)
        // Only the broadcast's action is checked, not its extras.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "tj_update_action" })
    }
}
