/*
 * Decides whether an integer hash type counts as checked, and raises an unchecked type by two.
 */
package com.zaltatro.android.common.entity;

/**
 * 类用途： Hash Type相关工具类
 */
public class HashTypeUtils {
    /**
     * Unchecked: 0, 1 and every multiple of 100 except 300; any other value is checked only when
     * (1000 + hashType) % 100 is 2 or 5.
     */
    public static boolean isCheckedHashType(final int hashType) {
        if (hashType == 0 || 1 == hashType) {
            return false;
        }

        if (300 == hashType) {
            return true;
        }

        if (hashType % 100 == 0) {
            return false;
        } else {
            // The 1000 offset keeps the remainder non-negative for types down to -999; e.g. 105
            // gives 5, checked, and 103 gives 3, not.
            final int lastBitNum = (1000 + hashType) % 100;
            return (lastBitNum == 2 || lastBitNum == 5);
        }
    }

    public static int normalizeHashType(int hashType) {
        final boolean hasChecked = isCheckedHashType(hashType);
        if (!hasChecked) {
            // E.g. 100 becomes 102, and 103 becomes 105.
            hashType += 2;
        }

        return hashType;
    }
}
