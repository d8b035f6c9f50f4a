/*
 * A Handler bound by default to the main looper whose dispatch can be blocked by a flag;
 * postToMain queues runnables on one shared instance.
 */
package app.platform

import android.os.Handler
import android.os.Looper
import android.os.Message

internal class MainThreadHandler : Handler {
    private var isDispatchDisabled: Boolean = false

    constructor(looper: Looper, callback: Handler.Callback?) : super(looper, callback)

    constructor() : this(Looper.getMainLooper(), null)

    override fun dispatchMessage(msg: Message) {
        // While isDispatchDisabled is set, messages and posted runnables are silently dropped.
        if (!isDispatchDisabled) {
            super.dispatchMessage(msg)
        }
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }

    companion object MainThreadHelper {
        val mainInstance = MainThreadHandler()

        fun postToMain(runnable: Runnable) {
            mainInstance.post(runnable)
        }
    }
}
