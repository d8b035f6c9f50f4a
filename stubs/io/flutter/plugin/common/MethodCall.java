// Stand-in for the Flutter embedding's io.flutter.plugin.common.MethodCall (not served): a method
// name and its arguments, passed between the Android side and the Dart side of a MethodChannel.
package io.flutter.plugin.common;

/**
 * This stub has no argument(key) lookup, unlike Flutter's MethodCall.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
