package com.zaltatro.framework.avatar.protocol;

import android.content.Context;

import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;

import java.util.Hashtable;

/**
 * The album cover lookup of a song: asks the avatar server for the cover URL of a song by its file
 * name (or, in AvatarAlbumUrlProtocol, the album info by album id) and keeps what it found.
 */
public class KGMusicUris {

    protected Context context;
    protected String fileName;
    protected int albumId;
    protected String albumIdStr;
    protected String albumName;
    protected String imgUrl;
    protected String albumImgUrl;
    /** Set by the subclass; the lookup here asks by file name only. */
    protected boolean useHash = true;
    protected RequestHelper requestHelper;

    public KGMusicUris(int albumId, String fileName, Context context) {
        this.albumId = albumId;
        this.albumIdStr = String.valueOf(albumId);
        this.fileName = fileName;
        this.context = context;
        this.requestHelper = RequestHelper.create();
    }

    /** The parameters of the cover URL request by file name. */
    protected Hashtable<String, Object> getParams() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("type", "album");
        params.put("filename", AvatarPathUtil.getSongTitle(fileName));
        return params;
    }

    public String getAlbumName() {
        return albumName;
    }

    /** The album found: the album info's id, else the id asked for (0 when unknown). */
    public int getAlbumId() {
        try {
            return Integer.parseInt(albumIdStr);
        } catch (NumberFormatException e) {
            return albumId;
        }
    }

    /** The cover URL request by file name (the avatar server). */
    public static class UrlRequest extends AvatarRequest {
    }

    /** Reads the cover URL of the answer into imgUrl. */
    public class UrlResponseHandler extends AvatarUrlResponseHandler {

        @Override
        public void setContext(byte[] content) {
            super.setContext(content);
            AvatarUrlInfo info = new AvatarUrlInfo();
            parseResponse(info);
            imgUrl = info.getImageUrl();
        }
    }
}
