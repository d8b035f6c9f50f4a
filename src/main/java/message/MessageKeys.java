package message;

/** Keys and values used in {@link Message}s. */
public final class MessageKeys {
    public static final String TYPE = "type";

    private MessageKeys() {
    }

    public static final class Types {
        /**
         * One value the TYPE key can hold.
         */
        public static final String PRIVACY = "privacy";

        private Types() {
        }
    }
}
