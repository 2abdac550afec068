/*
 * Holds one static event id value, 1203001, under eidLyricUpload.
 */
package com.zaltatro.framework.statistics.report;

public class StatsEventIds {
	public static int eidLyricUpload = 1203001;
}
