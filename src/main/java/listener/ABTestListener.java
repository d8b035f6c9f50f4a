package listener;

import com.ixtafen.lib.config.abtest.info.ABValueInfo;

/** Told when the user joins an A/B test and a plan is drawn. */
public interface ABTestListener {
    /**
     * valueInfo holds the plan drawn for this user.
     */
    void onAbTest(ABValueInfo valueInfo);
}
