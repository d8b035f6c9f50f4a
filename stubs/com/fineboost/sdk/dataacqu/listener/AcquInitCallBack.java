// Stand-in for Fineboost's com.fineboost.sdk.dataacqu.listener.AcquInitCallBack (not served):
// the outcome of YFDataAgent.init.
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String message);
}
