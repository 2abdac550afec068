package com.zaltatro.common.database;

import android.net.Uri;

public interface ProviderUris {

	public static final Uri rawQueryUri =   Uri.parse("content://com.zaltatro.shiqu.provider/rawQuery");
	public static final Uri rawQueryAttachUri =   Uri.parse("content://com.zaltatro.shiqu.provider/rawQueryAttach");
	public static final Uri upgradeDbUri =   Uri.parse("content://com.zaltatro.shiqu.provider/upgrateDB");
	/** The path whose queries carry a whole SQL statement in the selection, as rawQueryUri. */
	public static final Uri baseUri = rawQueryUri;
}
