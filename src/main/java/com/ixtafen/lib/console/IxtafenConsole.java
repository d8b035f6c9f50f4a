/*
 * Process-wide static registries filled through synchronized register methods; nothing here
 * removes an entry, so whatever a module hands in stays until the process ends. Services and
 * switches sit in LinkedHashMaps keyed by name or title, so registering a key again replaces the
 * earlier callback but keeps its first position. Plugins, launcher callbacks and check lists are
 * plain lists that keep every registration, duplicates included, in call order.
 */
package com.ixtafen.lib.console;

import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK console's registry: the modules register their services, plugin screens, switches,
 * launcher callbacks and check lists here (in debug mode), and the console screen reads them.
 */
public final class IxtafenConsole {
    private static final Map<String, ServiceImp> services = new LinkedHashMap<>();
    private static final List<Plugin> plugins = new ArrayList<>();
    private static final Map<String, SwitchCallback> switches = new LinkedHashMap<>();
    private static final List<LauncherCallback> launcherCallbacks = new ArrayList<>();
    private static final List<CheckImp> checkLists = new ArrayList<>();

    /**
     * No instances; all state and methods are static.
     */
    private IxtafenConsole() {
    }

    /**
     * Each register method locks the class, so calls from several threads don't race on these
     * unsynchronized collections.
     */
    public static synchronized void registerService(String name, ServiceImp service) {
        services.put(name, service);
    }

    public static synchronized void registerPlugin(String title, int iconRes, Class<?> activityClass) {
        plugins.add(new Plugin(title, iconRes, activityClass));
    }

    public static synchronized void registerSwitch(String title, SwitchCallback callback) {
        switches.put(title, callback);
    }

    public static synchronized void registerLauncherCallback(LauncherCallback callback) {
        launcherCallbacks.add(callback);
    }

    public static synchronized void registerCheckList(CheckImp checkImp) {
        checkLists.add(checkImp);
    }

    /** A plugin screen of the console. */
    public static final class Plugin {
        public final String title;
        public final int iconRes;
        public final Class<?> activityClass;

        /**
         * Package-private, so outside code creates plugins only through registerPlugin.
         */
        Plugin(String title, int iconRes, Class<?> activityClass) {
            this.title = title;
            this.iconRes = iconRes;
            this.activityClass = activityClass;
        }
    }
}
