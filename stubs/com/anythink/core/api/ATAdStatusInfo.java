// Stand-in for TopOn/AnyThink's com.anythink.core.api.ATAdStatusInfo (not served): whether an ad
// is loading.
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final boolean loading;

    public ATAdStatusInfo(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
