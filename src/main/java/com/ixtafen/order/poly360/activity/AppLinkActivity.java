/*
 * Screen whose view setup only calls startActivityAndFinish with LauncherActivity; loading data
 * does nothing.
 */
package com.ixtafen.order.poly360.activity;

import com.ixtafen.order.poly360.base.AppActivity;

public class AppLinkActivity extends AppActivity {



    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onInitView() {
        startActivityAndFinish(LauncherActivity.class);
    }

}
