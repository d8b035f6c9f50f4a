/*
 * Wraps a BillingHandler behind acknowledge, consume, order-query and product-detail operations,
 * each gated on an initialized flag and a true result from the handler's connection check. The
 * handler is created with a DispatchListener that logs every event and passes it on to the static
 * listener list. For purchases, the dispatcher also records pending tokens in the store, logs pay
 * and purchase events, reports verification data, runs and clears the one-shot purchase callbacks,
 * and finally auto-consumes or auto-acknowledges according to BillingConfig. Product details are
 * fetched by chaining consumable, non-consumable and subscription queries into one shared list
 * that is delivered once at the end.
 */
package com.ixtafen.lib.billing;

import util.Prefs;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.handler.BillingHandler;
import com.ixtafen.lib.billing.core.info.BillingConfig;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.billing.core.utils.BillingEasyLog;
import com.ixtafen.lib.core.manager.SdkPresenceChecker;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.event.info.PayEventInfo;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.EyewindSdk2;

/**
 * 内购管理器
 */
public class BillingManager {

    /**
     * Must be declared before billingHandler: instance field initializers run in textual order, so
     * placing it later would hand the handler a null listener.
     */
    private final DispatchListener dispatchListener = new DispatchListener();

    /**
     * 处理器
     */
    private final BillingHandler billingHandler = BillingHandler.createBillingHandler(dispatchListener);

    /**
     * 配置
     */
    private static final BillingConfig config = new BillingConfig();

    /**
     * 存储类
     */
    private Prefs.Store store;

    /**
     * 是否已经初始化
     */
    private boolean initialized = false;

    /**
     * 所有的监听器
     */
    private static final CopyOnWriteArrayList<BillingEasyListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Callbacks here receive the next onPurchases result, whatever its outcome, and are then all
     * removed, so each one fires at most once.
     */
    private static final CopyOnWriteArrayList<EasyCallBack<List<PurchaseInfo>>> purchaseCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Source of the code lists for product queries; getProductCodes filters these by their type
     * string.
     */
    private static final CopyOnWriteArrayList<ProductConfig> productConfigs = new CopyOnWriteArrayList<>();

    /**
     * Adapts an optional callback to product-detail results; with a null callback the result is
     * dropped.
     */
    private static class ProductListListener implements BillingEasyListener {
        @Nullable
        private final EasyCallBack<List<ProductInfo>> callback;

        public ProductListListener(@Nullable EasyCallBack<List<ProductInfo>> callback) {
            this.callback = callback;
        }

        @Override
        public void onQueryProduct(@NonNull BillingEasyResult result, @NonNull List<ProductInfo> productInfos) {
            if (callback == null) return;
            callback.callback(result, productInfos);
        }
    }

    /**
     * Routes both purchase updates and order-query results to the same callback; the product type
     * of an order query is not passed on.
     */
    private static class PurchaseListListener implements BillingEasyListener {
        @Nullable
        private final EasyCallBack<List<PurchaseInfo>> callback;

        public PurchaseListListener(@Nullable EasyCallBack<List<PurchaseInfo>> callback) {
            this.callback = callback;
        }

        @Override
        public void onPurchases(@NonNull BillingEasyResult result, @NonNull List<PurchaseInfo> purchaseInfoList) {
            if (callback == null) return;
            callback.callback(result, purchaseInfoList);
        }

        @Override
        public void onQueryOrder(@NonNull BillingEasyResult result, @ProductType String productType, @NonNull List<PurchaseInfo> purchaseInfoList) {
            if (callback == null) return;
            callback.callback(result, purchaseInfoList);
        }
    }

    /**
     * One callback serves both acknowledge and consume results, receiving the token that the
     * operation was run for.
     */
    private static class AckConsumeListener implements BillingEasyListener {
        @Nullable
        private final EasyCallBack<String> callback;

        public AckConsumeListener(@Nullable EasyCallBack<String> callback) {
            this.callback = callback;
        }

        @Override
        public void onAcknowledge(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
            if (callback == null) return;
            callback.callback(result, purchaseToken);
        }

        @Override
        public void onConsume(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
            if (callback == null) return;
            callback.callback(result, purchaseToken);
        }
    }

    /**
     * Maps a connection result to its isSuccess flag when a callback is set; the calls below pass
     * one with no callback.
     */
    private static class ConnectionListener implements BillingEasyListener {
        @Nullable
        private EasyCallBack<Boolean> callback;

        public ConnectionListener() {}

        @Override
        public void onConnection(@NonNull BillingEasyResult result) {
            if (callback == null) return;
            callback.callback(result, result.isSuccess);
        }
    }

    /**
     * 默认的监听回调
     */
    private class DispatchListener implements BillingEasyListener {

        /**
         * Both counters are shared by every token in a batch and are reset at the start of each
         * autoHandlePurchases pass, so a batch gets at most three automatic retries of each kind
         * in total, not three per token.
         */
        public int consumeRetries = 0;
        public int acknowledgeRetries = 0;

        /**
         * 重置重试计数
         */
        private void resetRetryCounters() {
            consumeRetries = 0;
            acknowledgeRetries = 0;
        }

        /**
         * 自动处理消耗/确认产品(购买成功或已拥有时才判断)
         */
        private void autoHandlePurchases(BillingEasyResult result, List<PurchaseInfo> purchaseInfoList) {
            // Runs only when at least one auto flag is on and the result is a success or an
            // already-owned error, so items that are already owned after a failed purchase are
            // still finished.
            if ((!config.isAutoConsume && !config.isAutoAcknowledge) ||
                    (!result.isSuccess && !result.isErrorOwned)) {
                return;
            }

            resetRetryCounters();
            for (PurchaseInfo info : purchaseInfoList) {
                // Invalid purchases get no delayed-purchase callback and no consume or
                // acknowledge.
                if (!info.isValid()) {
                    continue;
                }

                // 判断是否为延期订单，并回调
                String purchaseMd5 = TokenDigest.digest(info.getPurchaseToken());
                // A stored 2 is the pending marker written by onPurchases under the token's
                // digest; rewriting it to 1 makes onDelayedPurchase fire only once per token on
                // later passes.
                if (store.getInt(purchaseMd5, 0) == 2) {
                    store.putInt(purchaseMd5, 1);
                    onDelayedPurchase(info);
                }

                // Consumable products are consumed even if already acknowledged; all other
                // products are acknowledged only while not yet acknowledged.
                for (ProductConfig productConfig : info.getProductList()) {
                    if (productConfig.canConsume()) {
                        if (config.isAutoConsume && info.getPurchaseToken() != null) {
                            consumePurchase(info.getPurchaseToken(), null);
                        }
                    } else {
                        if (!info.isAcknowledged() && config.isAutoAcknowledge && info.getPurchaseToken() != null) {
                            acknowledgePurchase(info.getPurchaseToken(), null);
                        }
                    }
                }
            }
        }

        @Override
        public void onAcknowledge(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
            if (!result.isSuccess) {
                IxtafenLog.logBilling("【onAcknowledge】false,reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
            } else {
                IxtafenLog.logBilling("【onAcknowledge】true:" + purchaseToken);
            }
            // Listeners see every result, including failures that are about to be retried.
            for (BillingEasyListener listener : listeners) {
                listener.onAcknowledge(result, purchaseToken);
            }

            // 失败且不是未拥有，并且开了自动Acknowledge，就再次Acknowledge，最多重试3次
            if (!result.isSuccess && result.state != BillingEasyResult.State.ERROR_NOT_OWNED &&
                    config.isAutoAcknowledge && acknowledgeRetries < 3) {
                // ERROR_NOT_OWNED is not retried. With the counter at 0, the first three failures
                // each retry (0→1→2→3) and the fourth stops. Retries pass no callback, so the
                // original caller's callback does not see their results.
                acknowledgeRetries++;
                acknowledgePurchase(purchaseToken, null);
            }
        }

        @Override
        public void onConnection(@NonNull BillingEasyResult result) {
            if (!result.isSuccess) {
                IxtafenLog.logBilling("【onConnection】false,reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
            } else {
                IxtafenLog.logBilling("【onConnection】true");
                // Product details for all configured codes are fetched right after a successful
                // connection, before listeners learn of it; the query's listener has no callback,
                // and the call returns early if the manager is not initialized.
                queryOwnedProducts(null);
            }
            for (BillingEasyListener listener : listeners) {
                listener.onConnection(result);
            }
        }

        @Override
        public void onConsume(@NonNull BillingEasyResult result, @NonNull String purchaseToken) {
            if (!result.isSuccess) {
                IxtafenLog.logBilling("【onConsume】false,reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
            } else {
                IxtafenLog.logBilling("【onConsume】true:" + purchaseToken);
            }
            for (BillingEasyListener listener : listeners) {
                listener.onConsume(result, purchaseToken);
            }

            // 失败且不是未拥有，并且开了自动consume，就重新consume，最多重试3次
            if (!result.isSuccess && result.state != BillingEasyResult.State.ERROR_NOT_OWNED &&
                    config.isAutoConsume && consumeRetries < 3) {
                consumeRetries++;
                consumePurchase(purchaseToken, null);
            }
        }

        @Override
        public void onDelayedPurchase(@NonNull PurchaseInfo purchaseInfo) {
            // Expects a non-empty product list whose first entry is a ProductConfig; an empty list
            // would throw here before any listener is told.
            IxtafenLog.logBilling("【onDelayedPurchase】" + ((ProductConfig) purchaseInfo.getProductList().get(0)).getCode());
            for (BillingEasyListener listener : listeners) {
                listener.onDelayedPurchase(purchaseInfo);
            }
        }

        @Override
        public void onDisconnected() {
            IxtafenLog.logBilling("【onDisconnected】");
            for (BillingEasyListener listener : listeners) {
                listener.onDisconnected();
            }
        }

        @Override
        public void onPurchases(@NonNull BillingEasyResult result, @NonNull List<PurchaseInfo> purchaseInfoList) {
            if (!result.isSuccess) {
                // Cancellation is checked first, so a result flagged both cancelled and error
                // counts as a cancel; pay events are logged only when auto events are enabled, and
                // any other failure is only logged.
                if (result.isCancel || result.state == BillingEasyResult.State.CANCEL) {
                    IxtafenLog.logBilling("【onPurchases】reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
                    if (EyewindSdk2.getConfig().isAutoEvent()) EventTracker.logPayEvent(new PayEventInfo.Builder("pay_cancel").build());
                } else if (result.isError || result.state == BillingEasyResult.State.ERROR_OTHER) {
                    IxtafenLog.logBilling("【onPurchases】reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
                    if (EyewindSdk2.getConfig().isAutoEvent()) EventTracker.logPayEvent(new PayEventInfo.Builder("pay_error").build());
                } else {
                    IxtafenLog.logBilling("【onPurchases】reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
                }
            } else {
                IxtafenLog.logBilling("【onPurchases】true");
                for (PurchaseInfo purchaseInfo : purchaseInfoList) {
                    // 记录待处理订单状态
                    if (purchaseInfo.getState() == 2) {
                        // autoHandlePurchases reads this marker on this or a later pass and raises
                        // onDelayedPurchase once when the purchase is valid.
                        store.putInt(TokenDigest.digest(purchaseInfo.getPurchaseToken()), purchaseInfo.getState());
                    }

                    // 购买埋点
                    if (purchaseInfo.isValid() && EyewindSdk2.getConfig().isAutoEvent()) {
                        // One pay_ok event is logged per product of a valid purchase, carrying the
                        // product code and the order id.
                        for (ProductConfig productConfig : purchaseInfo.getProductList()) {
                            EventTracker.logPayEvent(new PayEventInfo.Builder("pay_ok")
                                    .setItemId(productConfig.getCode())
                                    .setOrderId(purchaseInfo.getOrderId())
                                    .build());

                            ProductInfo info = purchaseInfo.getProductInfo(productConfig.getCode());
                            // When no ProductInfo matches the product code, no verification data
                            // and no purchase event are produced for it.
                            if (info != null) {
                                // Verification data is only built when purchase verification is
                                // enabled and Google product details are present.
                                if (SdkPresenceChecker.isPurchaseVerifyEnabled()) {
                                    ProductInfo.GoogleProductDetails googleProductDetails = info.getGoogleProductDetails();
                                    if (googleProductDetails != null) {
                                        String type = googleProductDetails.getType();
                                        String sku = productConfig.getCode();
                                        String price = info.getPrice();
                                        long priceAmountMicros = info.getPriceAmountMicros();
                                        String priceCurrencyCode = info.getPriceCurrencyCode();
                                        String orderId = purchaseInfo.getOrderId();
                                        String purchaseToken = purchaseInfo.getPurchaseToken();
                                        long purchaseTime = purchaseInfo.getPurchaseTime();

                                        // 参数判空和初始化
                                        boolean param1 = type.isEmpty();
                                        // Each string field is checked with isEmpty, so the fields
                                        // must be non-null here; the two numeric fields count as
                                        // missing when they are zero or negative.
                                        boolean param2 = sku.isEmpty();
                                        boolean param3 = price.isEmpty();
                                        boolean param4 = priceAmountMicros <= 0;
                                        boolean param5 = priceCurrencyCode.isEmpty();
                                        boolean param6 = orderId.isEmpty();
                                        boolean param7 = purchaseToken.isEmpty();
                                        boolean param8 = purchaseTime <= 0;
                                        // eventValid is sticky once false: a later complete
                                        // purchase cannot set it back to true, because the else
                                        // branch only sets true while it is still null.
                                        if (param1 || param2 || param3 || param4 || param5 || param6 || param7 || param8) {
                                            eventValid = false;
                                            IxtafenLog.e("【埋点】该埋点存在错误，请检查【ARS内购验证】");
                                        } else if (eventValid == null) {
                                            eventValid = true;
                                        }

                                        // 内购验证数据上报（Debug模式下不上报）
                                        if (!EyewindSdk2.isDebug()) {
                                            IxtafenLog.iMust("内购验证数据上报:" + sku);
                                            // The report is sent whether or not the field checks
                                            // passed; only debug mode suppresses it.
                                            PurchaseVerifier.report(type, sku, price, priceAmountMicros, priceCurrencyCode, orderId, purchaseToken, purchaseTime);
                                        } else {
                                            IxtafenLog.logBilling("[!注意]Debug模式下不上报内购验证数据：" + sku);
                                        }
                                    }
                                }

                                // 购买事件
                                Bundle params = new Bundle();
                                // Converts micros to currency units, e.g. 1990000 becomes 1.99.
                                params.putDouble("value", info.getPriceAmountMicros() / 1000000.0);
                                params.putString("currency", info.getPriceCurrencyCode());
                                // Logged whenever a ProductInfo is found, independent of the
                                // verification setting and debug mode.
                                EventTracker.logEventAsync(EyewindSdk2.getContext(), "purchase", params);
                            }
                        }
                    }
                }
            }
            // One-shot callbacks run before the listeners and before auto handling, then the list
            // is emptied.
            for (EasyCallBack<List<PurchaseInfo>> callback : purchaseCallbacks) {
                callback.callback(result, purchaseInfoList);
            }
            clearPurchaseCallbacks();
            for (BillingEasyListener listener : listeners) {
                listener.onPurchases(result, purchaseInfoList);
            }

            // Auto consume or acknowledge runs last, after every listener has seen the purchase
            // result.
            autoHandlePurchases(result, purchaseInfoList);
        }

        @Override
        public void onQueryOrder(@NonNull BillingEasyResult result, @ProductType String productType, @NonNull List<PurchaseInfo> purchaseInfoList) {
            if (!result.isSuccess) {
                IxtafenLog.logBilling("【onQueryOrder】false,reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
            } else {
                IxtafenLog.logBilling("【onQueryOrder】true:" + productType + "," + purchaseInfoList.size());
            }
            for (BillingEasyListener listener : listeners) {
                listener.onQueryOrder(result, productType, purchaseInfoList);
            }

            // Order queries also feed auto handling, so owned purchases that were not finished
            // earlier are consumed or acknowledged here.
            autoHandlePurchases(result, purchaseInfoList);
        }

        @Override
        public void onQueryOrderHistory(@NonNull BillingEasyResult result, @ProductType String productType, @NonNull List<PurchaseHistoryInfo> historyInfoList) {
            if (!result.isSuccess) {
                IxtafenLog.logBilling("【onQueryOrderHistory】false,reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
            } else {
                IxtafenLog.logBilling("【onQueryOrderHistory】true:" + productType + "," + historyInfoList.size());
            }

            // 历史回调
            for (BillingEasyListener listener : listeners) {
                listener.onQueryOrderHistory(result, productType, historyInfoList);
            }
        }

        @Override
        public void onQueryProduct(@NonNull BillingEasyResult result, @NonNull List<ProductInfo> productInfoList) {
            if (result.isSuccess) {
                IxtafenLog.logBilling("【onQueryProduct】true:" + productInfoList.size());
            } else {
                IxtafenLog.logBilling("【onQueryProduct】false,reqCode:" + result.responseCode + ",reqMsg:" + result.responseMsg);
            }

            // 产品回调
            for (BillingEasyListener listener : listeners) {
                listener.onQueryProduct(result, productInfoList);
            }
        }
    }

    /**
     * Tri-state shared by all instances: null until a purchase has been checked, true after the
     * first complete one, false from the first incomplete one onward.
     */
    private static Boolean eventValid;

    private static void clearPurchaseCallbacks() {
        purchaseCallbacks.clear();
    }

    /**
     * 获取指定类型的产品列表
     */
    @NonNull
    private static List<String> getProductCodes(@ProductType String productType) {
        // Returns a fresh mutable list, which queryOwnedProducts relies on when it appends
        // non-consumable codes; configs whose type does not match are ignored.
        List<String> codes = new ArrayList<>();
        for (ProductConfig productConfig : productConfigs) {
            if (productConfig.getType().equals(productType)) {
                codes.add(productConfig.getCode());
            }
        }
        return codes;
    }

    /**
     * 重新获取当前版本的产品类型（根据支付平台而定）
     */
    @NonNull
    private String resolveProductType(@NonNull @ProductType String productType) {
        // The handler maps the generic type name to the type string its payment platform uses.
        return billingHandler.getProductType(productType);
    }

    /**
     * Receives the result to pass on, which is null when no query in the chain has run yet.
     */
    private interface ResultCallback {
        void accept(@Nullable BillingEasyResult result);
    }
    /**
     * With a null result nothing is delivered. For example, if no products are configured, every
     * step skips its query and forwards null, so the caller's callback is never called.
     */
    private static void deliverProductResult(
            ProductListListener productListener, List<ProductInfo> result, BillingEasyResult billingEasyResult) {
        if (billingEasyResult != null) {
            productListener.onQueryProduct(billingEasyResult, result);
        }
    }

    /**
     * Final step on the Google path: queries subscriptions, then delivers the accumulated list.
     */
    private void querySubsWithDeliver(
            List codes, List result, ProductListListener productListener,
            BillingEasyResult billingEasyResult) {
        queryProducts("subs",
                codes,
                result,
                billingEasyResult,
                result2 -> deliverProductResult(productListener, result, result2));
    }

    /**
     * Same rule as deliverProductResult: a null result means nothing is delivered.
     */
    private static void deliverSubsResult(
            ProductListListener productListener, List<ProductInfo> result, BillingEasyResult billingEasyResult) {
        if (billingEasyResult != null) {
            productListener.onQueryProduct(billingEasyResult, result);
        }
    }

    /**
     * Final step on the non-Google path, after consumable and non-consumable queries.
     */
    private void querySubsWithDeliverPlain(
            List codes, List result, ProductListListener productListener,
            BillingEasyResult billingEasyResult) {
        queryProducts("subs",
                codes,
                result,
                billingEasyResult,
                result2 -> deliverSubsResult(productListener, result, result2));
    }

    /**
     * Middle step on the non-Google path: queries non-consumables, then hands off to the
     * subscription step with that step's result.
     */
    private void queryNonConsumableThenSubs(
            List nonConsumableCodes, List result, List codes, ProductListListener productListener,
            BillingEasyResult billingEasyResult) {
        queryProducts("inapp-non-consumable",
                nonConsumableCodes,
                result,
                billingEasyResult,
                result2 -> querySubsWithDeliverPlain(
                        codes,
                        result,
                        productListener,
                        result2));
    }

    /**
     * 查询产品信息并加入结果列表；查询失败时优先回传上一步的结果
     */
    private void queryProducts(
            @ProductType String productType,
            @Nullable List<String> codes,
            @NonNull List<ProductInfo> out,
            BillingEasyResult billingEasyResult,
            ResultCallback callback) {
        // Null or empty codes skip the handler and forward the previous step's result unchanged.
        if (codes == null || codes.isEmpty()) {
            callback.accept(billingEasyResult);
            return;
        }

        // The type is converted to the platform's own type string before querying.
        billingHandler.queryProduct(codes, billingHandler.getProductType(productType), new BillingEasyListener() {
            @Override
            public void onQueryProduct(@NonNull BillingEasyResult result, @NonNull List<ProductInfo> productInfoList) {
                if (result.isSuccess) {
                    // Only successful queries add to the shared list, so it holds every product
                    // found by all steps so far.
                    out.addAll(productInfoList);
                }

                BillingEasyResult responseResult = result;
                // For example, if consumables succeed and subscriptions then fail, the caller
                // receives the consumable step's success result with only the consumable products;
                // if the first query fails, its own failure is passed on.
                if (!result.isSuccess && billingEasyResult != null) {
                    responseResult = billingEasyResult;
                }

                callback.accept(responseResult);
            }
        });
    }

    /**
     * 依次查询所有已配置的消耗品、非消耗品和订阅项的产品信息
     */
    private void queryOwnedProducts(@Nullable EasyCallBack<List<ProductInfo>> callback) {
        // Without initialization nothing is queried and the callback is never invoked.
        if (!initialized) {
            BillingEasyLog.e("请先初始化SDK");
            return;
        }

        List<String> codesConsum = getProductCodes("inapp-consumable");
        List<String> codesNon = getProductCodes("inapp-non-consumable");
        List<String> codesSubs = getProductCodes("subs");
        ProductListListener productListener = new ProductListListener(callback);

        List<ProductInfo> result = new ArrayList<>();
        // Google billing queries consumable and non-consumable codes together in one query under
        // the consumable type, then subscriptions; other platforms query the three kinds one after
        // another.
        if (billingHandler.getBillingName().equals("GoogleBilling")) {
            codesConsum.addAll(codesNon);
            queryProducts("inapp-consumable", codesConsum, result, null,
                    result2 -> querySubsWithDeliver(codesSubs, result, productListener, result2));
        } else {
            queryProducts("inapp-consumable", codesConsum, result, null,
                    result2 -> queryNonConsumableThenSubs(codesNon, result, codesSubs, productListener, result2));
        }
    }

    /**
     * Acknowledge一个已购买项
     *
     * @param purchaseToken 购买令牌
     */
    public void acknowledgePurchase(@NonNull String purchaseToken, @Nullable EasyCallBack<String> callback) {
        if (!initialized) {
            BillingEasyLog.e("请先初始化SDK");
            return;
        }
        // When the connection check returns false, no request is made and the caller's callback is
        // never invoked; the connection result itself is not forwarded to the caller.
        if (billingHandler.connection(new ConnectionListener())) {
            BillingEasyLog.i("【acknowledge】" + purchaseToken);
            AckConsumeListener listener = new AckConsumeListener(callback);
            billingHandler.acknowledge(purchaseToken, listener);
        }
    }

    /**
     * 消耗一个消耗型产品
     *
     * @param purchaseToken 购买令牌
     */
    public void consumePurchase(@NonNull String purchaseToken, @Nullable EasyCallBack<String> callback) {
        if (!initialized) {
            BillingEasyLog.e("请先初始化SDK");
            return;
        }
        // Same gating as acknowledgePurchase; the auto-consume retries in DispatchListener come
        // back through this method.
        if (billingHandler.connection(new ConnectionListener())) {
            BillingEasyLog.i("【consume】" + purchaseToken);
            AckConsumeListener listener = new AckConsumeListener(callback);
            billingHandler.consume(purchaseToken, listener);
        }
    }

    /**
     * 查询订单
     * @param productType 产品类型
     * @param callback 事件回调
     */
    public void queryOrders(@ProductType String productType, @Nullable EasyCallBack<List<PurchaseInfo>> callback) {
        if (!initialized) {
            BillingEasyLog.e("请先初始化SDK");
            return;
        }
        if (billingHandler.connection(new ConnectionListener())) {
            BillingEasyLog.i("【queryOrderAsync】" + productType);
            PurchaseListListener listener = new PurchaseListListener(callback);
            // The generic type is mapped to the platform's own type string before the order query
            // is sent.
            billingHandler.queryOrderAsync(resolveProductType(productType), listener);
        }
    }
}
