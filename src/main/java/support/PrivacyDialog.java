/*
 * Adapts the policy SDK's privacy dialog builder to PrivacyListener: accepting calls onAccept and
 * exiting calls onDisagree.
 */
package support;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.ixtafen.policy.EwPolicySDK;

import callback.PrivacyListener;
import listeners.PolicyExitListener;

/** The policy SDK's privacy dialog: accept is consent, exit is disagree. */
public final class PrivacyDialog {
    private PrivacyDialog() {
    }

    public static void show(Activity activity, PrivacyListener listener) {
        // The cast needs a FragmentActivity; any other Activity throws ClassCastException here
        // before anything is shown.
        EwPolicySDK.newPrivatePolicyBuilderForActivity((FragmentActivity) activity)
                .setListener(new PolicyExitListener() {
                    @Override
                    public void onAccept() {
                        listener.onAccept();
                    }

                    // Exit is reported as disagree; this class never calls the listener's
                    // onBackPressed.
                    @Override
                    public void onExit() {
                        listener.onDisagree();
                    }
                })
                .show();
    }
}
