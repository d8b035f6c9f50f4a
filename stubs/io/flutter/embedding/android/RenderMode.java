// Stand-in for the Flutter embedding's io.flutter.embedding.android.RenderMode (not served): how
// FlutterFragment would draw. The stand-in draws nothing, so the mode is only kept.
package io.flutter.embedding.android;

public enum RenderMode {
    /**
     * Flutter's enum also has surface and image.
     */
    texture
}
