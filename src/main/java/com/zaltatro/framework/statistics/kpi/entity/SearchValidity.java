package com.zaltatro.framework.statistics.kpi.entity;

/**
 * The search-validity record that the background service keeps for the statistics between
 * screens (BackgroundServiceUtil.setSearchValidity / getSearchValidity).
 */
public class SearchValidity {
}
