package com.ixtafen.lib.core.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import util.ClassLoaderHelper;

/** Whether a class is packaged with the app; each name is probed once. */
public final class ClassAvailability {
    private static final Map<String, Boolean> present = new ConcurrentHashMap<>();

    private ClassAvailability() {
    }

    public static boolean isClassPresent(String className) {
        // The cache is checked first, so each name is probed at most once after its first answer.
        Boolean value = present.get(className);
        if (value == null) {
            // Two threads may probe the same name at once. Both store the same answer, so the
            // cache stays consistent.
            value = ClassLoaderHelper.hasClass(className);
            present.put(className, value);
        }
        return value;
    }
}
