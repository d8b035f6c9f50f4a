package com.ixtafen.order.poly360.model.list;

/**
 * A level in the check screen: 0 unchecked, then the check's outcome.
 */
public class ImageCheckInfo {
    public String name;
    public String path;
    /**
     * 0 until the level has been checked.
     */
    public int state;
}
