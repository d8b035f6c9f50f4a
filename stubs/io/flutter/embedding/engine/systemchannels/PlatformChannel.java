// Stand-in for the Flutter embedding's io.flutter.embedding.engine.systemchannels.PlatformChannel
// (not served): the engine's "flutter/platform" method channel.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class PlatformChannel {
    public final MethodChannel channel;

    public PlatformChannel(DartExecutor dartExecutor) {
        // No handler is set here, unlike Flutter's, which answers platform calls.
        channel = new MethodChannel(dartExecutor, "flutter/platform");
    }
}
