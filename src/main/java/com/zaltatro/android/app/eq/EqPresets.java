/*
 * Builds the list of custom equalizer presets from two comma-separated strings kept in
 * PlayerPrefs, one holding preset names and one holding band values. loadPresets splits the names,
 * cuts the values into groups of ten, and pairs the n-th name with the n-th group in an EqPreset.
 * The class also exposes fixed ten-entry curve arrays, eight display names and a three-entry
 * threshold table as public constants, and reads the saved preset index.
 */
package com.zaltatro.android.app.eq;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.eq.preset.EqPreset;
import com.zaltatro.common.settings.PlayerPrefs;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class EqPresets {

	/**
	 * Delimiter used to split both stored strings; each rebuilt value group also keeps it as a
	 * trailing character.
	 */
	private final static String separator = ",";

	// 配置
	public static final int[] presetCurve01 = {25, 33, 25, 0, 0, 17, 25, 33, 42, 50};

	public static final int[] presetCurve02 = {58, 50, 17, 8, -25, -33, 17, 8, 33, 42};

	public static final int[] presetCurve03 = {50, 58, 8, 17, -8, 8, -33, -50, -58, -67};

	public static final int[] presetCurve04 = {-40, -40, -30, -30, 25, 17, 33, 33, 0, 0};

	public static final int[] presetCurve05 = {50, 42, -25, -17, 42, 33, -33, -25, 50, 33};

	public static final int[] presetCurve06 = {33, 25, -33, -50, 0, 0, 25, 33, 33, 42};

	public static final int[] presetCurve07 = {-42, -50, -33, -25, 25, 33, 42, 33, -25, -25};

	public static final int[] presetCurve08 = {67, 58, 42, 33, 0, 0, 0, 0, 0, 0};

	public static final int[] presetCurve09 = {42, 42, 0, 0, 0, 0, -42, -42, -42, -42};

	public static final int[] presetCurve10 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	public static final String[] presetNames = new String[]{"3D丽音", "流行", "舞曲", "摇滚", "古典", "人声", "低音", "柔和"};

	public static final int[] presetCurve11 = {-6, -2, -1, 0, 1, 2, 2, 2, 3, 5};

	public static final int[] presetCurve12 = {2, 4, 3, -1, -3, -2, 2, 4, 5, 5};

	public static final int[] presetCurve13 = {-12, -12, -4, 0, 0, 0, 0, 0, 0, 0};

	public static final int[] presetCurve14 = {-12, -2, 1, 3, 5, 5, 6, -1, -1, 3};

	public static final int[] presetThresholds = {0, 39, 50};

	public static ArrayList<EqPreset> loadPresets(Context context) {

		ArrayList<EqPreset> list = new ArrayList<EqPreset>();

		try {

			String presetNames = getPresetNamesConfig(context);
			String presetValues = getPresetValuesConfig();

			// Both strings must be non-empty, otherwise the empty list is returned.
			if (!TextUtils.isEmpty(presetNames) && !TextUtils.isEmpty(presetValues)) {

				StringTokenizer st = new StringTokenizer(presetNames, separator);

				ArrayList<String> nameArray = new ArrayList<String>();
				ArrayList<String> valueArray = new ArrayList<String>();

				while(st.hasMoreTokens()) {
					String presetName = st.nextToken();
					nameArray.add(presetName);
				}

				// 每10个值组成一个预设
				int i = 1;
				StringBuffer sb = new StringBuffer();
				st = new StringTokenizer(presetValues, separator);
				while(st.hasMoreTokens()) {

					String presetValue = st.nextToken();
					sb.append(presetValue).append(separator);

					// i counts tokens from 1, so a group closes after the 10th, 20th and later
					// tokens; for example 25 values give two groups such as "a,b,...,j," and the
					// last five values are dropped.
					if (i!=0 && i % 10 == 0) {
						valueArray.add(sb.toString());
						sb.delete(0, sb.length());
					}

					i++;
				}

				// Names drive the loop, so extra value groups are ignored; a name with no matching
				// group makes get(i) throw, and the catch below returns only the presets added
				// before it.
				for (i=0;i<nameArray.size();i++) {
					EqPreset preset = new EqPreset();
					preset.setPresetName(nameArray.get(i));
					preset.setPresetValues(valueArray.get(i));
					list.add(preset);
				}
			}

		} catch (Exception e) {
		}

		return list;
	}

	public static String getPresetNamesConfig(Context context) {
		return PlayerPrefs.getInstance().getCustomEqNames();
	}

	public static String getPresetValuesConfig() {
		return PlayerPrefs.getInstance().getCustomEqValues();
	}

	public static int getSavedPresetIndex(Context context) {
		return PlayerPrefs.getInstance().getEqSelect();
	}

}
