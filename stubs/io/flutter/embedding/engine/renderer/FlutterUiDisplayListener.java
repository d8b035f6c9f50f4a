// Stand-in for the Flutter embedding's
// io.flutter.embedding.engine.renderer.FlutterUiDisplayListener (not served): told when Flutter
// starts and stops showing frames. FlutterFragment calls it on its host activity.
package io.flutter.embedding.engine.renderer;

public interface FlutterUiDisplayListener {
    void onFlutterUiDisplayed();

    void onFlutterUiNoLongerDisplayed();
}
