/*
 * Keeps one MediaPlayer behind a single shared instance, so every create call reuses or replaces
 * the same player. prepare loads a raw resource only when its id differs from the last one kept in
 * the companion. play starts the player and sets the playing flag. schedulePause posts a delayed
 * message whose handler pauses the player, and each play call cancels that pending pause first.
 */
package com.ixtafen.order.poly360.utils

import android.content.Context
import android.media.MediaPlayer
import android.os.Message
import com.cyvanix.framework.base.BaseApplication
import com.cyvanix.framework.utils.BaseHandler
import com.cyvanix.framework.utils.LogUtil

class MusicPlayer {
    /**
     * Routes delayed messages to handleMessage, which acts only on the what code 1200.
     */
    private val handler: BaseHandler = BaseHandler { msg: Message -> handleMessage(msg) }
    private var player: MediaPlayer? = null
    private var playing = false

    private fun prepare(context: Context, musicId: Int, isMusic: Boolean): MusicPlayer {
        val lastMusicId = configResource
        if (lastMusicId == null || musicId != lastMusicId) {
            configResource = musicId
            // release() only clears the player while it is playing, so a paused player is also
            // released here and the new track is loaded.
            release()
            player?.release()
            player = null
        }
        if (player == null) {
            try {
                player = MediaPlayer.create(context, musicId)
                // Loops when isMusic is true; create and createDefault pass isEnabled here.
                player?.isLooping = isMusic
            } catch (e: Exception) {
                // leave the player unset if it cannot be created
            }

        }
        return this
    }

    private fun handleMessage(msg: Message): Boolean {
        if (msg.what == 1200) {
            player?.pause()
            playing = false
        }
        return true
    }

    fun release() {
        if (playing) {
            playing = false
            player?.stop()
            player?.release()
            player = null
        }
    }

    fun schedulePause() {
        if (playing) {
            // Example: schedulePause followed by play within 1500 ms removes the message, so
            // playback never pauses.
            handler.sendEmptyMessageDelayed(1200, 1500L)
        }
    }

    fun play() {
        handler.removeMessages(1200)
        if (!playing) {
            try {
                player?.start()
                playing = true
            } catch (e: IllegalStateException) {
                LogUtil.exception(e)
                EventTracker.showError(BaseApplication.getContext(), "音乐播放:" + LogUtil.getStackTrace(e))
            }

        }
    }

    companion object {
        private var isEnabled: Boolean = true
        /**
         * Last prepared resource id, shared by every call. Each prepare with a new id overwrites
         * it, so createDefault afterwards reloads that latest track rather than the configured
         * one.
         */
        private var configResource: Int? = AppConfigUtil.SETTING_MUSIC_ID.value()

        private var instance = MusicPlayer()

        fun createDefault(context: Context): MusicPlayer {
            return instance.prepare(context, configResource!!, isEnabled)
        }

        fun create(context: Context, musicId: Int): MusicPlayer {
            return instance.prepare(context, musicId, isEnabled)
        }

        fun createWithLoop(context: Context, musicId: Int, isMusic: Boolean): MusicPlayer {
            return instance.prepare(context, musicId, isMusic)
        }
    }
}
