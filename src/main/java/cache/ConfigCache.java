package cache;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/** The remote config values read so far, key to value, kept for the SDK console. */
public class ConfigCache {
    /**
     * Keeps read order. A repeated key keeps its place and takes the new value.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public synchronized void put(String key, @Nullable String value) {
        values.put(key, value);
    }
}
