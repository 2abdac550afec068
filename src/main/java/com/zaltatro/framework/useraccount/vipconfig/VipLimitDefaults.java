/*
 * Returns default limit values as decimal strings, chosen by the current VIP type from
 * UserSettings. Each method gives the same value for types 0 to 4, for 65530 and for unlisted
 * types. The one exception is getExtendedLimitValue, which returns "2" for type 65530 and "4"
 * otherwise.
 */
package com.zaltatro.framework.useraccount.vipconfig;

import com.zaltatro.common.environment.UserSettings;

public class VipLimitDefaults {
	/**
	 * The initial value is what unlisted types receive. A new case changes the result only if it
	 * assigns a different string.
	 */
	public static String getNoLimitValue() {
		String value = "0";
		switch (UserSettings.getVipType()) {
		case 0:
			value = "0";
			break;
		case 1:
			value = "0";
			break;
		case 2:
			value = "0";
			break;
		case 3:
			value = "0";
			break;
		case 4:
			value = "0";
			break;
		case 65530:
			value = "0";
			break;
		}
		return value;
	}

	public static String getBaseLimitValue() {
		String value = "3";
		switch (UserSettings.getVipType()) {
		case 0:
			value = "3";
			break;
		case 1:
			value = "3";
			break;
		case 2:
			value = "3";
			break;
		case 3:
			value = "3";
			break;
		case 4:
			value = "3";
			break;
		case 65530:
			value = "3";
			break;
		}
		return value;
	}

	public static String getSecondaryLimitValue() {
		String value = "1";
		switch (UserSettings.getVipType()) {
		case 0:
			value = "1";
			break;
		case 1:
			value = "1";
			break;
		case 2:
			value = "1";
			break;
		case 3:
			value = "1";
			break;
		case 4:
			value = "1";
			break;
		case 65530:
			value = "1";
			break;
		}
		return value;
	}

	public static String getExtendedLimitValue() {
		String value = "4";
		switch (UserSettings.getVipType()) {
		case 0:
			value = "4";
			break;
		case 1:
			value = "4";
			break;
		case 2:
			value = "4";
			break;
		case 3:
			value = "4";
			break;
		case 4:
			value = "4";
			break;
		// For example, type 65530 gives "2", while type 3 or an unlisted type gives "4".
		case 65530:
			value = "2";
			break;
		}
		return value;
	}
	
	public static String getTrialDaysValue() {
		String value = "30";
		switch (UserSettings.getVipType()) {
		case 0:
			value = "30";
			break;
		case 1:
			value = "30";
			break;
		case 2:
			value = "30";
			break;
		case 3:
			value = "30";
			break;
		case 4:
			value = "30";
			break;
		case 65530:
			value = "30";
			break;
		}
		return value;
	}
}
