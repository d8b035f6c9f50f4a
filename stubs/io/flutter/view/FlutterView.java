// Stand-in for the old Flutter embedding's io.flutter.view.FlutterView (not served): only its
// FirstFrameListener interface is used.
package io.flutter.view;

public final class FlutterView {
    /**
     * Unlike Flutter's, not constructible.
     */
    private FlutterView() {
    }

    public interface FirstFrameListener {
        void onFirstFrame();
    }
}
