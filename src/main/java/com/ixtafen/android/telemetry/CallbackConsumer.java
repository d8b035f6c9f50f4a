/*
 * Adapts a DeviceIdentifier result callback to an RxJava Consumer, so each identifier the stream
 * emits is handed straight to that callback.
 */
package com.ixtafen.android.telemetry;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * 将回调包装为 RxJava Consumer 的适配器。用于将结果异步交付到调用者回调。
 */
public final class CallbackConsumer implements Consumer<DeviceIdentifier.Identifier> {

    public final DeviceIdentifier.ResultCallback<DeviceIdentifier.Identifier> callback;

    public CallbackConsumer(DeviceIdentifier.ResultCallback<DeviceIdentifier.Identifier> callback) {
        this.callback = callback;
    }

    @Override
    public void accept(DeviceIdentifier.Identifier identifier) {
        // Any exception the callback throws propagates out of accept.
        callback.apply(identifier);
    }
}
