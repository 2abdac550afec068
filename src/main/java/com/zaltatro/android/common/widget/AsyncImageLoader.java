/*
 * Loads bitmaps off the calling thread: a request first checks an in-memory cache keyed by file
 * path, and on a miss an ImageLoadTask runs on a small thread pool. The task turns a singer name
 * into an image url when needed, registers the caller's callback under that url, then reads the
 * image from the local file or downloads, saves and recompresses it. A finished bitmap is cached
 * by path and posted to a Handler, which runs the callback and clears the url entry, so the
 * callbacks map also serves as the set of urls in flight. The static download helpers work on
 * their own as well.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.netmusic.radio.FmSongLoader;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules.CheckRule;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.BitmapHelper;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.SizedCache;
import com.zaltatro.framework.avatar.protocol.AvatarRequest;
import com.zaltatro.framework.avatar.protocol.AvatarUrlInfo;
import com.zaltatro.framework.avatar.protocol.AvatarUrlResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class AsyncImageLoader {

    /**
     * Used only to look up the default avatar size for singer requests.
     */
    protected Context context;
    private ThreadPoolExecutor executor;
    /**
     * Records each resolved image url, keyed by the singer name for avatar lookups or by the name
     * followed by the id for radio lookups, and is trimmed after each put.
     */
    protected SizedCache<String, String> stringCache;
    /**
     * Bitmaps by file path, held through weak references so the garbage collector can still
     * reclaim them; a cleared reference reads as a miss. It is built with size 15 and trimmed
     * after each put.
     */
    private SizedCache<String, WeakReference<Bitmap>> bitmapCache;
    /**
     * Maps an image url to the single callback waiting for it. An entry exists from the moment a
     * task claims the url until delivery or failure, and loadImage uses it to skip urls already in
     * flight.
     */
    private ConcurrentHashMap<String, ImageCallback> callbacks = new ConcurrentHashMap<String, ImageCallback>(0);
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the loader,
     * and callbacks run there rather than on a pool thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            Bitmap bitmap = null;

            // deliver always sets obj, but a message without one would still reach the callback as
            // a null bitmap.
            if (message.obj != null) {
                bitmap = (Bitmap)message.obj;
            }
            String imageUrl = message.getData().getString("imageurl");
            ImageCallback imageCallback = callbacks.get(imageUrl);
            if (imageCallback != null) {
                imageCallback.onImageLoaded(bitmap, imageUrl);
            }
            // Removing the entry after the callback frees the url, so a later loadImage call for
            // it can start a new task.
            callbacks.remove(imageUrl);
        }
    };

    public AsyncImageLoader(Context context) {
        this.context = context;
        // With 2 core threads, 5 at most and a queue of 3, at most 8 tasks are held at once; a
        // ninth submission discards the oldest queued task. A discarded task never ran, so it
        // never registered a callback and leaves no stale entry, but its caller gets no answer.
        executor = new ThreadPoolExecutor(
                2, // 2 threads init
                5, // 5 threads max
                3L, // if threads >2 ,the exceed part will be destroyed after (3s)
                TimeUnit.SECONDS,
                new ArrayBlockingQueue(3), // Queue for waiting Runnables
                new ThreadPoolExecutor.DiscardOldestPolicy() // The policy to drops the oldest action
        );
        bitmapCache = new SizedCache<String, WeakReference<Bitmap>>(15);
    }

    /**
     * Returns the cached bitmap at once when there is one; otherwise returns null and, unless the
     * url is already in flight, queues a task whose callback later gets the bitmap. Nothing
     * happens for an empty url or path. The cache lookup uses path, while the in-flight check uses
     * url.
     */
    public Bitmap loadImage(String url, String path, ImageCallback imageCallback) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            Bitmap cache = getCachedBitmap(path);
            if (cache != null) {
                bitmap = cache;
            } else {
                if (!callbacks.containsKey(url)) {
                    enqueueTask(url, path, imageCallback, null, false);
                }
            }
        }
        return bitmap;
    }

    /**
     * Same contract as loadImage, but the url is not known until the task looks it up from the
     * singer name, so the in-flight check can only happen inside the task after that lookup. isBig
     * asks for a 240 size avatar or the larger radio image.
     */
    public Bitmap loadSingerImage(String singer, String path, ImageCallback imageCallback, boolean isBig) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(singer) && !TextUtils.isEmpty(path)) {
            Bitmap cache = getCachedBitmap(path);
            if (cache != null) {
                bitmap = cache;
            } else {
                enqueueTask(null, path, imageCallback, singer, isBig);
            }
        }
        return bitmap;
    }

    /**
     * Returns null when nothing is cached for path or when the weakly held bitmap has already been
     * collected.
     */
    private Bitmap getCachedBitmap(String path) {
        if (bitmapCache != null) {
            WeakReference<Bitmap> cache = bitmapCache.get(path);
            if (cache != null) {
                return cache.get();
            }
        }
        return null;
    }

    /**
     * Enqueue task.
     *
     * @param url           the url
     * @param path          the path
     * @param imageCallback the image callback
     * @param singer        the singer
     * @param isBig         the is big
     */
    private synchronized void enqueueTask(String url, String path, ImageCallback imageCallback, String singer, boolean isBig) {
        try {
            ImageLoadTask threadPoolTask = new ImageLoadTask(url, path, imageCallback, singer, isBig);
            // An OutOfMemoryError while building or submitting the task is printed and dropped, so
            // the caller never gets a callback.
            executor.execute(threadPoolTask);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * One queued load. The constructor fills the fields; url may be replaced in run once a singer
     * lookup resolves it, and useSingerId with singerId selects the radio lookup instead of the
     * avatar lookup.
     */
    private class ImageLoadTask implements Serializable, Runnable {
        private String url;
        private String path;
        private ImageCallback callback;
        private String singer;
        private boolean isBig;
        private boolean useSingerId;
        private int singerId;

        public ImageLoadTask(String url, String path, ImageCallback callback, String singer, boolean isBig) {
            this.url = url;
            this.path = path;
            this.callback = callback;
            this.singer = singer;
            this.isBig = isBig;
        }

        @Override
        public void run() {
            // When a singer is given, the image url is resolved first; otherwise the given url is used.
            if (useSingerId) {
                // The radio lookup needs a name and a positive id; otherwise url is left as it was
                // given.
                if (!TextUtils.isEmpty(singer) && singerId > 0) {
                    url = fetchSingerRadioImageUrl(singer, singerId, isBig);
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    // The key is the name and id joined, e.g. singer "A" with id 12 gives "A12".
                    stringCache.put(singer + singerId, url);
                    stringCache.trim();
                    // Another task already loading this url will deliver to its own callback; this
                    // task's callback is not called.
                    if (callbacks.containsKey(url)) {
                        return;
                    }
                }
            } else if (!TextUtils.isEmpty(singer)) {
                // An empty or failed lookup ends the task with no callback.
                url = fetchSingerAvatarUrl(singer, isBig);
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                if (stringCache != null) {
                    stringCache.put(singer, url);
                    stringCache.trim();
                }
                if (callbacks.containsKey(url)) {
                    return;
                }
            }

            // Two tasks for one url can both be queued before either runs; the later one finds the
            // url in flight here and ends, leaving the first callback in place. Each exit below
            // either delivers, and the handler then removes the entry, or removes the entry
            // directly.
            if (callbacks.putIfAbsent(url, callback) != null) {
                return;
            }
            bitmapCache.trim();

            // A non-empty file at path is tried first; a file that exists but fails to decode
            // falls through to the network.
            File ph = new PathFile(path);
            if ((ph.exists()) && (ph.length() > 0L)) {
                Bitmap bitmap = BitmapUtil.loadBitmap(path);
                if (bitmap != null) {
                    deliver(bitmap);
                    return;
                }
            }
            // Going offline or failing the download drops the entry without calling the callback,
            // so the next request for the url starts over.
            if (!EnvManager.isOnline()) {
                callbacks.remove(url);
            } else {
                Bitmap bitmap = downloadImage(url, path);
                if (bitmap != null) {
                    deliver(bitmap);
                } else {
                    callbacks.remove(url);
                }
            }
        }

        /**
         * The bitmap is cached by path before posting, so a loadImage call made while the message
         * is pending already hits the cache. The url travels under the bundle key that the handler
         * reads.
         */
        private void deliver(final Bitmap bitmap) {
            bitmapCache.put(path, new WeakReference<Bitmap>(bitmap));
            bitmapCache.trim();
            Message message = new Message();
            message.obj = bitmap;
            Bundle bundle = new Bundle();
            bundle.putString("imageurl", url);
            message.setData(bundle);
            handler.sendMessage(message);
        }

    }

    /**
     * Integer.MIN_VALUE fails the timeout > 0 test, so RequestHelper keeps its default timeouts.
     */
    public static Bitmap downloadImage(String url, String savePath) {
        return downloadImageWithTimeout(url, savePath, Integer.MIN_VALUE);
    }

    /**
     * Returns null for an empty argument, a failed request or a body the parser rejects. Otherwise
     * the bytes are saved to savePath and the bitmap is decoded from the recompressed file. A
     * positive timeout is passed as both timeout values of the request.
     */
    public static Bitmap downloadImageWithTimeout(String url, String savePath, int timeout) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(savePath)) {
            ImageUrlRequest req = new ImageUrlRequest(url);
            ImageResponseParser resp = new ImageResponseParser();
            ImageStreamHolder imageResp = new ImageStreamHolder();
            try {
                RequestHelper requestHelper = RequestHelper.create();
                if (timeout > 0) {
                    requestHelper.setTimeouts(timeout, timeout);
                }
                requestHelper.request(req, resp);
            } catch (Exception e) {
                e.printStackTrace();
                return bitmap;
            }
            resp.getResponseData(imageResp);

            if (imageResp.stream != null) {
                // Creates the parent folder, e.g. "a/b/c.jpg" gives "a/b"; a path with no slash
                // skips this step.
                if (savePath.lastIndexOf("/") != -1) {
                    String fpath = savePath.substring(0, savePath.lastIndexOf("/"));
                    File ffile = new PathFile(fpath);
                    if (!ffile.exists()) {
                        ffile.mkdirs();
                    }
                }
                // Only a name ending in ".jpg" is recompressed as JPEG; anything else, ".jpeg" and
                // ".png" alike, becomes PNG. If saving fails, the bitmap is decoded straight from
                // the stream instead.
                if (BitmapUtil.writeStreamToFile(new PathFile(savePath), imageResp.stream)) {
                    bitmap = BitmapHelper.decodeBitmap(
                            BitmapUtil.compressImageFile(savePath, savePath,
                                    savePath.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG));
                } else {
                    bitmap = BitmapFactory.decodeStream(imageResp.stream);
                }
            }
        }
        return bitmap;
    }

    /**
     * Builds the avatar query for the name and returns the url from the response, or null. A
     * failed request is ignored and the handler is still asked for data, so the result depends on
     * what it holds; any other exception yields null. isbigImg asks for size 240, otherwise the
     * app's own image size.
     */
    private String fetchSingerAvatarUrl(String singer, boolean isbigImg) {
        String result = null;
        try {
            Hashtable<String, Object> param = new Hashtable<String, Object>();
            param.put("cmd", "104");
            param.put("singer", EncodeUtils.encode(singer));
            param.put("type", "softhead");
            param.put("size", isbigImg ? 240 : AppInfoUtils.getImageSize(context));

            AvatarRequest request = new AvatarRequest();
            ResponseHandler responseHandler = new AvatarUrlResponseHandler();
            AvatarUrlInfo avatarUrlInfo = new AvatarUrlInfo();

            request.setParams(param);
            RequestHelper requestHelper = RequestHelper.create();
            try {
                requestHelper.request(request, responseHandler);
            } catch (Exception e) {
            }
            responseHandler.getResponseData(avatarUrlInfo);
            result = avatarUrlInfo.getImageUrl();
        } catch (Exception e) {
        }
        return result;
    }

    private String fetchSingerRadioImageUrl(String singerName, int singerId, boolean isbigImg) {
        FmSongLoader protocol = new FmSongLoader();
        FmSongLoader.RadioResult result = protocol.fetch(singerName, singerId + "", -1,
                1, 0, "non_callback");
        // Returns "" when the loader gives no result.
        if (result != null) {
            // Big requests prefer imgUrl150, then imgUrl32, then imgUrl; small ones reverse that
            // order. The last choice is returned even if empty, and run treats that as failure.
            if (isbigImg) {
                if (!TextUtils.isEmpty(result.imgUrl150)) {
                    return result.imgUrl150;
                } else if (!TextUtils.isEmpty(result.imgUrl32)) {
                    return result.imgUrl32;
                } else {
                    return result.imgUrl;
                }
            } else {
                if (!TextUtils.isEmpty(result.imgUrl)) {
                    return result.imgUrl;
                } else if (!TextUtils.isEmpty(result.imgUrl32)) {
                    return result.imgUrl32;
                } else {
                    return result.imgUrl150;
                }
            }
        } else {
            return "";
        }

    }

    /**
     * tag is a free slot for the caller. onImageLoaded runs on the handler's thread and, in this
     * class, only after a successful load; failures produce no call.
     */
    public static abstract class ImageCallback {
        public Object tag;

        public abstract void onImageLoaded(Bitmap bitmap, String imageUrl);
    }

    /**
     * The Class ImageUrlRequest.
     */
    static class ImageUrlRequest implements RequestPackage {
        /**
         * Target address; the request is a plain GET with no query parameters, body or headers.
         */
        private String url;

        public ImageUrlRequest(String url) {
            this.url = url;
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "AsyncImage";
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public Header[] getHttpHeaders() {
            return null;
        }
    }

    /**
     * 图片，返回一个inputstream对象
     */
    static class ImageResponseParser implements ResponseHandler<Object> {

        /**
         * Raw body stored by setContext; getResponseData reads it, so it has to run after the
         * request has filled this field.
         */
        private byte[] responseData;
        private String bodyText;

        @Override
        public CheckRule getResponseType() {
            return CheckRule.imageRule;
        }

        @Override
        public void getResponseData(Object task) {
            // A body whose UTF-8 text contains "status" is taken as not an image and leaves the
            // holder's stream null; so do an empty body and a failed conversion. OutOfMemoryError
            // is caught as well, because the whole image is turned into a string.
            if (responseData != null && responseData.length > 0) {
                boolean hasStatus = true;
                try {
                    bodyText = new String(responseData, "utf-8");
                    hasStatus = bodyText.contains("status");
                } catch (Exception e) {
                    return;
                } catch (OutOfMemoryError e) {
                    return;
                }

                if (!hasStatus) {
                    if (task instanceof ImageStreamHolder) {
                        ImageStreamHolder imageResp = (ImageStreamHolder) task;
                        imageResp.stream = new ByteArrayInputStream(responseData);
                    }
                }
            }
        }

        @Override
        public void setContext(byte[] data) {
            responseData = data;
        }

        @Override
        public void onHeaderException(int exception, String url, int httpcode, Header[] headers) {
        }

        @Override
        public void onContentException(int exception, String url, int httpcode, byte[] content) {
        }

    }

    /**
     * Out parameter: the parser sets stream only when the body looks like an image.
     */
    static class ImageStreamHolder {
        InputStream stream;

        ImageStreamHolder() {
        }
    }
}
