package com.ixtafen.lib.console.info;

/** One check-list line: name, tag and state (0 not seen, 1 passed, 2 failed). */
public class CheckStatus {
    private String name;
    private String tag;
    /**
     * A new line starts at 0 (not seen) until a check sets it.
     */
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
