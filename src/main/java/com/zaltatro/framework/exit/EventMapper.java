/*
 * Translates stored player settings into trace events. The saved equalizer preset index becomes
 * one mode event, and a quality level plus network type becomes one quality event. Both are static
 * lookups used by ExitTraceTracker when it queues exit traces.
 */
package com.zaltatro.framework.exit;

import com.zaltatro.android.app.eq.EqPresets;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;

/**
 * 放入对应的事件
 */
class EventMapper {

	public static EasyTraceEvents getEqModeEvent() {
		int presetIndex = EqPresets
				.getSavedPresetIndex(KGCommonApplication.getAppContext());
		EasyTraceEvents event;
		// Indexes -3 to 7 each have their own event; any other index, for example 8 or -4, falls
		// to EQ_MODE_OTHER.
		switch (presetIndex) {
		case -3:
			event = EasyTraceEvents.EQ_MODE_VIPER;
			break;
		case -2:
			event = EasyTraceEvents.EQ_MODE_DIY;
			break;
		case -1:
			event = EasyTraceEvents.EQ_MODE_CUSTOM;
			break;
		case 0:
			event = EasyTraceEvents.EQ_MODE_LIGHT;
			break;
		case 1:
			event = EasyTraceEvents.EQ_MODE_AUDITION;
			break;
		case 2:
			event = EasyTraceEvents.EQ_MODE_BESINGING;
			break;
		case 3:
			event = EasyTraceEvents.EQ_MODE_BLASTING;
			break;
		case 4:
			event = EasyTraceEvents.EQ_MODE_PHONOGRAPH;
			break;
		case 5:
			event = EasyTraceEvents.EQ_MODE_CONCERT;
			break;
		case 6:
			event = EasyTraceEvents.EQ_MODE_WILD;
			break;
		case 7:
			event = EasyTraceEvents.EQ_MODE_THEATER;
			break;
		default:
			event = EasyTraceEvents.EQ_MODE_OTHER;
			break;
		}
		return event;
	}

	public static EasyTraceEvents getQualityEvent(int qualityNormal,
			boolean isWIFI) {
		// Level 0 ignores isWIFI, and levels 1 to 3 pick the WIFI or MOBILE variant. Any other
		// level yields null, which callers must check before building a task.
		switch (qualityNormal) {
		case 0:
			return EasyTraceEvents.QUALITY_0;
		case 1:
			if (isWIFI) {
				return EasyTraceEvents.QUALITY_1_WIFI;
			} else {
				return EasyTraceEvents.QUALITY_1_MOBILE;
			}
		case 2:
			if (isWIFI) {
				return EasyTraceEvents.QUALITY_2_WIFI;
			} else {
				return EasyTraceEvents.QUALITY_2_MOBILE;
			}
		case 3:
			if (isWIFI) {
				return EasyTraceEvents.QUALITY_3_WIFI;
			} else {
				return EasyTraceEvents.QUALITY_3_MOBILE;
			}
		default:
			break;
		}
		return null;
	}

}
