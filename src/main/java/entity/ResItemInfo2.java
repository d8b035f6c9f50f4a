package entity;

/**
 * A level: one row of tb_image (column in brackets where its name differs).
 */
public class ResItemInfo2 {
    /**
     * code identifies the row; name is the column of the same name.
     */
    public String code;
    public String name;
    /** Asset path of the level's picture (path). */
    public String resPath;
    /** Saved picture of the finished level (imagePath). */
    public String finishPath;
    /** 1 once bought (state). */
    public int buyState;
    public int lockType;
    public int version;
    public boolean isLocal;
    public boolean isTip;
    public boolean isFinish;
    /** Best time in seconds. */
    public int playTime;
    public long showAt;
    public String theme;
    /** JSON of the theme's title by language (nameMap). */
    public String themeName;
    public int playNum;
    public int completeNum;
    /**
     * Both times stay as the strings read from the row; nothing here parses them.
     */
    public String createTime;
    /** (changeTime) */
    public String updateTime;
}
