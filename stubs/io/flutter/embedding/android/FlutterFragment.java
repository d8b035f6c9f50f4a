// Stand-in for the Flutter embedding's io.flutter.embedding.android.FlutterFragment (not served):
// a plain androidx Fragment with an empty view, bound to an engine from FlutterEngineCache. Once
// started with Dart running it reports the first frame to its host activity (if that is a
// FlutterUiDisplayListener) and to the engine's renderer, and reports it no longer displayed when
// stopped.
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import io.flutter.plugin.common.MethodChannel;

public class FlutterFragment extends Fragment {
    private static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    private static final String ARG_RENDER_MODE = "flutterview_render_mode";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean displayed;

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    /**
     * The cached engine named when the fragment was built, or null if none is cached by that id or
     * the fragment is not attached to a host.
     */
    public FlutterEngine getFlutterEngine() {
        if (getContext() == null) {
            return null;
        }
        Bundle args = getArguments();
        String engineId = args == null ? null : args.getString(ARG_CACHED_ENGINE_ID);
        return engineId == null ? null : FlutterEngineCache.getInstance().get(engineId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getFlutterEngine() == null) {
            throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        FlutterEngine engine = getFlutterEngine();
        if (!displayed && getView() != null && engine != null && engine.getDartExecutor().isExecutingDart()) {
            displayed = true;
            // The first frame arrives after the view is laid out, not inside onStart.
            mainHandler.post(() -> {
                if (displayed) {
                    FragmentActivity host = getActivity();
                    if (host instanceof FlutterUiDisplayListener) {
                        ((FlutterUiDisplayListener) host).onFlutterUiDisplayed();
                    }
                    engine.getRenderer().setDisplayingFlutterUi(true);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (displayed) {
            displayed = false;
            FragmentActivity host = getActivity();
            if (host instanceof FlutterUiDisplayListener) {
                ((FlutterUiDisplayListener) host).onFlutterUiNoLongerDisplayed();
            }
            FlutterEngine engine = getFlutterEngine();
            if (engine != null) {
                engine.getRenderer().setDisplayingFlutterUi(false);
            }
        }
    }

    /** Back goes to the Dart navigator first, as "popRoute" on the "flutter/navigation" channel. */
    public void onBackPressed() {
        FlutterEngine engine = getFlutterEngine();
        if (engine != null) {
            new MethodChannel(engine.getDartExecutor(), "flutter/navigation").invokeMethod("popRoute", null);
        }
    }

    // No plugins are attached to the stand-in engine, so these host events reach nothing.
    public void onNewIntent(Intent intent) {
    }

    public void onPostResume() {
    }

    public void onTrimMemory(int level) {
    }

    public void onUserLeaveHint() {
    }

    public static class CachedEngineFragmentBuilder {
        private final String engineId;
        private RenderMode renderMode;

        CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        public CachedEngineFragmentBuilder renderMode(RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            FlutterFragment fragment = new FlutterFragment();
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            if (renderMode != null) {
                args.putString(ARG_RENDER_MODE, renderMode.name());
            }
            fragment.setArguments(args);
            return (T) fragment;
        }
    }
}
