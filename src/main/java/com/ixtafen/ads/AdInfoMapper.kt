/*
 * Builds a copy of an Ad filled in from an ATAdInfo: the network name, placement id, revenue and
 * the raw info object. A missing placement or currency becomes an empty string, and the network
 * name comes from a fixed id-to-name table.
 */
package com.ixtafen.ads

import com.anythink.core.api.ATAdInfo
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdRevenue

fun Ad.toAd(atAdInfo: ATAdInfo): Ad {
  // Revenue is ecpm divided by 1000, which is the value of a single impression: an ecpm of 2.5
  // yields 0.0025.
  return copy(
    networkName = atAdInfo.getNetworkName(),
    adUnitId = atAdInfo.networkPlacementId ?: "",
    revenue = AdRevenue(
      value = atAdInfo.ecpm / 1000.0,
      currencyCode = atAdInfo.currency ?: ""
    ),
    rawInfo = atAdInfo
  )
}

/**
 * Any firm id not listed here maps to "unknown " followed by the id, so a new network still gets a
 * distinct name.
 */
private fun ATAdInfo.getNetworkName(): String {
  return when(networkFirmId) {
    1 -> "facebook"
    2 -> "admob"
    6 -> "Mintegral"
    32 -> "myTarget"
    39 -> "Huawei"
    35 -> "MyOffer"
    3 -> "inmobi"
    45 -> "Kidoz"
    10 -> "tapjoy"
    9 -> "chartboost"
    37 -> "fyber"
    8 -> "Tencent"
    22 -> "Baidu"
    17 -> "Oneway"
    15 -> "Toutiao"
    24 -> "Maio"
    11 -> "ironsource"
    5 -> "applovin"
    25 -> "StartApp"
    23 -> "Nend"
    14 -> "adcolony"
    19 -> "JinShanYun"
    12 -> "unity"
    26 -> "SuperAwesome"
    21 -> "appnext"
    7 -> "mopub"
    13 -> "vungle"
    16 -> "JuLiangChuanMei"
    4 -> "Flurry"
    29 -> "sigmob"
    28 -> "kuaishou"
    66 -> "TopOnAdx"
    36 -> "Ogury"
    else -> "unknown $networkFirmId"
  }
}
