/*
 * Catalogue of selectable background tracks, each pairing a selected and an unselected drawable
 * with a raw audio resource and a lock flag. The constructor only copies the four values into
 * public fields that stay writable at runtime.
 */
package com.ixtafen.order.poly360.model.enums;

import com.ixtafen.love.poly.cn.R;

public enum MusicEnum {
    MUSIC1(R.drawable.ic_music_default_selected,R.drawable.ic_music_default_normal,R.raw.def,false),
    MUSIC2(R.drawable.ic_music_piano_selected,R.drawable.ic_music_piano_normal,R.raw.piano,false),
    MUSIC3(R.drawable.ic_music_forest_selected,R.drawable.ic_music_forest_normal,R.raw.forest,true),
    MUSIC4(R.drawable.ic_music_sunrise_selected,R.drawable.ic_music_sunrise_normal,R.raw.sunrise,true),
    MUSIC5(R.drawable.ic_music_night_selected,R.drawable.ic_music_night_normal, R.raw.night,true),
    MUSIC6(R.drawable.ic_music_hawaii_selected,R.drawable.ic_music_hawaii_normal,R.raw.hawaii,true),
    ;
    public int imgResIdOn;
    public int imgResIdOff;
    public int musicResId;
    /**
     * True for the last four tracks and false for the first two; the enum itself never reads it.
     */
    public boolean isLock;
    MusicEnum(int imgResIdOn, int imgResIdOff, int musicResId, boolean isLock){
        this.imgResIdOn=imgResIdOn;
        this.imgResIdOff=imgResIdOff;
        this.musicResId=musicResId;
        this.isLock=isLock;
    }
}
