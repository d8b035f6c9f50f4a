// Stand-in for Fineboost's com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener (not
// served): told when a fetch of remote values has finished and when fetched values became active.
package com.fineboost.sdk.cconfig.listener;

public interface ConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
