package listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Ad events of one adapter; T is the info type the events carry. Every event has an empty default
 * (AdCallbackHelper), so a listener overrides only what it needs.
 */
public interface AdListener2<T> {

    /**
     * Each default forwards to an empty AdCallbackHelper body, so an event left unoverridden is
     * dropped without notice.
     */
    default void onAdLoadStart(@NonNull T result) {
        AdCallbackHelper.onAdLoadStart(this, result);
    }

    default void onAdLoad(@NonNull T result) {
        AdCallbackHelper.onAdLoad(this, result);
    }

    /**
     * msg may be null, so a failure can arrive without text.
     */
    default void onAdLoadFail(@NonNull T result, @Nullable String msg) {
        AdCallbackHelper.onAdLoadFail(this, result, msg);
    }

    default void onAdShow(@NonNull T result) {
        AdCallbackHelper.onAdShow(this, result);
    }

    default void onAdShowFail(@NonNull T result, @Nullable String msg) {
        AdCallbackHelper.onAdShowFail(this, result, msg);
    }

    default void onAdClick(@NonNull T result) {
        AdCallbackHelper.onAdClick(this, result);
    }

    /**
     * adClose is true when a rewarded video earned its reward before closing.
     */
    default void onAdClose(@NonNull T result, boolean adClose) {
        AdCallbackHelper.onAdClose(this, result, adClose);
    }

    default void onAdReward(@NonNull T result) {
        AdCallbackHelper.onAdReward(this, result);
    }

    default void onAdRevenuePaid(@NonNull T result) {
        AdCallbackHelper.onAdRevenuePaid(this, result);
    }

    /**
     * Unlike the other events, result is not marked NonNull here, so an override should not assume
     * it.
     */
    default void onAdMessage(T result, String type) {
        AdCallbackHelper.onAdMessage(this, result, type);
    }
}
