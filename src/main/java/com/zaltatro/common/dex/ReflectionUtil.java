package com.zaltatro.common.dex;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Reads fields by reflection for the dex load report.
 */
public class ReflectionUtil {

    /**
     * The field is looked up in the object's class and then its superclasses; a missing field
     * throws NoSuchFieldException.
     */
    public static Object getFieldValue(Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    public static List<Field> getDeclaredFieldList(Class<?> clazz) {
        return Arrays.asList(clazz.getDeclaredFields());
    }
}
