/*
 * Ordered rows of a settings list. Each constant carries an icon resource, a title string resource
 * and a numeric row type, and declaration order fixes the order values() returns.
 */
package com.ixtafen.order.poly360.model.enums;

import com.ixtafen.love.poly.cn.R;

public enum SettingEnum {
    Line1(0,0,0),

    Music(R.drawable.ic_music,R.string.setting_item_music,2),
    List(0,0,3),
    Vibration(R.drawable.ic_vibration,R.string.setting_item_vibration,2),
    Sound(R.drawable.ic_sound,R.string.setting_item_sound,2),

    Line2(0,0,0),

    SHARE(R.drawable.ic_share,R.string.setting_item_share,1),
    Tutorial(R.drawable.ic_tutorial,R.string.setting_item_tutorial,1),
    Rate(R.drawable.ic_rate,R.string.setting_item_rate,1),
    Feedback(R.drawable.ic_feedback,R.string.setting_item_feedback,1),
    Private(R.drawable.ic_private,R.string.setting_item_private,1),
    Terms(R.drawable.ic_terms,R.string.setting_item_terms,1);

    public int iconResId;
    public int titleResId;
    /**
     * Type 0 marks Line1 and Line2, whose resource ids are both 0, and 3 marks List, also with
     * zero ids. Type 2 marks the music, vibration and sound rows, and 1 the remaining rows.
     */
    public int type;

    SettingEnum(int iconResId, int titleResId, int type) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.type = type;
    }
}
