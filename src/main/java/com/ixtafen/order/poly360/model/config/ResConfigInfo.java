package com.ixtafen.order.poly360.model.config;

import java.util.List;
import java.util.Map;

/**
 * A level list asset (res_local.config, res_star.config) as read by Gson.
 */
public class ResConfigInfo {
    public int version;
    /**
     * Null when the asset leaves the list out, since Gson leaves absent fields unset.
     */
    public List<ThemeInfo> themeList;
    public List<ItemInfo> itemList;

    public static class ThemeInfo {
        public String name;
        /** Theme title by language code. */
        public Map<String, String> nameMap;
    }

    public static class ItemInfo {
        public String name;
        public int lockType;
        /**
         * Gson fills fields by name, so a JSON key must match the field name exactly.
         */
        public int v;
        public long showAt;
        public String theme;
    }
}
