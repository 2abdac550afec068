package com.zaltatro.lib.common.util.collection;

import java.util.Collection;

/**
 * Helpers over collections.
 */
public class CollectionUtil {

    /**
     * True for null and for an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
