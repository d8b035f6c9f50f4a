/*
 * Forwards the result of a successful Play services task to a ConfigCallback, as the plain Object
 * the raw listener receives.
 */
package com.ixtafen.config.platform;

import com.google.android.gms.tasks.OnSuccessListener;

import config.ConfigCallback;

/**
 * 任务成功完成时将结果交给回调的监听器
 */
public final class ConfigSuccessListener implements OnSuccessListener {

    /**
     * 任务成功后的回调
     */
    public final ConfigCallback callback;

    /**
     * 创建一个新的 ConfigSuccessListener
     *
     * @param callback 任务成功后的回调
     */
    public ConfigSuccessListener(ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is passed on as-is, with no cast.
        callback.invoke(result);
    }

}
