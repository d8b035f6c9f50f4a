/*
 * Created through Builder, which writes straight into the single PayEventInfo it made. build
 * returns that same instance, so setter calls made on the Builder afterwards still change it.
 */
package com.ixtafen.lib.event.info;

import android.os.Bundle;

import androidx.annotation.NonNull;

/** A purchase event (pay_ok, pay_cancel, pay_error) with the item and order it is about. */
public class PayEventInfo {
    public final String eventName;
    private String itemId;
    private String orderId;

    public PayEventInfo(@NonNull String eventName) {
        this.eventName = eventName;
    }

    /** Only the fields that have values. */
    public Bundle toBundle() {
        Bundle params = new Bundle();
        // Empty strings are skipped like null: itemId "" with orderId "A1" yields a Bundle holding
        // only order_id. eventName never goes into the Bundle.
        if (itemId != null && !itemId.isEmpty()) params.putString("item_id", itemId);
        if (orderId != null && !orderId.isEmpty()) params.putString("order_id", orderId);
        return params;
    }

    public static class Builder {
        private final PayEventInfo info;

        public Builder(@NonNull String eventName) {
            info = new PayEventInfo(eventName);
        }

        public Builder setItemId(String itemId) {
            info.itemId = itemId;
            return this;
        }

        public Builder setOrderId(String orderId) {
            info.orderId = orderId;
            return this;
        }

        public PayEventInfo build() {
            return info;
        }
    }
}
