package entity;

/**
 * A level's play record as the game screen reads it.
 */
public class LevelInfo {
    /**
     * Code of the level this record belongs to.
     */
    public String code;
    /** Best time in seconds, 0 for none yet. */
    public int bestTime;
    /** 1 once the level has been finished. */
    public int status;
    public int completeNum;
}
