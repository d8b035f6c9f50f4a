// Stand-in for Umeng's com.umeng.cconfig.listener.OnConfigStatusChangedListener (not served):
// told when a fetch of remote values has finished and when fetched values became active.
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
