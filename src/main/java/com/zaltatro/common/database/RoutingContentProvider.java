package com.zaltatro.common.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The content provider of the authority com.zaltatro.shiqu.provider. A URI names the
 * {@link DatabaseProvider} that serves it by its class name, as one of its path segments:
 * content://com.zaltatro.shiqu.provider/&lt;path&gt;/&lt;class name&gt;[/id]. That segment is taken out and
 * the rest goes to the provider, which is created and initialized on first use. The paths rawQuery
 * and rawQueryAttach run the selection as SQL, upgrateDB upgrades the provider's database. A URI
 * without a class name goes to the music database, and so does one whose path the named provider
 * doesn't know (ShiquContract's short paths, songs, playlists..., name ShiquContentProvider but are
 * the music database's tables).
 */
public class RoutingContentProvider extends ContentProvider {

	private static final String DEFAULT_PROVIDER = "com.zaltatro.framework.database.MusicProvider";

	private final Map<String, DatabaseProvider> providers = new HashMap<String, DatabaseProvider>();

	@Override
	public boolean onCreate() {
		return true;
	}

	private synchronized DatabaseProvider getProvider(String className) {
		DatabaseProvider provider = providers.get(className);
		if (provider == null) {
			try {
				provider = (DatabaseProvider) Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("No database provider " + className, e);
			}
			provider.initialize(getContext());
			providers.put(className, provider);
		}
		return provider;
	}

	private static boolean isProviderClass(String segment) {
		if (segment.indexOf('.') <= 0) {
			return false;
		}
		try {
			return DatabaseProvider.class.isAssignableFrom(Class.forName(segment));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** Index of the class name segment, or -1. */
	private static int providerSegment(Uri uri) {
		List<String> segments = uri.getPathSegments();
		for (int i = segments.size() - 1; i >= 0; i--) {
			if (isProviderClass(segments.get(i))) {
				return i;
			}
		}
		return -1;
	}

	private DatabaseProvider providerFor(Uri uri) {
		int index = providerSegment(uri);
		return getProvider(index < 0 ? DEFAULT_PROVIDER : uri.getPathSegments().get(index));
	}

	/** The uri without its class name segment. */
	private static Uri stripped(Uri uri) {
		int index = providerSegment(uri);
		if (index < 0) {
			return uri;
		}
		List<String> segments = uri.getPathSegments();
		Uri.Builder builder = uri.buildUpon().path(null);
		for (int i = 0; i < segments.size(); i++) {
			if (i != index) {
				builder.appendPath(segments.get(i));
			}
		}
		return builder.build();
	}

	private static String firstSegment(Uri uri) {
		List<String> segments = uri.getPathSegments();
		return segments.isEmpty() ? "" : segments.get(0);
	}

	/** The music database, for a uri whose named provider answered "Unknown Uri"; else rethrows. */
	private DatabaseProvider fallback(Uri uri, IllegalArgumentException unknown) {
		String message = unknown.getMessage();
		if (providerSegment(uri) < 0 || message == null || !message.startsWith("Unknown Uri")) {
			throw unknown;
		}
		return getProvider(DEFAULT_PROVIDER);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		DatabaseProvider provider = providerFor(uri);
		String first = firstSegment(uri);
		if ("rawQuery".equals(first)) {
			return provider.rawQuery(selection, selectionArgs);
		}
		if ("rawQueryAttach".equals(first)) {
			return provider.rawQueryAttach(selection, selectionArgs);
		}
		if ("upgrateDB".equals(first)) {
			provider.upgradeDatabase();
			return null;
		}
		try {
			return provider.query(stripped(uri), projection, selection, selectionArgs, sortOrder);
		} catch (IllegalArgumentException unknown) {
			return fallback(uri, unknown).query(stripped(uri), projection, selection, selectionArgs, sortOrder);
		}
	}

	@Override
	public String getType(Uri uri) {
		try {
			return providerFor(uri).getType(stripped(uri));
		} catch (IllegalArgumentException unknown) {
			return fallback(uri, unknown).getType(stripped(uri));
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			return providerFor(uri).insert(stripped(uri), values);
		} catch (IllegalArgumentException unknown) {
			return fallback(uri, unknown).insert(stripped(uri), values);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			return providerFor(uri).delete(stripped(uri), selection, selectionArgs);
		} catch (IllegalArgumentException unknown) {
			return fallback(uri, unknown).delete(stripped(uri), selection, selectionArgs);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		try {
			return providerFor(uri).update(stripped(uri), values, selection, selectionArgs);
		} catch (IllegalArgumentException unknown) {
			return fallback(uri, unknown).update(stripped(uri), values, selection, selectionArgs);
		}
	}
}
