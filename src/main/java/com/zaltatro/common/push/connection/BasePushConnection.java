/*
 * Base class for push connection modes. The constructor keeps the URL without its query string as
 * baseUrl. Subclasses supply buildParams, which feeds a parameter table to buildQuery to rebuild
 * the query string. The class implements the screen, push and connection-observer callbacks, with
 * no-op defaults for screen and online changes, and both isPersist and isKeepAlive return persist.
 * The user and lastUser fields are shared with subclasses, so a mode can compare the current
 * identity with the one sent on the last URL build.
 */
package com.zaltatro.common.push.connection;

import com.zaltatro.common.push.PushManager2;
import com.zaltatro.common.push.connection.event.UserIdentity;
import com.zaltatro.common.utils.EncodeUtils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public abstract class BasePushConnection implements ScreenListener, PushListener, ConnectionObserver {
    protected boolean persist;
    protected String baseUrl;
    protected String wsUrl;
    protected long idleTimeout = 1800000L;
    protected PushManager2 pushImpl;
    protected UserIdentity user;
    protected UserIdentity lastUser;

    public BasePushConnection(String url, PushManager2 pushImpl) {
        if (url.indexOf("?") != -1) {
            this.baseUrl = url.substring(0, url.indexOf("?"));
        } else {
            this.baseUrl = url;
        }
        this.pushImpl = pushImpl;
    }

    protected abstract String buildParams();

    /**
     * Joins each entry as key=value behind a leading '?', with the value turned into a String and
     * URL-encoded through EncodeUtils and '&' between pairs. Hashtable iteration order decides the
     * pair order. A null table gives "".
     */
    protected String buildQuery(Hashtable<String, Object> params) {
        String encodeQuery = "";
        if (null == params || params.size() < 0) {
            return encodeQuery;
        }
        StringBuilder query = new StringBuilder();
        query.append("?");
        Set<String> keys = params.keySet();
        Iterator<String> itor = keys.iterator();
        while (itor.hasNext()) {
            String key = itor.next();
            String value = EncodeUtils.encode(String.valueOf(params.get(key)));
            query.append(key).append("=").append(value).append("&");
        }
        // Drops the trailing '&'. For an empty table it drops the lone '?' instead, so the result
        // is "".
        query.deleteCharAt(query.length() - 1);
        encodeQuery = query.toString();
        return encodeQuery;
    }

    public boolean isPersist() {
        return persist;
    }

    public boolean isKeepAlive() {
        return persist;
    }

    public long getConnectDelay() {
        return 0;
    }

    /**
     * Only the server-switching mode reacts to these; the others keep their state.
     */
    public void onOnlineChanged(boolean isOn) {
    }

    public void onScreenChanged(boolean screenOn) {
    }
}
