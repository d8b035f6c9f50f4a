/*
 * Plain mutable holder that a ServiceImp fills and returns for the console; no field is validated,
 * so state can be any int and the strings stay null until set.
 */
package com.ixtafen.lib.console.info;

/** One service line: name, content, state (0 off, 1 ok, 2 error, 4 warning) and a tip. */
public class ServiceStatus {
    private String name;
    private String content;
    /**
     * Starts at 0 (off) until setState is called.
     */
    private int state;
    private String tip;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
