/*
 * List item model for a grid, filled in place by one of three toImageInfo overloads: from a
 * ResItemInfo2 resource, from an ad Task, or as a title row with star and level totals. Each
 * overload sets the item type and a grid span size, 2 for big and title items and 1 otherwise, and
 * returns this for chaining. Finished resource items also get a star rating from getStarNum, which
 * grades play time against limits that depend on list position.
 */
package com.ixtafen.order.poly360.model.list;

import com.ixtafen.order.poly360.utils.PendingTaskMonitor.Task;
import com.cyvanix.framework.entity.base.BaseListInfo;
import com.cyvanix.framework.utils.ConstantUtil;

import entity.ResItemInfo2;
import sdk.EyewindSdk2;

import java.util.Objects;
import java.util.UUID;

public class ImageInfo extends BaseListInfo {
    /**
     * Item type codes passed to setType; apart from the title row, TYPE_BIG is the only type the
     * overloads give span 2.
     */
    public static final int TYPE_BIG =0;
    public static final int TYPE_SMALL=1;
    public static final int TYPE_TITLE=2;
    public static final int TYPE_INDEX_LIST=3;
    public static final int TYPE_THEME=4;
    public static final int TYPE_LIST_ITEM=5;

    public String code;
    public String theme;
    public String imageLinePath;
    public String themeT;
    public String imageCode;
    public String resPath;
    public boolean isTip;
    public boolean isFinish;
    public int titleStarNum;
    public int titleLevelNum;
    public int starNum;
    public int playNum;
    public int playTime;

    public String imagePath;
    public int lockType;
    public boolean isLock;
    public boolean isBuy;
    public int position;

    public boolean isAnim;
    public boolean isAnimLock;

    public boolean isAd;
    public Task adInfo;
    public String pkg;
    public int completeNum;

    /**
     * Copies resource fields onto this object; code and imageCode both take res.code, and position
     * feeds the star rating.
     */
    public ImageInfo toImageInfo(ResItemInfo2 res,int type,int position){
        code =res.code;
        imageCode = res.code;
        // On the jrtt channel the lock type is forced to 0, ignoring res.lockType.
        if (Objects.equals(EyewindSdk2.getChannel(), "jrtt")) {
            lockType =0;
        }else {
            lockType = res.lockType;
        }
        isBuy = res.buyState == 1;
        resPath =res.resPath;
        isTip = res.isTip;
        isFinish = res.isFinish;
        // The line-art path is derived from code, e.g. code "a1" gives the image files path
        // followed by line_a1.png.
        imageLinePath = ConstantUtil.getImageFilesPath()+"line_"+ code +".png";
        // A finished item shows its finished image; otherwise it shows the resource image.
        if(isFinish){
            imagePath = res.finishPath;
        }else{
            imagePath = res.resPath;
        }
        this.position =position;
        setType(type);

        if(type == TYPE_BIG){
            setSpanSize(2);
        }else{
            setSpanSize(1);
        }
        this.playNum = res.playNum;
        this.completeNum = res.completeNum;
        this.playTime = res.playTime;
        // Unfinished items keep whatever starNum they already had, which is 0 on a new object.
        if(isFinish){
            this.starNum = initStarNum(type, playTime, position);
        }
        return this;
    }


    // The first 9 positions get a fixed rating; after that the play time limits loosen every 17 positions.
    public static int getStarNum(int type, int playTime, int loPos) {
        // tag counts completed blocks of 17 positions, e.g. position 40 gives tag 2.
        int tag = loPos / 17;
        int starNum;
        if (loPos < 9) {
            if (type == TYPE_BIG) {
                return 5;
            } else {
                return 3;
            }
        } else {
            if (type == TYPE_BIG) {
                // Big items at tag 2 have limits 57, 114 and 150, so playTime 100 gives 4 stars.
                // The floors 46, 90 and 120 take over from tags 10, 10 and 8. The float is
                // truncated after the max, so tag 1 gives 58.
                float starNum5 = 60f - tag * 1.5f;
                int starNum5New = (int) Math.max(46f, starNum5);
                int starNum4 = 120 - 3 * tag;
                // starNum first holds the four-star limit and is overwritten with the rating
                // below.
                starNum = Math.max(90, starNum4);
                int starNum3 = 160 - 5 * tag;
                int starNum3New = Math.max(120, starNum3);
                if (playTime <= starNum5New) {
                    starNum = 5;
                } else if (playTime <= starNum) {
                    starNum = 4;
                } else if (playTime <= starNum3New) {
                    starNum = 3;
                } else {
                    starNum = 2;
                }
            } else {
                // Small items at tag 2 have limits 31 and 54, so playTime 40 gives 2 stars. Both
                // floors, 19 and 36, take over from tag 8.
                int starNum2 = 35 - 2 * tag;
                int starNum2New = Math.max(19, starNum2);
                starNum = 60 - 3 * tag;
                int starNumNew = Math.max(36, starNum);
                if (playTime <= starNum2New) {
                    starNum = 3;
                } else if (playTime <= starNumNew) {
                    starNum = 2;
                } else {
                    starNum = 1;
                }
            }
        }
        return starNum;
    }


    private int initStarNum(int type, int playTime,int loPos){
        return ImageInfo.getStarNum(type, playTime, loPos);
    }

    /**
     * Turns this into an ad placeholder; the random UUID gives each ad item a distinct code.
     */
    public ImageInfo toImageInfo(Task adInfo,int type){
        this.code = UUID.randomUUID().toString();
        isAd = true;
        this.adInfo = adInfo;
        setType(type);

        if(type == TYPE_BIG){
            setSpanSize(2);
        }else{
            setSpanSize(1);
        }
        return this;
    }

    /**
     * A title row always spans 2 and stores the given star and level totals.
     */
    public ImageInfo toImageInfo(int starNum,int levelNum){
        setType(TYPE_TITLE);
        setSpanSize(2);
        this.titleStarNum =starNum;
        this.titleLevelNum = levelNum;
        return this;
    }
}
