/*
 * Null-safe emptiness check for arrays of any element type.
 */
package com.zaltatro.framework.common.utils;

public class ArrayUtils {
  
  public static <T> boolean isNotEmpty(final T[] array) {
      return (array != null && array.length != 0);
  }
}
