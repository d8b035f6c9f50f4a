package callback;

/** The app's listener for SDK business callbacks. */
public interface SdkListener {
    /**
     * Once per install-day count, at launch: 0 on the install day, then 1, 2, ...; the app hears the
     * count as a code.
     */
    default void onLaunchDays(int days) {
        // By default the day count reaches the app through onCodeReceived, just like any other
        // code.
        onCodeReceived(days);
    }

    void onABTest(String plan);

    void onCodeReceived(int code);
}
