package com.zaltatro.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * The md5 of an installed package's signing certificate, or null when the package isn't there.
 */
public class SignatureUtil {

	private SignatureUtil() {
	}

	@SuppressWarnings("deprecation")
	public static String getPackageSignature(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			return signatures == null || signatures.length == 0 ? null : Encryption.md5(signatures[0].toByteArray());
		} catch (Exception e) {
			return null;
		}
	}
}
