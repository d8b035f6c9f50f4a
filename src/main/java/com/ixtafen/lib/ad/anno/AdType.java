package com.ixtafen.lib.ad.anno;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The ad type names the ad layer passes around as strings.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"banner", "interstitial", "interstitial_video", "video", "splash", "native"})
public @interface AdType {
}
