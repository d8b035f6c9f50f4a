package util;

import com.google.gson.Gson;

/** The one Gson instance the SDK uses. */
public final class GsonFactory {
    /**
     * Created once with default settings and shared by every caller.
     */
    private static final Gson gson = new Gson();

    private GsonFactory() {
    }

    public static Gson getGson() {
        return gson;
    }
}
