/*
 * Static do-nothing bodies that AdListener2's default methods delegate to, each given the listener
 * and the event's arguments; an event a listener does not override ends here with no effect.
 */
package listener;

/**
 * The default bodies of the AdListener2 events: they do nothing.
 */
public final class AdCallbackHelper {

    public static <T> void onAdLoadStart(AdListener2<T> listener, T result) {
    }

    public static <T> void onAdLoad(AdListener2<T> listener, T result) {
    }

    /**
     * The failure message is accepted but unused, so a listener that wants load errors must
     * override onAdLoadFail.
     */
    public static <T> void onAdLoadFail(AdListener2<T> listener, T result, String msg) {
    }

    public static <T> void onAdShow(AdListener2<T> listener, T result) {
    }

    public static <T> void onAdShowFail(AdListener2<T> listener, T result, String msg) {
    }

    public static <T> void onAdClick(AdListener2<T> listener, T result) {
    }

    public static <T> void onAdClose(AdListener2<T> listener, T result, boolean adClose) {
    }

    public static <T> void onAdReward(AdListener2<T> listener, T result) {
    }

    public static <T> void onAdRevenuePaid(AdListener2<T> listener, T result) {
    }

    public static <T> void onAdMessage(AdListener2<T> listener, T result, String type) {
    }
}
