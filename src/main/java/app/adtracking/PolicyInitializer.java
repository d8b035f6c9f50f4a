/*
 * Builds the real-name authentication prompt for the given context and shows it at once.
 */
package app.adtracking;

import android.content.Context;

import com.ixtafen.policy.EwPolicySDK;

public class PolicyInitializer {

    public static void initPolicy(Context context) {
        EwPolicySDK.newRealNameAuthBuilder(context).show();
    }
}
