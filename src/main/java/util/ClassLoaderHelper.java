package util;

import androidx.annotation.Nullable;

/** Probes for optional classes (plugins, UI modules) without failing when they are absent. */
public final class ClassLoaderHelper {
    private ClassLoaderHelper() {
    }

    @Nullable
    public static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    @Nullable
    public static Class<?> loadClassOrNull(String name) {
        return findClass(name);
    }

    public static boolean hasClass(String name) {
        return findClass(name) != null;
    }
}
