// Stand-in for the Flutter embedding's io.flutter.plugin.common.MethodChannel (not served). The
// Dart module is absent: the channel registers its handler with the engine's DartExecutor under
// the channel name, where whoever plays the Dart side finds it (DartExecutor.callFromDart), and
// every invokeMethod is recorded there for it to read (DartExecutor.getInvocations).
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public class MethodChannel {
    private final DartExecutor messenger;
    private final String name;

    public MethodChannel(DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** A null handler unregisters the channel; calls from Dart then get notImplemented. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        // Arguments pass unencoded, unlike Flutter, whose codec rejects unsupported types.
        messenger.invokeMethod(name, method, arguments);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
