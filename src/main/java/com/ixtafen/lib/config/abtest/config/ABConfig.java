package com.ixtafen.lib.config.abtest.config;

import java.util.HashMap;
import java.util.List;

/**
 * One A/B test: its name, the plans drawn by weight, and who may join (new users only, an exact
 * or minimum app version code, extra controls).
 */
public class ABConfig {
    public String name;
    public String desc;
    /**
     * The app version code to compare against. The match is exact when isOnlyEqualVer is set, and
     * a minimum otherwise.
     */
    public int appVer;
    public boolean isOnlyNew;
    public boolean isOnlyEqualVer;
    public boolean ignoreGetHistory;
    public ABCtrl ctrl;
    private List<ABPlan> data;

    public List<ABPlan> getData() {
        return data;
    }

    public void setData(List<ABPlan> data) {
        this.data = data;
    }

    /** Gives plans parsed without parameters an empty map. */
    public void init() {
        // With no plans there is nothing to fill, and check() rejects this test anyway.
        if (data == null) return;
        for (ABPlan plan : data) {
            if (plan != null && plan.parameter == null) plan.parameter = new HashMap<>();
        }
    }

    /** A test needs a name and at least one plan with a positive weight. */
    public boolean check() {
        // One null plan fails the whole test, even when other plans carry weight.
        if (name == null || name.isEmpty() || data == null) return false;
        for (ABPlan plan : data) {
            if (plan == null) return false;
        }
        // For example, weights [0, 0] fail and [0, 3] pass. Negative weights count as no weight.
        for (ABPlan plan : data) {
            if (plan.weight > 0) return true;
        }
        return false;
    }
}
