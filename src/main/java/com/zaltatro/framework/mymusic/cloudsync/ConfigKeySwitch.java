/*
 * Keeps one shared preference between two MyMusic config keys. getKeys returns a new array with
 * the preferred key first, and switchKey flips the preference only when the failed key is the
 * current first choice, so failures of the second key change nothing.
 */
package com.zaltatro.framework.mymusic.cloudsync;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;

public class ConfigKeySwitch {
	private static final Object LOCK = new Object();
	/**
	 * True puts the primary key first; false puts the backup key first.
	 */
	private static Boolean enabled = true;

	/**
	 * 返回按优先级排列的配置项
	 * 
	 * @return 配置项数组，按优先级从高到低，返回的数组可以修改
	 */
	public static ConfigKey[] getKeys() {
		synchronized (LOCK) {
			if (enabled) {
				return new ConfigKey[] { ConfigKeys.MYMUSIC_PRIMARY_KEY,
						ConfigKeys.MYMUSIC_BACKUP_KEY };
			} else {
				return new ConfigKey[] { ConfigKeys.MYMUSIC_BACKUP_KEY,
						ConfigKeys.MYMUSIC_PRIMARY_KEY };
			}
		}
	}

	/**
	 * 标记配置项使用失败
	 * 
	 * @param configKey
	 *            使用失败的配置项，若它是当前首选项，则改为优先使用另一项
	 */
	public static void switchKey(ConfigKey configKey) {
		synchronized (LOCK) {
			if (enabled && configKey == ConfigKeys.MYMUSIC_PRIMARY_KEY) {
				enabled = false;
			} else if (!enabled && configKey == ConfigKeys.MYMUSIC_BACKUP_KEY) {
				enabled = true;
			}
		}
	}
}
