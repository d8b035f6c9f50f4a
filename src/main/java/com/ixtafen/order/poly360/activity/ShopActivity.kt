/*
 * Shows the shop screen and hides offers that are already owned, going by the stored IS_VIP,
 * IS_REMOVE_AD and IS_LOCK_IMG flags. The companion's applyVip sets those flags. Both dialogs are
 * created in onInitView and destroyed in onDestroy, so onInitView must run first.
 */
package com.ixtafen.order.poly360.activity

import android.content.Context
import android.graphics.Paint
import android.view.View

import com.ixtafen.love.poly.cn.R
import android.widget.TextView
import com.ixtafen.order.poly360.base.AppActivity
import com.ixtafen.order.poly360.dialog.ShopDialog
import com.ixtafen.order.poly360.dialog.TipDialog
import com.ixtafen.order.poly360.utils.AppConfigUtil.BUY_VIP_SEND_STAR
import com.ixtafen.order.poly360.utils.AppConfigUtil.GAME_STAR_DOUBLE
import com.ixtafen.order.poly360.utils.AppConfigUtil.IS_LOCK_IMG
import com.ixtafen.order.poly360.utils.AppConfigUtil.IS_REMOVE_AD
import com.ixtafen.order.poly360.utils.AppConfigUtil.IS_VIP
import com.ixtafen.order.poly360.utils.AppConfigUtil.Tools_Tip_Num
import com.cyvanix.framework.utils.DeviceUtil
import com.cyvanix.framework.utils.Tools

class ShopActivity : AppActivity() {
    private val ivBack by lazy { findViewById<View>(R.id.ivBack) }
    private val tvPriceDaze by lazy { findViewById<TextView>(R.id.tvPriceDaze) }
    private val tvBuyAd by lazy { findViewById<View>(R.id.tvBuyAd) }
    private val tvBuyTip by lazy { findViewById<View>(R.id.tvBuyTip) }
    private val tvBuyPic by lazy { findViewById<View>(R.id.tvBuyPic) }
    private val llBuyAll by lazy { findViewById<View>(R.id.llBuyAll) }
    private val conLayoutAll by lazy { findViewById<View>(R.id.conLayoutAll) }
    private val llVipOn by lazy { findViewById<View>(R.id.llVipOn) }
    private val llAD by lazy { findViewById<View>(R.id.llAD) }
    private val llLockImage by lazy { findViewById<View>(R.id.llLockImage) }
    private val tvReset by lazy { findViewById<View>(R.id.tvReset) }
    private val ivMountain by lazy { findViewById<View>(R.id.ivMountain) }

    companion object ShopCompanion {
        /**
         * Acts only while IS_VIP is false, so a second call changes nothing. It sets the VIP,
         * image-unlock and ad-removal flags, and sets Tools_Tip_Num to 999.
         */
        fun applyVip(context: Context, isBuy: Boolean = false, isReward: Boolean = false) {
            if (!IS_VIP.value()!!) {
                IS_VIP.value(true)
                IS_LOCK_IMG.value(true)
                IS_REMOVE_AD.value(true)
                Tools_Tip_Num.value(999)
                // The star bonus is given once, because BUY_VIP_SEND_STAR is cleared before 99999
                // is added. For example, a count of 10 becomes 100009.
                if (BUY_VIP_SEND_STAR.value()!!) {
                    BUY_VIP_SEND_STAR.value(false)
                    GAME_STAR_DOUBLE.value(GAME_STAR_DOUBLE.value!! + 99999)
                }
            }
        }
    }


    private lateinit var shopDialog: ShopDialog
    private lateinit var tipDialog:TipDialog

    override fun onDestroy() {
        super.onDestroy()
        shopDialog.destroy()
        tipDialog.destroy()
    }

    override fun onInitView() {
        setContentView(R.layout.shop_activity_layout)
        setMusicAllowed(false)
        Tools.setOnclickBackground(ivBack, false)
        ivBack.setOnClickListener {
            finish()
        }
        // Assigning the flags replaces all paint flags with strike-through alone.
        tvPriceDaze.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        Tools.setOnclickBackground(tvBuyAd, false)
        Tools.setOnclickBackground(tvBuyTip, false)
        Tools.setOnclickBackground(tvBuyPic, false)
        Tools.setOnclickBackground(llBuyAll, false)
        // A VIP user sees the VIP block in place of the whole purchase layout. The next two checks
        // hide single offers already granted.
        if (IS_VIP.value()!!) {
            conLayoutAll.visibility = View.GONE
            llVipOn.visibility = View.VISIBLE
        }
        if (IS_REMOVE_AD.value()!!) {
            llAD.visibility = View.GONE
        }
        if (IS_LOCK_IMG.value()!!) {
            llLockImage.visibility = View.GONE
        }
        tipDialog= TipDialog(this)
        tvReset.setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
        }
        shopDialog = ShopDialog(this)
        // Width equals the screen width, and height is width*288/1080, so a 1080 px screen gives
        // 288 px.
        ivMountain.post {
            val screenWidth=DeviceUtil.getScreenWidth()
            ivMountain.layoutParams.width=screenWidth
            ivMountain.layoutParams.height=(screenWidth*288f/1080).toInt()
        }
    }

    override fun onLoadData() {

    }
}
