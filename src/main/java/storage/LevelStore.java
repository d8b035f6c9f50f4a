package storage;

import dao.ResDao;
import entity.LevelInfo;
import entity.ResItemInfo2;

/**
 * The game screen's reads and writes of a level's play record, kept in the level's tb_image row.
 */
public class LevelStore {

    /** The level's record; throws when the level is not in the database. */
    public static LevelInfo getLevel(String code) {
        ResItemInfo2 item = ResDao.findByCode(code);
        // Callers get an exception, never null, for a code with no row.
        if (item == null) throw new IllegalArgumentException("unknown level " + code);
        LevelInfo info = new LevelInfo();
        info.code = item.code;
        // The best time is the row's playTime, in the seconds setBestTime writes.
        info.bestTime = item.playTime;
        // A finished row gives status 1, any other gives 0.
        info.status = item.isFinish ? 1 : 0;
        info.completeNum = item.completeNum;
        return info;
    }

    public static void setBestTime(String code, int seconds) {
        ResDao.update(code, "playTime", seconds);
    }

    public static void setPlayNum(String code, int playNum) {
        ResDao.updatePlayNum(code, playNum);
    }

    public static void setCompleteNum(String code, int completeNum) {
        ResDao.updateCompleteNum(code, completeNum);
    }

    public static void setComplete(String code, boolean complete) {
        ResDao.updateFinished(code, complete);
    }

    public static void setImagePath(String code, String path) {
        ResDao.updateImagePath(code, path);
    }

    public static void setTipUsed(String code, boolean tipUsed) {
        ResDao.update(code, "isTip", tipUsed);
    }
}
