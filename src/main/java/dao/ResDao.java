/*
 * Reads and writes level rows of tb_image, asking TJDataBaseHelper for the database on every call.
 * Queries map each column into a ResItemInfo2 field, and insert writes the same mapping back.
 * Several column names differ from their fields: path maps to resPath, imagePath to finishPath,
 * state to buyState, nameMap to themeName and changeTime to updateTime. Booleans are stored as 0/1
 * integers. Single-column updates by code go through update, which also stamps changeTime.
 * updateLockType and updateTheme match rows by name and leave changeTime unchanged.
 */
package dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvanix.framework.base.BaseApplication;
import com.cyvanix.framework.database.TJDataBaseHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import entity.ResItemInfo2;

/**
 * The levels in the tb_image table of the app database, in import order.
 */
public class ResDao {
    public static final String TABLE = "tb_image";

    /**
     * The database is fetched on each DAO call and never cached here.
     */
    private static SQLiteDatabase db() {
        return TJDataBaseHelper.create(BaseApplication.getContext()).getDatabase();
    }

    public static List<ResItemInfo2> getList() {
        return query(null, null);
    }

    /** The levels with this lock type (4: star levels). */
    public static List<ResItemInfo2> getList(int lockType) {
        // The lock type is bound as text, as selection arguments always are.
        return query("lockType = ?", new String[]{String.valueOf(lockType)});
    }

    public static ResItemInfo2 findByCode(String code) {
        // With duplicate codes, the row with the lowest rowid wins; no match gives null.
        List<ResItemInfo2> list = query("code = ?", new String[]{code});
        return list.isEmpty() ? null : list.get(0);
    }

    public static Set<String> getNameSet() {
        // Duplicate names collapse into one entry, and the set keeps no order.
        Set<String> names = new HashSet<>();
        // try-with-resources closes the cursor even when reading throws.
        try (Cursor c = db().query(TABLE, new String[]{"name"}, null, null, null, null, null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    public static void insert(ResItemInfo2 item) {
        ContentValues v = new ContentValues();
        v.put("code", item.code);
        v.put("name", item.name);
        v.put("path", item.resPath);
        v.put("imagePath", item.finishPath);
        v.put("state", item.buyState);
        v.put("lockType", item.lockType);
        v.put("version", item.version);
        // Stored as 1/0, the form that query reads back with == 1.
        v.put("isLocal", item.isLocal ? 1 : 0);
        v.put("isTip", item.isTip ? 1 : 0);
        v.put("isFinish", item.isFinish ? 1 : 0);
        v.put("playTime", item.playTime);
        v.put("showAt", item.showAt);
        v.put("theme", item.theme);
        v.put("nameMap", item.themeName);
        v.put("playNum", item.playNum);
        v.put("completeNum", item.completeNum);
        v.put("createTime", item.createTime);
        v.put("changeTime", item.updateTime);
        // insertOrThrow raises SQLException when the row can't be inserted, for example on a
        // constraint clash.
        db().insertOrThrow(TABLE, null, v);
    }

    public static void updateLockType(String name, int lockType) {
        ContentValues v = new ContentValues();
        v.put("lockType", lockType);
        // Updates every row with that name; matching no row is not an error.
        db().update(TABLE, v, "name = ?", new String[]{name});
    }

    public static void updateTheme(String name, String theme, String themeName) {
        ContentValues v = new ContentValues();
        v.put("theme", theme);
        v.put("nameMap", themeName);
        db().update(TABLE, v, "name = ?", new String[]{name});
    }

    public static void markBought(String code) {
        // Writes 1 into the state column, which query reads into buyState.
        update(code, "state", 1);
    }

    public static void updateFinished(String code, boolean finished) {
        update(code, "isFinish", finished ? 1 : 0);
    }

    public static void updateImagePath(String code, String imagePath) {
        update(code, "imagePath", imagePath);
    }

    public static void updatePlayNum(String code, int playNum) {
        update(code, "playNum", playNum);
    }

    public static void updateCompleteNum(String code, int completeNum) {
        update(code, "completeNum", completeNum);
    }

    /** Sets one column of the level's row; column is one of tb_image's column names. */
    public static void update(String code, String column, Object value) {
        ContentValues v = new ContentValues();
        // Integers are stored as numbers and Booleans as 1/0. Any other type, a Long included, is
        // stored as its toString text, and null clears the column.
        if (value instanceof Integer) v.put(column, (Integer) value);
        else if (value instanceof Boolean) v.put(column, (Boolean) value ? 1 : 0);
        else v.put(column, value == null ? null : value.toString());
        // Each change made through update also refreshes changeTime.
        v.put("changeTime", com.cyvanix.framework.utils.DateTimeUtil.getNowDate());
        // Matches by code; zero matched rows passes silently.
        db().update(TABLE, v, "code = ?", new String[]{code});
    }

    private static List<ResItemInfo2> query(String selection, String[] args) {
        List<ResItemInfo2> list = new ArrayList<>();
        // A null column list selects every column, and ordering by rowid keeps insertion order.
        try (Cursor c = db().query(TABLE, null, selection, args, null, null, "rowid")) {
            while (c.moveToNext()) {
                ResItemInfo2 item = new ResItemInfo2();
                // getColumnIndexOrThrow fails with IllegalArgumentException when the table lacks a
                // column.
                item.code = c.getString(c.getColumnIndexOrThrow("code"));
                item.name = c.getString(c.getColumnIndexOrThrow("name"));
                item.resPath = c.getString(c.getColumnIndexOrThrow("path"));
                item.finishPath = c.getString(c.getColumnIndexOrThrow("imagePath"));
                item.buyState = c.getInt(c.getColumnIndexOrThrow("state"));
                item.lockType = c.getInt(c.getColumnIndexOrThrow("lockType"));
                item.version = c.getInt(c.getColumnIndexOrThrow("version"));
                // Any value other than 1, 0 and NULL included, reads as false.
                item.isLocal = c.getInt(c.getColumnIndexOrThrow("isLocal")) == 1;
                item.isTip = c.getInt(c.getColumnIndexOrThrow("isTip")) == 1;
                item.isFinish = c.getInt(c.getColumnIndexOrThrow("isFinish")) == 1;
                item.playTime = c.getInt(c.getColumnIndexOrThrow("playTime"));
                item.showAt = c.getLong(c.getColumnIndexOrThrow("showAt"));
                item.theme = c.getString(c.getColumnIndexOrThrow("theme"));
                item.themeName = c.getString(c.getColumnIndexOrThrow("nameMap"));
                item.playNum = c.getInt(c.getColumnIndexOrThrow("playNum"));
                item.completeNum = c.getInt(c.getColumnIndexOrThrow("completeNum"));
                item.createTime = c.getString(c.getColumnIndexOrThrow("createTime"));
                item.updateTime = c.getString(c.getColumnIndexOrThrow("changeTime"));
                list.add(item);
            }
        }
        return list;
    }
}
