/*
 * Shows a dialog that cannot be cancelled, whose two buttons report agree or disagree to the
 * listener, while the back key goes to the listener's onBackPressed.
 */
package support;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;

import com.ixtafen.lib.sdk.R;

import callback.PrivacyListener;

/** The SDK's own consent dialog, for apps without the policy SDK: agree or disagree. */
public final class ConsentDialog {
    private ConsentDialog() {
    }

    public static void show(Activity activity, PrivacyListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ixtafen_sdk_consent_title)
                .setMessage(R.string.ixtafen_sdk_consent_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ixtafen_sdk_consent_agree, (dialog, which) -> listener.onAccept())
                .setNegativeButton(R.string.ixtafen_sdk_consent_disagree, (dialog, which) -> listener.onDisagree())
                .setOnKeyListener((dialog, keyCode, event) -> {
                    // Only the key-up of back is handled, so one press calls onBackPressed once;
                    // returning true consumes the key, and the dialog itself does not close.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        listener.onBackPressed();
                        return true;
                    }
                    return false;
                })
                .show();
    }
}
