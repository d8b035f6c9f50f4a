/*
 * Event parameters are gathered by chaining Builder.put calls, and build wraps the builder's own
 * map, which toMap later returns to callers such as EventLogger.
 */
package analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one event; null values are left out.
 */
public final class EventParams {
    private final Map<String, Object> values;

    private EventParams(Map<String, Object> values) {
        this.values = values;
    }

    @NonNull
    public Map<String, Object> toMap() {
        return values;
    }

    public static final class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder put(@NonNull String key, @Nullable Object value) {
            // A null value is skipped, so an earlier value under the same key is kept.
            if (value != null) {
                values.put(key, value);
            }
            return this;
        }

        public EventParams build() {
            return new EventParams(values);
        }
    }
}
