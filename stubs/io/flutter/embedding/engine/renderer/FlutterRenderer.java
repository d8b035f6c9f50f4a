// Stand-in for the Flutter embedding's io.flutter.embedding.engine.renderer.FlutterRenderer (not
// served): keeps the engine's display listeners and tells them when frames start and stop. With
// no native renderer, FlutterFragment reports those moments through setDisplayingFlutterUi.
package io.flutter.embedding.engine.renderer;

import java.util.LinkedHashSet;
import java.util.Set;

public class FlutterRenderer {
    private final Set<FlutterUiDisplayListener> listeners = new LinkedHashSet<>();
    private boolean displayingFlutterUi;

    /** A listener added while frames show is told at once, as the engine does. */
    public void addIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        listeners.add(listener);
        if (displayingFlutterUi) {
            listener.onFlutterUiDisplayed();
        }
    }

    public void removeIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        listeners.remove(listener);
    }

    public void setDisplayingFlutterUi(boolean displaying) {
        displayingFlutterUi = displaying;
        for (FlutterUiDisplayListener listener : listeners.toArray(new FlutterUiDisplayListener[0])) {
            if (displaying) {
                listener.onFlutterUiDisplayed();
            } else {
                listener.onFlutterUiNoLongerDisplayed();
            }
        }
    }
}
