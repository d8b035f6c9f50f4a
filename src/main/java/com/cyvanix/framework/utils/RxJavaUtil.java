package com.cyvanix.framework.utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxJavaUtil {

    /**
     * Work for runOnIOToUI: onIOThreadBack (by default onIOThread, giving null) runs on an IO
     * thread, then onUIThread(result) (by default onUIThread()) on the main thread.
     */
    public abstract static class RxTask<T> {
        /**
         * Returning null is allowed because runOnIOToUI wraps the result before emitting it.
         */
        public T onIOThreadBack() {
            onIOThread();
            return null;
        }

        public void onIOThread() {
        }

        public void onUIThread(T t) {
            onUIThread();
        }

        public void onUIThread() {
        }
    }

    /**
     * The cast back to T is unchecked, but the array only holds the task's own result. An
     * exception on the IO side is logged and onUIThread is not called. Disposing the result drops
     * the UI call.
     */
    @SuppressWarnings("unchecked")
    public static <T> Disposable runOnIOToUI(RxTask<T> task) {
        // The result travels in an array because a null cannot be emitted.
        return Single.fromCallable(() -> new Object[]{task.onIOThreadBack()})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> task.onUIThread((T) result[0]), LogUtil::exception);
    }
}
