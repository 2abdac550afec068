package com.zaltatro.common.utils.plugin;

/**
 * Whether plugin bundles are taken without parsing and checking them: never, so each bundle is
 * parsed and its signature checked.
 */
public class PluginConfig {

	private PluginConfig() {
	}

	public static boolean skipBundleParsing() {
		return false;
	}
}
