/*
 * Shows the privacy policy or the terms in a WebView, using HTML that EwPolicySDK builds for the
 * mainland China account with white text on a translucent black background. onInitValues turns off
 * ads and music and keeps the title extra; onInitView sets the layout, makes the back icon and the
 * back key finish the activity, picks the page from the intent and sets the matching title.
 */
package com.ixtafen.order.poly360.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtafen.love.poly.cn.R;
import com.ixtafen.order.poly360.base.AppActivity;
import com.ixtafen.order.poly360.model.enums.SettingEnum;
import com.ixtafen.policy.EwPolicySDK;

public class PrivacyActivity extends AppActivity {

    WebView webView;
    TextView titleView;
    View titleBar;
    private String title;

    private void close() {
        finish();
    }

    private void onBackClicked(View v) {
        close();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onInitValues(Bundle savedInstanceState) {
        super.onInitValues(savedInstanceState);
        setAdEnabled(false);
        // Falls back to the terms title when the intent carries none.
        title = getIntent().getStringExtra("title");
        titleBar = findViewById(R.id.rlTitle);
        if(title==null){
            title = getString(SettingEnum.Terms.titleResId);
        }
        setMusicAllowed(false);
    }

    @Override
    protected void onInitView() {
        setContentView(R.layout.private_cypolicy_activity_layout);
        webView = findViewById(com.ixtafen.lib.sdk.R.id.webView);
        titleView = findViewById(R.id.tvTitle);
        titleBar = findViewById(R.id.rlTitle);
        findViewById(R.id.ivBack).setOnClickListener(this::onBackClicked);
        titleView.setText(title);
        String page = getIntent().getStringExtra("page");
        Uri data = getIntent().getData();
        String privacy = null;
        if(data!=null){
            privacy = data.getPath();
        }
        boolean isPrivacy;
        // && binds before ||, so privacy is chosen when either the intent data path or the page
        // extra contains private: a link path /private or a page extra private_policy shows
        // privacy, while no data and no page extra shows terms.
        isPrivacy = privacy != null && privacy.contains("private")
                || (page != null && page.contains("private"));
        // 1 selects the privacy page, 2 the terms page
        int pageType = 1;
        if (!isPrivacy) {
            pageType = 2;
        }
        String html = EwPolicySDK.createPolicyBuilder(this)
                .setAccount(EwPolicySDK.PolicyAccount.MAINLAND_CHINA)
                .setContentType(pageType)
                .setTextColor(Color.WHITE)
                .setBgColor(0x45000000)
                .build();
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        // This replaces the text set from the title extra, so the shown title always follows the
        // chosen page.
        if (isPrivacy) {
            titleView.setText(R.string.setting_item_private);
        } else {
            titleView.setText(R.string.setting_item_terms);
        }
    }

    @Override
    protected void onLoadData() {

    }
}
