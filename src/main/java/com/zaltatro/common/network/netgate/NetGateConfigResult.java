/*
 * Bundles service configs with host configs and can index the host configs' versions by key.
 */
package com.zaltatro.common.network.netgate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetGateConfigResult {
	public List<AckServiceConfig> services;
	public List<HostConfig> hostConfigs;

	/**
	 * Null entries are skipped; for a duplicate host key the later entry's version wins, and the
	 * map is empty when there are no configs.
	 */
	public Map<String, Integer> getHostVersions() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		if (hostConfigs != null && hostConfigs.size() > 0) {
			for (int i = 0; i < hostConfigs.size(); i++) {
				HostConfig info = hostConfigs.get(i);
				if (info != null) {
					map.put(info.hostKey, info.version);
				}
			}
		}
		return map;
	}
}
