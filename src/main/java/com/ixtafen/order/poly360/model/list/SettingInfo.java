package com.ixtafen.order.poly360.model.list;

import com.cyvanix.framework.entity.base.BaseListInfo;
import com.ixtafen.order.poly360.model.enums.SettingEnum;

/**
 * A row of the settings list; its type is the SettingEnum's row type.
 */
public class SettingInfo extends BaseListInfo {
    /**
     * The setting this row controls. It also gives the row type.
     */
    public SettingEnum settingEnum;
    public int iconResId;
    public int titleResId;
    /** The row's switch is on. */
    public boolean isSelect;
}
