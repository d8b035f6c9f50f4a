/*
 * Four destinations that trackEvent and setUserProperty address.
 */
package com.ixtafen.sdkx

enum class EventEndPoint {
    YF,
    ADJUST,
    UMENG,
    FIREBASE,
}
