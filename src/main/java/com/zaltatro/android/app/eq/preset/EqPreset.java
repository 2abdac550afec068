/*
 * Mutable holder pairing a preset name with its comma-joined band values, filled by loadPresets.
 */
package com.zaltatro.android.app.eq.preset;

public class EqPreset {

	private String presetName;
	private String presetValues;

	public void setPresetName(String presetName) {
		this.presetName = presetName;
	}

	public void setPresetValues(String presetValues) {
		this.presetValues = presetValues;
	}

}
