package com.ixtafen.order.poly360.model.enums;

/**
 * Puzzle backgrounds in list order. type 0: two-colour linear gradient, 1: three-colour linear,
 * 2: radial; isLock marks the ones unlocked by a video.
 */
public enum BgEnum {
    /**
     * The first entry is the default background, because SETTING_BG_NAME defaults to it. Order is
     * display order.
     */
    BG1(0, 0xFF1D2B64, 0, 0xFF4B6CB7, false),
    BG2(1, 0xFF0F2027, 0xFF203A43, 0xFF2C5364, false),
    /**
     * centerColor is 0 whenever the type is not 1, because only the three-colour gradient uses it.
     */
    BG3(2, 0xFF3A6073, 0, 0xFF16222A, false),
    BG4(0, 0xFF614385, 0, 0xFF516395, true),
    BG5(1, 0xFF355C7D, 0xFF6C5B7B, 0xFFC06C84, true),
    BG6(2, 0xFFB24592, 0, 0xFFF15F79, true),
    ;
    /**
     * Colors are ARGB ints with full alpha (0xFF high byte).
     */
    public final int type;
    public final int startColor;
    public final int centerColor;
    public final int endColor;
    public final boolean isLock;

    BgEnum(int type, int startColor, int centerColor, int endColor, boolean isLock) {
        this.type = type;
        this.startColor = startColor;
        this.centerColor = centerColor;
        this.endColor = endColor;
        this.isLock = isLock;
    }
}
