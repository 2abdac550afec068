/*
 * Compares skin versions part by part against a base version held in a lazily created singleton.
 * setInnerSkinVersion must run before compareWithBase, because baseVersion starts as null. The
 * result reports which part differed first and in which direction, checking major, then minor,
 * then patch.
 */
package com.zaltatro.common.skinpro.effect;

import com.zaltatro.common.skinpro.color.SkinVersion;

/**
 * 皮肤版本比较器
 */
public class SkinVersionComparator {

	/**
	 * 单例
	 */
	private static SkinVersionComparator instance;

	/**
	 * 基准比较版本
	 */
	private SkinVersion baseVersion;

	/**
	 * 比较结果
	 */
	public enum CompareResult {
		// 相等
		EQUAL,
		// 比最大版本高
		MAX_HIGHER,
		// 比最小版本高
		MIN_HIGHER,
		// 比最大版本低
		MAX_LOWER,
		// 比最小版本低
		MIN_LOWER,
		//未定义
		UNKNOWN
	}

	private SkinVersionComparator() {

	}

	public static SkinVersionComparator getInstance() {
		// Built on the first call and reused by every later call.
		if (instance == null) {
			instance = new SkinVersionComparator();
		}
		return instance;
	}

	/**
	 * 设置内置皮肤版本号 例如：1.0.0
	 */
	public void setInnerSkinVersion(String innerSkinVersion) {
		this.baseVersion = new SkinVersion(innerSkinVersion);
	}

	/**
	 * 根据基本版本比较
	 */
	public CompareResult compareWithBase(SkinVersion version) {
		return compareVersions(baseVersion, version);
	}

	public CompareResult compareVersions(SkinVersion baseVersion,
			SkinVersion version) {
		// A zero version on either side makes the result UNKNOWN, and no part is examined.
		if (baseVersion.isZero() || version.isZero()) {
			return CompareResult.UNKNOWN;
		}
		// 比较主版本
		int currentMax = version.getMajor();
		int baseMaxVersion = baseVersion.getMajor();
		if (currentMax > baseMaxVersion) {
			return CompareResult.MAX_HIGHER;
		} else if (currentMax < baseMaxVersion) {
			return CompareResult.MAX_LOWER;
		}

		// 比较次版本
		int currentMin = version.getMinor();
		int baseMinVersion = baseVersion.getMinor();
		// Minor differences return the same MAX_HIGHER and MAX_LOWER values as major ones. So
		// 1.3.0 against base 1.2.0 reads exactly like 2.0.0 against it.
		if (currentMin > baseMinVersion) {
			return CompareResult.MAX_HIGHER;
		} else if (currentMin < baseMinVersion) {
			return CompareResult.MAX_LOWER;
		}

		// 比较补丁版本
		int currentPatchVersion = version.getPatch();
		int basePatchVersion = baseVersion.getPatch();
		// Only the patch number yields MIN_HIGHER or MIN_LOWER. For example, 1.2.5 against base
		// 1.2.3 gives MIN_HIGHER.
		if (currentPatchVersion > basePatchVersion) {
			return CompareResult.MIN_HIGHER;
		} else if (currentPatchVersion < basePatchVersion) {
			return CompareResult.MIN_LOWER;
		}
		return CompareResult.EQUAL;
	}
}
