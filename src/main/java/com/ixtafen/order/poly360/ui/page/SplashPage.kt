/*
 * A splash page that finishes after 2300 ms. If the user first taps ivArg to open the agreement
 * dialog, the page instead finishes when that dialog is dismissed.
 */
package com.ixtafen.order.poly360.ui.page

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.policy.EwPolicySDK

class SplashPage(context: Context): PageLayout(context) {
    private var bClicked = false
    private var bDialog = false

    init {
        inflate(context, R.layout.splash_activity_layout, this)
    }

    private fun agreeAndGo(){
        // Before any tap, this check passes. After a tap, it passes only once the dialog has been
        // dismissed, and from then on it also passes when the timer fires.
        if(!bClicked || bDialog){
            notifyFinish()
        }
    }

    private fun setDialog(dialog: DialogInterface){
        bDialog = true
        agreeAndGo()
    }

    private fun onArgClick(view: View?){
        bClicked = true
        EwPolicySDK.newAgreementBuilder(context)
            .setAge(8)
            .setOnDismissListener {
                setDialog(it)
            }
            .show()
    }

    override fun onCreate(savedInstanceSate: Bundle?){
        findViewById<ImageView>(R.id.ivArg).setOnClickListener {
            onArgClick(it)
        }

        Handler(Looper.getMainLooper()).postDelayed({
            agreeAndGo()
        },2300)
    }

    override fun onLayoutInit(context: Context) {
    }

}
