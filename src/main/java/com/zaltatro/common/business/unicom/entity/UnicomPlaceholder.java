package com.zaltatro.common.business.unicom.entity;

/**
 * 占位用的空类
 */
public class UnicomPlaceholder {
}
