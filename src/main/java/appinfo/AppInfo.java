package appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import util.Prefs;

/**
 * What the SDK knows about this install: a uuid, first and current version and channel, the first
 * launch time, install days (calendar days since the first launch, day 0 first) and active days
 * (days the app was launched). Kept in the "ixtafen_app_info" preferences.
 */
public class AppInfo {
    private String uuid;
    private long firstLaunchTime;
    private boolean firstLaunch;
    private int version;
    private int installVersion;
    private String currentVersion;
    private String firstVersion;
    private String currentChannel;
    private String firstChannel;
    private int installDays;
    private int activeDays;

    /** Records this launch; called once per process when the SDK state starts. */
    public void init(Context context, String channel) {
        Prefs.Store store = Prefs.open(context, "ixtafen_app_info");
        // If the package lookup fails, version stays 0 and currentVersion stays null. On a first
        // launch those values are what gets stored.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
            currentVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        currentChannel = channel;
        long now = System.currentTimeMillis();
        // A stored first launch time marks an install seen before. All the first-launch values are
        // written together with it.
        String firstTime = store.getString("first_launch_time", null);
        firstLaunch = firstTime == null;
        if (firstLaunch) {
            store.putString("first_launch_time", String.valueOf(now));
            store.putString("uuid", UUID.randomUUID().toString());
            store.putInt("install_version", version);
            store.putString("first_version", currentVersion);
            store.putString("first_channel", channel);
            firstTime = String.valueOf(now);
        }
        // On a first launch firstTime was just set, so it is never null here.
        firstLaunchTime = Long.parseLong(firstTime);
        uuid = store.getString("uuid", null);
        // A missing key falls back to this build's value.
        installVersion = store.getInt("install_version", version);
        firstVersion = store.getString("first_version", currentVersion);
        firstChannel = store.getString("first_channel", channel);
        // Counts local calendar days, not 24-hour spans. A first launch at 23:00 and now at 01:00
        // the next day gives 1.
        installDays = (int) (dayOf(now) - dayOf(firstLaunchTime));
        int today = (int) dayOf(now);
        activeDays = store.getInt("active_days", 0);
        // Active days rise at most once per local day. -1 means no day is recorded yet, so the
        // first launch counts as day 1.
        if (store.getInt("last_active_day", -1) != today) {
            activeDays++;
            store.putInt("active_days", activeDays);
            store.putInt("last_active_day", today);
        }
    }

    /**
     * Day number since the epoch in the device's current time zone, using that zone's offset at
     * this instant.
     */
    private static long dayOf(long millis) {
        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        return TimeUnit.MILLISECONDS.toDays(millis + tz.getOffset(millis));
    }

    public String getUuid() {
        return uuid;
    }

    public long getFirstLaunchTime() {
        return firstLaunchTime;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /** Version code of this build. */
    public int getVersion() {
        return version;
    }

    /** Version code of the build first installed. */
    public int getInstallVersion() {
        return installVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getFirstVersion() {
        return firstVersion;
    }

    public String getCurrentChannel() {
        return currentChannel;
    }

    public String getFirstChannel() {
        return firstChannel;
    }

    public int getInstallDays() {
        return installDays;
    }

    /** The install day count, as a day counter (0 on the first day). */
    public int getDay() {
        return installDays;
    }

    public int getActiveDays() {
        return activeDays;
    }
}
