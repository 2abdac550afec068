package com.zaltatro.android.support.patch;

import java.lang.reflect.Field;

/**
 * The hot patch the running app has applied (this build applies none), and the reflection helper
 * the crash report reads the class loader with.
 */
public class PatchUtils {

    public static String getPatchId() {
        return "0";
    }

    public static String getPatchVersion() {
        return "0";
    }

    /**
     * The field name declared by instance's class or one of its superclasses, made accessible.
     */
    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
