/*
 * Checked exception carrying a list of preferred servers. QuicklyRetryMode.onClosed requests those
 * servers when the list is non-empty.
 */
package com.zaltatro.common.push.error;

import java.util.List;

public class PreferredServersException extends Exception {
	private List<String> servers;
	
	public PreferredServersException(String detailMessage, List<String> servers) {
		super(detailMessage);
		this.servers = servers;
	}
	
	public List<String> getServers() {
		return servers;
	}
}
