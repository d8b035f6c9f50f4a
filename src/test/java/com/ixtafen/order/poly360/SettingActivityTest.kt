/*
 * Drives the settings screen as the app-start runner starts the app. Each test opens it through
 * Robolectric, runs the main looper, then lays its list out by hand so rows can be fetched by
 * adapter position. One test toggles the music switch against the shared MusicPlayer's media
 * player. One unlocks a locked track with a rewarded video. One registers an activity that takes
 * shared text so the share row appears.
 */
package com.ixtafen.order.poly360

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.activity.SettingActivity
import com.ixtafen.order.poly360.activity.ShopActivity
import com.ixtafen.order.poly360.model.enums.MusicEnum
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.ixtafen.order.poly360.utils.MusicPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.ixtafen.order.poly360.game.GameFixture
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import util.Prefs
import java.time.Duration
import com.ixtafen.order.poly360.R as OrderR

/** The settings screen as the app opens it: switches stored and applied, tracks unlocked by video. */
@RunWith(AppStartRunner::class)
class SettingActivityTest {

    /**
     * Advances Robolectric's paused main looper by the given time and runs the posted work that
     * falls due in that window; with 0 it runs only the work already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lays a list out on a tall screen so that all its rows have holders. */
    private fun layOut(list: RecyclerView) = list.apply {
        // Exact 1080 by 5000 specs give the list room for every row, so
        // findViewHolderForAdapterPosition also finds holders for rows far down.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 5000)
    }

    /**
     * The looper is idled before layout, so work posted during setup has run before the list is
     * measured.
     */
    private fun openSettings() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        .also { idle(); layOut(it.findViewById(R.id.recyclerView)) }

    /**
     * The non-null assertion throws when the row at that position has no holder, as happens if the
     * list was never laid out.
     */
    private fun SettingActivity.row(position: Int) = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView

    /** The media player behind the app's shared MusicPlayer. */
    private fun sharedPlayer() = MusicPlayer::class.java.getDeclaredField("player").apply { isAccessible = true }
        .get(MusicPlayer.createDefault(RuntimeEnvironment.getApplication())) as MediaPlayer

    @Test
    fun musicOffStopsThePlayerAndStaysOffAfterARestart() {
        // Robolectric's ShadowMediaPlayer needs media info for each data source it is given; an
        // empty MediaInfo for every source lets the music prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo() }
        // A screen that plays the background music.
        Robolectric.buildActivity(ShopActivity::class.java).setup()
        // Reads the private field of the instance createDefault returns, on the premise that the
        // shop screen plays through that same shared player.
        val player = sharedPlayer()
        assertTrue(player.isPlaying)

        val settings = openSettings()
        // Row 1 is the music switch.
        val music = settings.row(1).findViewById<Switch>(OrderR.id.switchView)
        assertTrue(music.isChecked)
        music.performClick()
        assertFalse(AppConfigUtil.SETTING_MUSIC_SWITCH.value())
        // Turning music off leaves the shadow player in END, the state Robolectric gives a
        // released MediaPlayer.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)

        settings.finish()
        // A freshly opened settings screen reads the stored switch value, so the switch starts
        // unchecked.
        assertFalse(openSettings().row(1).findViewById<Switch>(OrderR.id.switchView).isChecked)
    }

    @Test
    fun aLockedTrackIsUnlockedByARewardedVideo() {
        // Consent, the policy and the real-name check given at an earlier start: the first
        // screen's launch flow passes and starts the ad network.
        GameFixture.consentedAtAnEarlierStart()
        // If no track were locked, indexOfFirst would return -1 and the next line would throw.
        val locked = MusicEnum.values().indexOfFirst { it.isLock }
        val track = MusicEnum.values()[locked]
        // Row 2 holds the track list.
        val tracks = layOut(openSettings().row(2).findViewById(OrderR.id.recyclerView))
        val item = tracks.findViewHolderForAdapterPosition(locked)!!.itemView
        assertEquals(View.VISIBLE, item.findViewById<View>(OrderR.id.ivLock).visibility)
        item.performClick()
        // One second of looper time lets the video flow run to its reward before the stored
        // results are checked.
        idle(1000)
        // The unlock is stored in Prefs under a key made of this prefix and the enum name.
        assertTrue(Prefs.getBoolean("app_music_buy_his_" + track.name, false))
        assertEquals(track.musicResId, AppConfigUtil.SETTING_MUSIC_ID.value<Int>())
        assertTrue(AppConfigUtil.SETTING_MUSIC_SWITCH.value())
    }

    @Test
    fun anAppTakingASharedTextBringsTheShareRow() {
        val app = RuntimeEnvironment.getApplication()
        // The package manager gets an activity whose filter matches a plain-text send intent; the
        // default category is needed because implicit intents are only resolved to activities
        // whose filters carry it.
        val sharer = ComponentName("com.example.sharer", "com.example.sharer.ShareActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(sharer)
        shadowOf(app.packageManager).addIntentFilterForActivity(sharer, IntentFilter(Intent.ACTION_SEND, "text/plain")
            .apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val settings = openSettings()
        // Rows without a tvTitle view yield null and are dropped, so titles holds only the text
        // rows.
        val titles = (0 until settings.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
            .mapNotNull { settings.row(it).findViewById<TextView>(R.id.tvTitle)?.text?.toString() }
        assertTrue(titles.toString(), settings.getString(R.string.setting_item_share) in titles)
    }
}
