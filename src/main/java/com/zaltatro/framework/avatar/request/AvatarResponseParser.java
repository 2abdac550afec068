/*
 * Parses the avatar search JSON reply into per-author avatar entities and album entities, and also
 * serves as validator and exception listener for the same request. checkResponseCode stores the
 * HTTP status, and setContext's error reports pass along whatever value it last stored. setContext
 * checks status and the data array, then parseDataArray walks each object, reading albums before
 * authors. For each author it picks image set "4" or "5", builds and orders download URLs, and
 * lets AvatarDownloadHelper choose among them. resultCode stays 0 unless an empty, missing or
 * failing case sets an error id, and the last one set wins.
 */
package com.zaltatro.framework.avatar.request;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.NetworkRequestTypes;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.util.AvatarDownloadHelper;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;
import com.zaltatro.framework.avatar.util.AvatarUrlUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.framework.statistics.report.AvatarStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AvatarResponseParser implements NetworkRequestTypes.ResponseValidator,
        NetworkRequestTypes.ResponseExceptionListener, ResponseHandler<Object> {
    private boolean netPlay;
    private boolean update;
    private int resultCode = 0;
    /**
     * Insertion order is kept, with one entry per author id enforced by addAvatarPath.
     */
    private List<AvatarPathEntity> avatarPathEntities = new ArrayList<>(1);
    private List<AlbumAllInfoEntity> albumEntities = new ArrayList<>(1);

    private AvatarStats statsSender;

    private String responseText;
    private int responseCode;

    AvatarResponseParser(AvatarStats sender, boolean isNetPlay, boolean isUpdate) {
        this.statsSender = sender;
        this.netPlay = isNetPlay;
        this.update = isUpdate;
    }

    List<AvatarPathEntity> getAvatarPathEntities() {
        return avatarPathEntities;
    }

    List<AlbumAllInfoEntity> getAlbumEntities() {
        return albumEntities;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public ResponseCheckRules.CheckRule getResponseType() {
        return ResponseCheckRules.CheckRule.jsonRule;
    }

    @Override
    public void setContext(byte[] data) {
        // Any exception, including a JSON error, is caught and printed. Entities parsed before it
        // stay in the lists, and resultCode keeps whatever it already held.
        try {
            // Decodes with the platform default charset.
            responseText = new String(data);
            JSONObject jsonObject = new JSONObject(responseText);
            // getInt throws if "status" is missing, which lands in the catch below with resultCode
            // unchanged.
            int status = jsonObject.getInt("status");
            // Status 0 is treated as an empty search. It is reported and traced twice with the
            // source marked network or local, and the data array is never read.
            if (status == 0) {
                resultCode = AvatarStats.eidAvatarCrop;
                statsSender.reportErrorWithStatus(AvatarStats.eidAvatarCrop, responseText, responseCode);
                BackgroundServiceUtil.trace(
                        new SourceTask(KGCommonApplication.getAppContext(), EasyTraceEvents.AVATAR_SEARCH_EMPTY).setSource(netPlay ? "网络" : "本地"));
                BackgroundServiceUtil.trace(
                        new SourceTask(KGCommonApplication.getAppContext(), EasyTraceEvents.AVATAR_SEARCH_EMPTY_SOURCE).setSource(netPlay ? "网络" : "本地"));
                return;
            }

            JSONArray array = jsonObject.optJSONArray("data");
            // A missing or empty data array sets the error id without sending a report.
            if (array == null || array.length() == 0) {
                resultCode = AvatarStats.eidAvatarSetFail;
                return;
            }

            parseDataArray(array);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseDataArray(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            Object object = array.get(i);
            // Elements that are not objects are skipped; instanceof is already false for null.
            if (object != null && object instanceof JSONObject) {
                JSONObject item = array.getJSONObject(i);
                parseAlbums(item);
                parseAuthors(item);
            }
        }
    }

    private void parseAuthors(JSONObject item) throws JSONException {
        // get throws when "author" is absent, which aborts parsing of all remaining items through
        // setContext's catch.
        Object object = item.get("author");
        // Only an array value is parsed; any other type skips this item's authors.
        if (object == null || object instanceof JSONArray) {
            JSONArray authorObject = item.getJSONArray("author");
            for (int j = 0, size = authorObject.length(); j < size; j++) {
                JSONObject authorItem = authorObject.getJSONObject(j);
                String authorName = authorItem.optString("author_name", "");
                String avatarPic = authorItem.optString("sizable_avatar", "");

                // A missing id gives 0, so every author without an id shares 0 and only the first
                // of them is kept.
                int authorId = authorItem.optInt("author_id", 0);

                AvatarPathEntity avatarPathEntity = new AvatarPathEntity();
                avatarPathEntity.setAuthorId(authorId);
                avatarPathEntity.setAuthorName(authorName);

                int length = 0;

                boolean is720 = false;

                JSONObject imgObj = authorItem.optJSONObject("imgs");
                JSONArray array = null;

                // With no "imgs" object, the entity is still added with only id and name and no
                // URLs, and the failure is recorded and reported.
                if (imgObj == null) {
                    addAvatarPath(avatarPathEntity);
                    resultCode = AvatarStats.eidAvatarSetFail;
                    statsSender.reportErrorWithStatus(AvatarStats.eidAvatarSetFail, responseText, responseCode);
                    continue;
                }

                // prefer image set "4" (720 avatars), else fall back to set "5"
                if (imgObj.has("4")) {
                    array = imgObj.optJSONArray("4");
                    if (array != null) {
                        length = array.length();
                    }
                }

                // Set "4" wins only if it has at least one entry: if "4" is an empty array, length
                // stays 0 and set "5" is read instead.
                if (length > 0) {
                    is720 = true;
                } else {
                    array = imgObj.optJSONArray("5");
                    if (array != null) {
                        length = array.length();
                    }
                }

                // Null only when set "4" gave no entries and "5" is missing or not an array.
                if (array == null) {
                    addAvatarPath(avatarPathEntity);
                    resultCode = AvatarStats.eidAvatarSetFail;
                    statsSender.reportErrorWithStatus(AvatarStats.eidAvatarSetFail, responseText, responseCode);
                    continue;
                }

                List<String> fileNames = new ArrayList<>(4);
                for (int k = 0; k < length; k++) {
                    JSONObject fileNameObj = array.getJSONObject(k);
                    String sizeAblePortrait = fileNameObj.optString("sizable_portrait", "");
                    // Keeps the text after the last slash; with no slash, lastIndexOf gives -1, so
                    // the whole string is kept. "x/y/abcdefgh123.jpg" gives "abcdefgh123.jpg".
                    String fileName = sizeAblePortrait.substring(sizeAblePortrait.lastIndexOf("/") + 1);
                    if (!TextUtils.isEmpty(fileName)) {
                        fileNames.add(fileName);
                    }
                }

                List<String> urlList = new ArrayList<>(fileNames.size());
                for (String fName : fileNames) {
                    // For set "5", the first eight characters are passed as the first argument
                    // below, so names of eight characters or fewer are skipped. "abcdefgh123.jpg"
                    // passes "abcdefgh".
                    if (!is720 && fName.length() <= 8) {
                        continue;
                    }
                    String destUrl = AvatarUrlUtil.buildAvatarUrl(is720 ? "" : fName.substring(0, 8), fName, is720);
                    urlList.add(destUrl);
                }

                List<String> mDownloadUrls;
                String mSavePath = AvatarPathUtil.buildAvatarPathByAuthor(StoragePaths.FsSingerResDir, authorId);
                if (is720) {
                    // URLs from set "4" are reversed from response order before selection.
                    Collections.reverse(urlList);
                    mDownloadUrls = AvatarDownloadHelper.selectDownloadUrlsWithLog(urlList, mSavePath, getDownloadPriority());
                } else {
                    // URLs from set "5" are sorted in descending string order, because
                    // compareReverse compares rhs to lhs: ".../b" comes before ".../a".
                    Collections.sort(urlList, new Comparator() {
                        @Override
                        public int compare(Object o, Object o1) {
                            return compareReverse((String) o, (String) o1);
                        }

                        public int compareReverse(String lhs, String rhs) {
                            int result = 0;
                            try {
                                result = rhs.compareTo(lhs);
                            } catch (Exception e) {
                            }
                            return result;
                        }
                    });
                    mDownloadUrls = AvatarDownloadHelper.selectDownloadUrls(urlList, mSavePath, getDownloadPriority());
                }

                avatarPathEntity.setIs720Avatar(is720);
                avatarPathEntity.setUrlList(mDownloadUrls);
                // Built from sizable_avatar even when that field was missing and defaulted to "".
                avatarPathEntity.setSmallAvatarUrl(AvatarUrlUtil.to200Url(avatarPic));

                addAvatarPath(avatarPathEntity);
            }
        }
    }

    private void parseAlbums(JSONObject item) throws JSONException {
        Object albumObject = item.get("album");
        // Follows the same shape check as parseAuthors, and get throws in the same way when
        // "album" is absent.
        if (albumObject == null || albumObject instanceof JSONArray) {
            JSONArray albumObject1 = item.getJSONArray("album");
            for (int j = 0, size = albumObject1.length(); j < size; j++) {
                AlbumAllInfoEntity albumAllInfoEntity = new AlbumAllInfoEntity();
                JSONObject albumItem = albumObject1.getJSONObject(j);
                String albumName = albumItem.optString("album_name", "");
                String albumUrl = albumItem.optString("sizable_cover", "");
                int albumId = albumItem.optInt("album_id", 0);
                albumAllInfoEntity.setAlbumName(albumName);
                albumAllInfoEntity.setAlbumId(albumId);
                // Albums are not deduplicated; every array entry is added.
                albumAllInfoEntity.setAlbumUrl(AvatarUrlUtil.to480Url(albumUrl));
                albumEntities.add(albumAllInfoEntity);
            }
        }
    }

    private int getDownloadPriority() {
        // update true gives 2, otherwise 5.
        return update ? 2 : 5;
    }

    private void addAvatarPath(AvatarPathEntity avatarPathEntity) {
        if (avatarPathEntity == null) {
            return;
        }

        // Linear scan in which the first entity for an author id wins. A later one is dropped even
        // if it carries URLs and the first did not.
        for (AvatarPathEntity ap : avatarPathEntities) {
            if (ap.getAuthorId() == avatarPathEntity.getAuthorId()) {
                return;
            }
        }

        avatarPathEntities.add(avatarPathEntity);
    }

    @Override
    public void getResponseData(Object object) {
    }

    /**
     * Content type, headers and any HTTP status are all accepted, so only setContext's parsing
     * decides the result code.
     */
    @Override
    public boolean checkContentType(String contentType) {
        return true;
    }

    @Override
    public boolean checkResponseCode(int httpCode) {
        // Stored so the error reports in setContext can include the HTTP status.
        this.responseCode = httpCode;
        return true;
    }

    @Override
    public boolean checkHeaders(Header[] headers) {
        return true;
    }

    @Override
    public void onHeaderException(int exceptionCode, String originalUrl, int statusCode, Header[] headers) {
    }

    @Override
    public void onContentException(int exceptionCode, String originalUrl, int statusCode, byte[] responseData) {
        // Only an empty or missing body is counted as a timeout; a non-empty error body is ignored
        // here.
        if (responseData == null || responseData.length == 0) {
            statsSender.reportErrorWithStatus(AvatarStats.eidAvatarUploadTimeout, "", statusCode);
            resultCode = AvatarStats.eidAvatarUploadTimeout;
        }
    }

}
