/*
 * Holds the result of one list sync request: header values (user, version, count, command), the
 * HTTP status and error codes, the request URL and delay info, plus one ListFmItem per list with
 * its id and version. Callers fill it through the setters and addItem, then read the parts back
 * through the getters.
 */
package com.zaltatro.framework.mymusic.cloudsync;

import com.zaltatro.common.network.RequestDelayInfo;

import java.util.ArrayList;
import java.util.List;

public class ListFmSyncResponse {

    private int userId;
    private int lmVersion;
    private int lmCount;
    private short cmd;

    // 请求返回结果
    private int httpStatusCode;
    // 请求返回错误码
    private int errorCode;

    // 网络错误字符串
    private String netErrorCode = "";

    /**
     * Stays null until the first addItem call, so getItems returns null, not an empty list, when
     * nothing was added.
     */
    private List<ListFmItem> items = null;

    /**
     * A non-static inner class, so each item is bound to an enclosing response; outside code needs
     * a response instance to build one, while addItem supplies it implicitly.
     */
    public class ListFmItem {
        private int listId;
        private int listFmVersion;

        public ListFmItem(int listId, int listFmVersion) {
            this.listId = listId;
            this.listFmVersion = listFmVersion;
        }

        public int getListId() {
            return listId;
        }

        public int getListFmVersion() {
            return listFmVersion;
        }
    }

    /**
     * Appends in call order and keeps duplicate list ids; the list is created with capacity 1 and
     * grows as needed, and the result is true in every case.
     */
    public boolean addItem(int listid, int listfmversion) {
        if (items == null) {
            items = new ArrayList<ListFmItem>(1);
        }

        ListFmItem listelement = new ListFmItem(listid, listfmversion);
        items.add(listelement);

        return true;
    }

    public List<ListFmItem> getItems() {
        return items;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLmVersion() {
        return lmVersion;
    }

    public void setLmVersion(int lmVersion) {
        this.lmVersion = lmVersion;
    }

    public void setLmCount(int lmCount) {
        this.lmCount = lmCount;
    }

    public short getCmd() {
        return cmd;
    }

    public void setCmd(short cmd) {
        this.cmd = cmd;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getNetErrorCode() {
        return netErrorCode;
    }

    public void setNetErrorCode(String netErrorCode) {
        this.netErrorCode = netErrorCode;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private RequestDelayInfo delay;

    public void setDelay(RequestDelayInfo delay) {
        this.delay = delay;
    }

    public RequestDelayInfo getDelay() {
        return this.delay;
    }
}
