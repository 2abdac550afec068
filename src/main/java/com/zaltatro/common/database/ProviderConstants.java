package com.zaltatro.common.database;

import android.net.Uri;

/**
 * Further provider paths. A query on secondaryUri followed by a provider class name upgrades that
 * provider's database.
 */
public interface ProviderConstants {

	public static final Uri secondaryUri = ProviderUris.upgradeDbUri;
}
