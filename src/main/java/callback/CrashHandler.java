package callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.log.IxtafenLog;

/** Logs an uncaught exception, then hands it to the handler that was installed before. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    @Nullable
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(@Nullable Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        // Logs first, so the crash is recorded even if the previous handler ends the process.
        IxtafenLog.e("【崩溃】" + thread.getName(), throwable);
        // With no previous handler, the exception stops here after logging.
        if (previous != null) previous.uncaughtException(thread, throwable);
    }
}
