/*
 * Callback for an initialisation failure, with an optional message.
 */
package listener;

import androidx.annotation.Nullable;

public interface InitListener {
    void onFail(@Nullable String msg);
}
