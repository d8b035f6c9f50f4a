package callback;

/** Answers of the privacy consent dialog. */
public interface PrivacyListener {
    void onAccept();

    void onDisagree();

    default void onBackPressed() {
        // The default leaves the dialog open and reports nothing.
        PrivacyListenerDefaults.onBackPressed(this);
    }
}
