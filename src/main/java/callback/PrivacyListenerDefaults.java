package callback;

/** Default answers for {@link PrivacyListener}. */
public final class PrivacyListenerDefaults {
    /**
     * Holds static defaults only and is never instantiated.
     */
    private PrivacyListenerDefaults() {
    }

    /** Back does not answer the consent dialog: it stays open and nothing is reported. */
    public static void onBackPressed(PrivacyListener listener) {
    }
}
