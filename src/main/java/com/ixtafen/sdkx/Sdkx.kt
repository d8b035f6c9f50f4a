package com.ixtafen.sdkx

/**
 * Read only once, by the lazy initializer of ads, so assignments after that first read are
 * ignored.
 */
private var adsComponent: AdsComponent? = null
private var sdkXComponent: SdkXComponent? = null

/**
 * 获取广告组件实例。
 *
 * 如果广告组件尚未被注入，则返回一个只使用接口默认实现的实例。
 */
val ads: AdsComponent by lazy {
    // The lazy block runs at first access, which fixes the choice between injected and default for
    // good.
    adsComponent ?: object : AdsComponent {} // 如果adsComponent为空，则使用接口默认实现作为替代
}

/**
 * 获取SDKX组件实例。
 *
 * 如果SDKX组件尚未被注入，则返回一个只使用接口默认实现的实例。
 */
val sdkX: SdkXComponent by lazy {
    sdkXComponent ?: object : SdkXComponent {}
}

/**
 * 注入广告组件实例。
 *
 * 需在首次访问 [ads] 之前调用，之后注入的实例不会再被使用。
 *
 * @param adsComponent 要注入的广告组件实例
 */
@InternalApi
fun injectAdsComponent(adsComponent: AdsComponent) {
    com.ixtafen.sdkx.adsComponent = adsComponent
}

/**
 * 注入SDKX组件实例。
 *
 * 需在首次访问 [sdkX] 之前调用，之后注入的实例不会再被使用。
 *
 * @param sdkXComponent 要注入的SDKX组件实例
 */
@InternalApi
fun injectSdkXComponent(sdkXComponent: SdkXComponent) {
    com.ixtafen.sdkx.sdkXComponent = sdkXComponent
}
