/*
 * Groups the response validation kinds with CheckRule, which wraps a ResponseChecker. CheckRule
 * forwards both validation of the raw response bytes and the reported check type to that checker.
 * Shared preset rules exist for non-empty, JSON, lyric and image checks.
 */
package com.zaltatro.common.network;

public class ResponseCheckRules {

	/**
	 * 通信回复的校验规则
	 */
	public static enum ResponseCheckType {
		/**
		 * 非空 - 任意返回的数据，非空即可
		 */
		NOT_EMPTY,

		/**
		 * Json数据 - 返回的数据必须是Json格式
		 */
		JSON,

		/**
		 * 歌词 - 返回的数据必须是歌词格式
		 */
		LYRIC,

		/**
		 * 图片 - 返回的数据必须是图片格式
		 */
		IMAGE,

		/**
		 * 不检查 - 任意返回的数据都可以
		 */
		IGNORE
	}

	public static class CheckRule {
		public static CheckRule defaultRule = new CheckRule(new com.zaltatro.common.network.protocol.check.NotEmptyChecker());
		public static CheckRule jsonRule = new CheckRule(new com.zaltatro.common.network.protocol.check.JsonChecker());
		/**
		 * noRule is null rather than a rule object, so code holding it must test for null before
		 * calling validate or getType.
		 */
		public static CheckRule noRule = null;
		public static CheckRule lyricRule = new CheckRule(new com.zaltatro.common.network.protocol.check.LyricChecker());
		public static CheckRule imageRule = new CheckRule(new com.zaltatro.common.network.protocol.check.ImageChecker());

		private com.zaltatro.common.network.protocol.check.ResponseChecker checker;

		public CheckRule(com.zaltatro.common.network.protocol.check.ResponseChecker checker) {
			this.checker = checker;
		}

		public boolean validate(byte[] data) {
			return checker.check(data);
		}

		public ResponseCheckType getType() {
			return checker.getType();
		}
	}
}
