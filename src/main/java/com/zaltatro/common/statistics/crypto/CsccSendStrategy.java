/*
 * Chooses how a statistics request is sent. The configured send type is returned only when it is 1
 * or 2 and the request's config key maps to a positive id in CsccConfig; the task form also
 * requires task.useCscc(). Every other case yields 0. Example: config type 2 with a key mapped to
 * 10201 gives 2, while config type 3 gives 0.
 */
package com.zaltatro.common.statistics.crypto;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.statistics.BaseStatisticsTask;

public class CsccSendStrategy {
	public static boolean isSupported() {
		return false;
	}

	private static int getConfigSendType() {
		return ConfigManager.getInstance().getConfigAsInt(ConfigKeys.CSCC_SEND_TYPE);
	}

	public static int getSendType(BaseStatisticsTask task) {
		int type = getConfigSendType();

		if ((type == 1 || type == 2) && task != null) {
			if (task.useCscc()) {
				ConfigKey ck = task.getConfigKey();
				if (canUseCscc(ck)) {
					return type;
				}
			}
		}
		return 0;
	}

	public static int getSendType(ConfigKey ck) {
		int type = getConfigSendType();

		if ((type == 1 || type == 2) && ck != null) {
			if (canUseCscc(ck)) {
				return type;
			}
		}
		return 0;
	}

	private static boolean canUseCscc(ConfigKey ck) {
		String key;
		if (ck != null) {
			key = ck.key;
			int psc = CsccConfig.getInstance().getConfigId(key);
			if (psc > 0) { // invalid key get 0
				return true;
			}
		}
		return false;
	}

}
