package com.cyvanix.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A screen's title bar; TJActivity hands it to onInitTitleBar.
 */
public class BaseTitleBar extends FrameLayout {
    /**
     * The two-argument constructor lets layouts inflate this bar from XML.
     */
    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
