// Stand-in for TopOn/AnyThink's com.anythink.core.api.ATAdInfo (not served): what an ad event
// tells about the network that filled it. The stand-in fills its ads itself (no network id,
// no revenue), so the unit id is the placement asked for.
package com.anythink.core.api;

public class ATAdInfo {
    private final String networkPlacementId;

    public ATAdInfo(String networkPlacementId) {
        this.networkPlacementId = networkPlacementId;
    }

    public int getNetworkFirmId() {
        return 0;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public double getEcpm() {
        return 0.0;
    }

    public String getCurrency() {
        return "USD";
    }
}
