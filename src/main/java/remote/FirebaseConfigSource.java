package remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixtafen.lib.config.IxtafenConfig;

/** Remote config values from Firebase Remote Config (source "firebase"). */
public final class FirebaseConfigSource {
    private FirebaseConfigSource() {
    }

    /** Fetches and activates; in debug every fetch goes to the server (no minimum interval). */
    public static void init(boolean debug, @Nullable IxtafenConfig.ConfigListener listener) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Outside debug the interval is 3600 seconds, so a fetch within the hour uses cached
        // values.
        config.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(debug ? 0 : 3600).build());
        // The listener hears only when both fetch and activate succeed; a failure reports nothing.
        config.fetch().addOnSuccessListener(unused ->
                config.activate().addOnSuccessListener(activated -> {
                    if (listener != null) listener.onChange(true);
                }));
    }

    /** Never null: a missing key reads as "". */
    @NonNull
    public static String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getValue(key).asString();
    }
}
