package com.ixtafen.order.poly360.model.list;

import com.cyvanix.framework.entity.base.BaseListInfo;

/**
 * An avatar in the avatar grid (type 0), or the add-photo cell (type 1).
 */
public class SelectHeadInfo extends BaseListInfo {
    public String path;
    /**
     * Set on the avatar currently picked in the grid.
     */
    public boolean isChoose;
}
