/*
 * Each time the content changes, the window's view tree is searched depth first, children in
 * order, and the first title bar found goes to onInitTitleBar.
 */
package com.cyvanix.framework.tjbase;

import android.view.View;
import android.view.ViewGroup;

import com.cyvanix.framework.base.BaseActivity;
import com.cyvanix.framework.ui.BaseTitleBar;

/**
 * BaseActivity that hands the layout's title bar, when it has one, to onInitTitleBar once the
 * layout is set.
 */
public abstract class TJActivity extends BaseActivity {

    protected abstract void onInitTitleBar(BaseTitleBar titleBar);

    @Override
    public void onContentChanged() {
        // setContentView triggers this callback, so with the layout set in onInitView the title
        // bar is set up before onLoadData; a layout with no title bar skips the hook.
        super.onContentChanged();
        BaseTitleBar titleBar = findTitleBar(getWindow().getDecorView());
        if (titleBar != null) {
            onInitTitleBar(titleBar);
        }
    }

    private static BaseTitleBar findTitleBar(View view) {
        if (view instanceof BaseTitleBar) return (BaseTitleBar) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                BaseTitleBar found = findTitleBar(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
