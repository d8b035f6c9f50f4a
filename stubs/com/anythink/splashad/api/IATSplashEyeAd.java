// Stand-in for TopOn/AnyThink's com.anythink.splashad.api.IATSplashEyeAd (not served): the small
// ad a splash may leave behind after it closes.
package com.anythink.splashad.api;

public interface IATSplashEyeAd {
    void destroy();
}
