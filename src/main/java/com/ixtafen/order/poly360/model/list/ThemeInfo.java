package com.ixtafen.order.poly360.model.list;

/**
 * A theme's title row in the star list: num of numTarget levels.
 */
public class ThemeInfo {
    public String title;
    public int num;
    /**
     * For example, num 3 and numTarget 10 reads as 3 of 10 levels.
     */
    public int numTarget;
}
