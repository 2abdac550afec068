/*
 * Three screen-type constants, with no fields or behavior of their own.
 */
package com.zaltatro.common.entity;

public enum ScreenType {
  HSCREEN, MSCREEN, LSCREEN;
}
