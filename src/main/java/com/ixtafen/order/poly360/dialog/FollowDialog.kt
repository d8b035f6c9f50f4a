/*
 * Shows a follow prompt. Continue records the follow in Paper, copies the current video count into
 * the last-shown follow count, and opens the target URL in the YouTube or Facebook app, falling
 * back to a plain view intent. Dismissing also stops the Lottie animation.
 */
package com.ixtafen.order.poly360.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.utils.AppConfigUtil
import io.paperdb.Paper

class FollowDialog(context: Context) : BaseDialog(context, R.layout.dialog_youtobe_layout) {
    private var followInfo: FollowInfo? = null

    override fun onBtContinueClick(view: View) {
        if(followInfo != null){
            // Needs a non-null type, which is used as the key in the follow book.
            Paper.book("follow").write(followInfo!!.type!!,true)
            AppConfigUtil.LAST_SHOW_FOLLOW_NUM.value(AppConfigUtil.SHOW_VIDEO_NUM.value<Int>())
            // Other types are only recorded; nothing is opened for them.
            if(followInfo!!.type == "youtube") {
                openInYoutube(followInfo!!.url)
            }else if(followInfo!!.type == "facebook"){
                openInFacebook(followInfo!!.url)
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        findViewById<LottieAnimationView>(R.id.lottieView).cancelAnimation()
    }

    private fun openInYoutube(youtubeURL: String?){
        if(youtubeURL == null){
            return
        }
        // Names YouTube's URL activity directly; if startActivity throws, for example when that
        // app is missing, the catch retries with a plain view intent.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(youtubeURL)
            intent.setClassName("com.google.android.youtube", "com.google.android.youtube.UrlActivity")
            context.startActivity(intent)
        }catch (e:Exception){
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(youtubeURL)
            context.startActivity(intent)
        }
    }

    private fun openInFacebook(fbURL:String?){
        try {
            // setPackage limits resolution to the Facebook app; a failure falls back the same way.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fbURL))
            intent.setPackage("com.facebook.katana")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }catch (e:Exception){
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(fbURL)
            context.startActivity(intent)
        }
    }

    fun isAvailable(): Boolean {
        return false
    }
}
