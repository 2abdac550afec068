/*
 * State event of type 5 with a code and an optional server list. The list stays null unless the
 * second constructor is used. QuicklyRetryMode raises it with codes 0, 1 and 2, and passes servers
 * only when a PreferredServersException supplies a non-empty list.
 */
package com.zaltatro.common.push.connection;

import java.util.List;

public class ServerListEvent extends AbstractState {
	private int code;
	private List<String> servers;
	
	public ServerListEvent(int code) {
		this.code = code;
	}

	public ServerListEvent(int code, List<String> prefServers) {
		this.code = code;
        this.servers = prefServers;
	}

	public List<String> getServers() {
		return servers;
	}

	public int getCode() {
		return code;
	}

	@Override
	public int getType() {
		return 5;
	}
}
