/*
 * Displays the text_activity layout and nothing else, with no state or logic.
 */
package com.ixtafen.order.poly360.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.love.poly.cn.R

class TestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.text_activity)
    }
}
