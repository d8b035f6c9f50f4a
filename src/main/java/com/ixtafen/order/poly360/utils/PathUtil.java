/*
 * Extends ConstantUtil with app paths: getHeadPath and getSharePath build a folder under the files
 * or cache directory, create it through FileUtil and return it with a trailing separator. The
 * class also holds a shared draw filter, a shared star list and a fixed key string.
 */
package com.ixtafen.order.poly360.utils;

import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.ixtafen.order.poly360.ui.HomeStarBgView;
import com.cyvanix.framework.utils.ConstantUtil;
import com.cyvanix.framework.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathUtil extends ConstantUtil {
    public static final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    /**
     * A static mutable list shared across the process; no code in this class adds to it.
     */
    public static final List<HomeStarBgView.Star> starBgItems = new ArrayList<>();
    public static String getHeadPath() {
        String savePath = PathUtil.getFilesPath() + "head" + File.separator;
        FileUtil.createFolder(savePath);
        return savePath;
    }

    public static String getSharePath() {
        String path = PathUtil.getCachePath() + "share" + File.separator + "images" + File.separator;
        FileUtil.createFolder(path);
        return path;
    }


    /**
     * Set once from getConstantKey when the class loads.
     */
    public static final String constantKey = getConstantKey();

    public static String getConstantKey(){
        return "1d2i17bddzpav1jy";
    }
}
