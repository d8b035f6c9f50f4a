/*
 * Runs a pick-one card draw. showCards fills up to four cards from a list and flips them in after
 * a short delay. A tap on a card picks the matching ImageInfo; the picked card plays a select
 * animation while the others and the texts fade out, and then the dialog closes. Subclasses hook
 * onCardPicked and onCardChosen.
 */
package com.ixtafen.order.poly360.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.ixtafen.order.poly360.ui.MagicCardView
import com.cyvanix.framework.utils.Tools
import java.util.Locale

open class MagicCardDialog(context: Context) : BaseDialog(context, R.layout.dialog_star_activity_buy_layout) {

    /**
     * Order matters: a card's position here is its index into imageInfos.
     */
    private val cardViews = arrayListOf<MagicCardView>(
        findViewById(R.id.magicCard1View),
        findViewById(R.id.magicCard2View),
        findViewById(R.id.magicCard3View),
        findViewById(R.id.magicCard4View),
    )

    private val imageInfos = arrayListOf<ImageInfo>()

    /**
     * Blocks further taps after a pick until dismiss clears it.
     */
    private var cardPicked = false


    /**
     * Clearing the flag here lets the next showCards accept a tap again.
     */
    override fun dismiss() {
        super.dismiss()
        cardPicked = false
    }

    fun showCards(list: List<ImageInfo>) {
        // Alphas are restored because the last pick faded the title, content and close button to
        // zero.
        super.show()
        findViewById<TextView>(R.id.tvTitle).apply {
            alpha = 1f
        }
        findViewById<TextView>(R.id.tvContent).apply {
            alpha = 1f
        }
        findViewById<AppCompatImageView>(R.id.fw_dialog_win_bt_close).apply {
            alpha = 1f
        }
        imageInfos.clear()
        imageInfos.addAll(list)
        findViewById<TextView>(R.id.tvContent).text = String.format(
            Locale.getDefault(),
            context.getString(R.string.star_activity_d_star_draw_card, 30)
        )

        // All cards start hidden, and only the first list.size cards are shown after 180 ms. For
        // example, a list of 2 reveals cards 1 and 2 and leaves cards 3 and 4 invisible.
        cardViews.forEach { it.visibility = View.INVISIBLE }
        baseHandler.postDelayed({
            cardViews.forEachIndexed { index, view ->
                if (index < list.size) {
                    view.visibility = View.VISIBLE
                    view.startFlip(index)
                }
            }
        }, 180)
    }

    override fun onInitClick() = intArrayOf(
        R.id.magicCard1View,
        R.id.magicCard2View,
        R.id.magicCard3View,
        R.id.magicCard4View
    )

    /**
     * Turns off cancel and outside-touch closing, so the back key and taps outside do not close
     * it.
     */
    override fun onInitView(baseView: View) {
        super.onInitView(baseView)
        canOutsideClose = false
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setBtClickClose(false)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Once a card is picked, this also ignores the close button.
        if (Tools.cantOnclik() || cardPicked) return
        if (v is MagicCardView) {
            cardPicked = true
            // onCardPicked fires at once, onCardChosen only after the select animation, and
            // dismiss follows 380 ms after that.
            onCardPicked()
            val indexOf = cardViews.indexOf(v)
            val imageInfo = imageInfos[indexOf]
            for (view in cardViews) {
                if (v == view) {
                    view.playSelectAnim {
                        onCardChosen(imageInfo)
                        baseHandler.postDelayed({
                            dismiss()
                        }, 380)
                    }
                    findViewById<TextView>(R.id.tvTitle).animate().alpha(0f)
                    findViewById<TextView>(R.id.tvContent).animate().alpha(0f)
                    findViewById<AppCompatImageView>(R.id.fw_dialog_win_bt_close).animate().alpha(0f)
                } else {
                    view.cancelFlip()
                    view.animate().alpha(0f)
                }
            }
        } else if (v.id == R.id.fw_dialog_win_bt_close) {
            dismiss()
        }
    }

    open fun onCardPicked() {
    }

    open fun onCardChosen(info: ImageInfo) {

    }

}
