package com.zaltatro.common.database;

/**
 * Marks a contract whose URIs include the database upgrade path (ProviderUris.upgradeDbUri).
 */
public interface UpgradeDbUris {
}
