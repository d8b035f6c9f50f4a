// Stand-in for TopOn/AnyThink's com.anythink.splashad.api.ATSplashAdExtraInfo (not served): what
// a splash leaves behind when it closes. The stand-in's splash leaves no eye ad.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
    public IATSplashEyeAd getAtSplashEyeAd() {
        return null;
    }
}
