package com.zaltatro.common.base;

/**
 * 标记接口，不含方法
 */
public interface EmptyMarker {
}
