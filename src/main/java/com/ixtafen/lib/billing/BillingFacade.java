/*
 * Static entry points for consuming a purchase token and querying orders, each passing its
 * arguments and optional callback straight to one shared BillingManager, which logs an error and
 * does nothing until it is initialized.
 */
package com.ixtafen.lib.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.billing.core.listener.PurchaseEasyCallBack;

import java.util.concurrent.atomic.AtomicBoolean;

public class BillingFacade {
    private static final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * One instance, created at class load, serves every facade call.
     */
    private static BillingManager manager = new BillingManager();

    /**
     * 消耗一个消耗型产品
     *
     * @param purchaseToken 购买令牌
     */
    public static void consumeAsync(@NonNull String purchaseToken, @Nullable EasyCallBack<String> callback) {
        manager.consumePurchase(purchaseToken, callback);
    }

    /**
     * 查询订单
     * @param productType 产品类型
     * @param callback 事件回调
     */
    public static void queryOrdersAsync(@NonNull @ProductType String productType, @Nullable PurchaseEasyCallBack callback) {
        manager.queryOrders(productType, callback);
    }
}
