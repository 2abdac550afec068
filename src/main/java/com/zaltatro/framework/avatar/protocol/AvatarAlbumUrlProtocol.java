/*
 * Resolves an album's cover image URL on top of the inherited fields and request helper. It
 * returns null at once when the file name is empty or the app or device is offline. Without a
 * positive album id it sends the inherited URL request. With one, it asks AvatarAlbumInfoProtocol
 * for the album details and copies id, name and image URL into the inherited fields. The result is
 * imgUrl as it stands after the request, copied into albumImgUrl. On an exception that copy is
 * skipped, so the method returns albumImgUrl's previous value.
 */
package com.zaltatro.framework.avatar.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

public class AvatarAlbumUrlProtocol extends KGMusicUris {

    public AvatarAlbumUrlProtocol(Context context, String fileName, int albumId) {
        super(albumId, fileName, context);
        useHash = false;
    }

    public String getAlbumImgUrl(int timeout) {

        if (TextUtils.isEmpty(this.fileName) || !EnvManager.isOnline() || !AppInfoUtils.isNetworkAvailable(this.context)) {
            return null;
        }

        try {

            // 没有albumId采用老的逻辑请求封面路径，有albumId则请求专辑详细信息
            if (this.albumId <= 0) {
                BaseRequest2 request = new KGMusicUris.UrlRequest();
                ResponseHandler responeHandler = new KGMusicUris.UrlResponseHandler();
                request.setParams(this.getParams());
                // Zero keeps the helper's current timeout.
                if( timeout != 0 ){
                    this.requestHelper.setTimeout( timeout );
                }
                this.requestHelper.request(request, responeHandler);
            } else {
                AvatarAlbumInfoProtocol helper = new AvatarAlbumInfoProtocol(this.context);

                AvatarAlbumInfoProtocol.AlbumInfoResponse responses = helper.requestAlbumInfo(this.requestHelper, this.albumId, timeout);

                // A null response leaves the inherited fields untouched, so imgUrl keeps whatever
                // it held before. A response without albumid yields "0" in albumIdStr.
                if (responses != null) {
                    this.albumIdStr = String.valueOf(responses.albumId);
                    this.albumName = responses.albumName;
                    this.imgUrl = responses.imgUrl;
                }
            }
            this.albumImgUrl = this.imgUrl;
        } catch (Exception e) {
            DebugLog.logDebug("AvatarAlbumUrlProtocol", "getAlbumImgUrl err:" + e.getMessage());
            e.printStackTrace();
        } finally {
            DebugLog.logDebug("AvatarAlbumUrlProtocol", "getAlbumImgUrl end:" + this.albumImgUrl);
        }


        return this.albumImgUrl;
    }

}
