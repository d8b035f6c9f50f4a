/*
 * A named message whose string values are set with chainable put calls and read back with
 * getString.
 */
package message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/** A named message between SDK modules, with string values under {@link MessageKeys}. */
public class Message {
    private final String name;
    private final Map<String, String> values = new HashMap<>();

    public Message(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Returns this for chaining; a repeated key replaces the earlier value.
     */
    public Message put(String key, String value) {
        values.put(key, value);
        return this;
    }

    @Nullable
    public String getString(String key) {
        // Null for a key never put.
        return values.get(key);
    }
}
