// Stand-in for the Flutter embedding's io.flutter.embedding.engine.dart.DartExecutor (not served).
// There is no Dart VM: the executor remembers the entrypoint it was asked to run, keeps the
// Android side's MethodChannel handlers per channel name, and records what the Android side
// invokes. A test playing the Dart side sends calls with callFromDart and reads getInvocations.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final List<Invocation> invocations = new CopyOnWriteArrayList<>();
    private volatile DartEntrypoint entrypoint;

    /** Starts Dart once; a second call is ignored, as the engine can run only one entrypoint. */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint == null) {
            entrypoint = dartEntrypoint;
        }
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Android to Dart: recorded in call order for the Dart side to read. */
    public void invokeMethod(String channel, String method, Object arguments) {
        invocations.add(new Invocation(channel, method, arguments));
    }

    /** The calls the Android side has invoked on one channel, oldest first. */
    public List<Invocation> getInvocations(String channel) {
        List<Invocation> list = new ArrayList<>();
        for (Invocation invocation : invocations) {
            if (invocation.channel.equals(channel)) {
                list.add(invocation);
            }
        }
        return list;
    }

    /**
     * Dart to Android: delivers a call to the handler registered for the channel on the calling
     * thread and returns the reply, which stays unanswered if the handler never answers. With no
     * handler the reply is notImplemented, as a Dart caller would see it.
     */
    public Reply callFromDart(String channel, String method, Object arguments) {
        if (!isExecutingDart()) {
            throw new IllegalStateException("Dart is not running on this engine");
        }
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        /** The app bundle's main() function. */
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }

    public static final class Invocation {
        public final String channel;
        public final String method;
        public final Object arguments;

        Invocation(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }
    }

    /** The answer the Android handler gives to one call from Dart. */
    public static final class Reply implements MethodChannel.Result {
        public enum Status { PENDING, SUCCESS, ERROR, NOT_IMPLEMENTED }

        private volatile Status status = Status.PENDING;
        private volatile Object result;
        private volatile String errorCode;
        private volatile String errorMessage;
        private volatile Object errorDetails;

        @Override
        public void success(Object result) {
            answer(Status.SUCCESS);
            this.result = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer(Status.ERROR);
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        @Override
        public void notImplemented() {
            answer(Status.NOT_IMPLEMENTED);
        }

        /** A call is answered once; a second answer is a fault on the Android side. */
        private void answer(Status newStatus) {
            if (status != Status.PENDING) {
                throw new IllegalStateException("Reply already submitted");
            }
            status = newStatus;
        }

        public Status getStatus() {
            return status;
        }

        public Object getResult() {
            return result;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public Object getErrorDetails() {
            return errorDetails;
        }
    }
}
