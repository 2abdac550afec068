/*
 * Builds share content for the recognition app. shareApp shares the app itself through
 * CustomContentShare, using a picture path under SHARE_DIR. cacheShareIcon fills that path by
 * writing a shrunken JPEG of the share icon on an IO thread, so the icon should be cached before
 * sharing. buildShareEntity passes only songs whose source text contains the recognition keyword
 * to createShareEntity. createShareEntity sets the title and picks a share text based on the share
 * target and the data available.
 */
package com.zaltatro.shiqu.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.chinaip.ForbiddenTipsHelper;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.utils.BitmapRecycleUtil;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.HunterRecordDao;
import com.zaltatro.framework.share.entity.ShareEntity;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.handler.CustomContentShare;
import com.zaltatro.shiqu.R;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 分享助手类
 * 封装分享相关逻辑
 */
public class ShiquShareHelper {
    public static final String SHARE_DIR = StoragePaths.ExternalRoot + "/kgshiqu/.images/.share/";
    public static final String DEFAULT_ICON_PATH = SHARE_DIR + "shiqu_app__default_icon.jpg";

    public static void shareApp(Context context) {
        // Without network service, a forbidden tip with code 1006 is sent and nothing is shared.
        if (!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }

        String title = context.getString(R.string.shiqu_app_name);
        String content = "一款专业的音乐识别软件，耳边旋律精准识别，你也来试试吧！";
        // This is a local file path, not a web URL; it points at the file that cacheShareIcon
        // writes.
        String picUrl = DEFAULT_ICON_PATH;
        String linkUrl = "http://activity.musicapp.example/leaflets/shiqu/index.html";
        String extra = "";

        //构造数据
        ShareCustomContent shareCustomContent = new ShareCustomContent();
        shareCustomContent.setTitle(title);
        shareCustomContent.setContent(content);
        shareCustomContent.setPicUrl(picUrl);
        shareCustomContent.setLinkUrl(linkUrl);
        shareCustomContent.setSource(extra);

        //传入数据，显示
        CustomContentShare shareHandler = new CustomContentShare<>(shareCustomContent);
        shareHandler.show(context);
    }

    /**
     * 判断分享图标是否为默认图标
     */
    public static boolean isDefaultIcon(String path) {
        // A null or empty path gives false; any other path must equal DEFAULT_ICON_PATH exactly.
        return TextUtils.isEmpty(path) ? false : path.equals(DEFAULT_ICON_PATH);
    }

    /**
     * 缓存分享图标到SD卡
     * 将{@link R.drawable#shiqu_app_share_icon}缓存到SD卡{@link #DEFAULT_ICON_PATH}
     */
    public static void cacheShareIcon(){
        // The work runs only on subscription, which happens right here on the IO scheduler. The
        // method returns at once, so the file may not exist yet when it returns.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                //缩小图片, 减少图片数据量
                BitmapFactory.Options options = new BitmapFactory.Options();
                // An inSampleSize of 2 halves each dimension. For example, a 512x512 resource
                // decodes to 256x256, a quarter of the pixels.
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;

                FileUtils.deletePathRecursively(DEFAULT_ICON_PATH);
                Bitmap bitmap = BitmapFactory.decodeResource(KGCommonApplication.getAppContext().getResources(), R.drawable.shiqu_app_share_icon, options);
                BitmapUtil.saveBitmapWithQuality(bitmap, DEFAULT_ICON_PATH, Bitmap.CompressFormat.JPEG, 60);
                // The bitmap is recycled once it is written, because only the file is kept.
                BitmapRecycleUtil.recycle(bitmap);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    public static ShareEntity buildShareEntity(ShareSong shareSong, boolean shareToSina) {
        String indentifyWord = "听歌识曲";//识曲关键字
        // A null source becomes an empty string, which cannot contain the keyword, so such songs
        // get a blank ShareEntity.
        String content = (shareSong.source == null ? "" : shareSong.source);

        if (content.contains(indentifyWord)) {
            return createShareEntity(shareSong, shareToSina);
        } else {
            return new ShareEntity();
        }
    }

    public static ShareEntity createShareEntity(ShareSong shareSong, boolean shareToSina) {
        ShareEntity entity = new ShareEntity();
        entity.setSourceType(8);
        entity.setPramas("");
        // For example, artist "A" and track "B" give the title "A - B"; a null field prints as
        // "null".
        entity.setShareTitle(shareSong.artistName + " - " + shareSong.trackName);

        entity.setUseSourceEffect(false);

        // These later calls replace the values set above, so the entity keeps source type 6 and
        // the parameters "&source_type=6".
        entity.setSourceType(6);

        entity.setPramas("&source_type=6");

        // The order of choice is: the custom shareContent when it is present and the share is not
        // to Sina; otherwise a fixed Sina sentence naming the artist and track; otherwise a text
        // with the recognition time.
        if ((shareSong.shareContent != null && !TextUtils.isEmpty(shareSong.shareContent)) && !shareToSina) {
            entity.setSourceName(shareSong.shareContent);
        } else {
            if (shareToSina) {
                StringBuilder shareWeiBoContent = new StringBuilder();
                shareWeiBoContent.append("我正在使用声趣识曲识别出了").append(shareSong.artistName).append("的歌曲").append("《").append(shareSong.trackName).append("》").append("（来自@声趣识曲）").append("，").append("你也来听听吧！");
                entity.setSourceName(shareWeiBoContent.toString());
            } else {
                // Zero means no time was passed. The first record with the same hash supplies it,
                // so shareSong.hashValue must be non-null. A double prints with a decimal, e.g. 3
                // becomes "3.0".
                if (shareSong.recognizeTime == 0) {//假如没有传递识别用时时长, 从识别记录中取这条音乐的识别时长
                    double recognizeTimeLength = 0;
                    List<RecognizeRecord> records = HunterRecordDao.getMusicRecords();
                    for (RecognizeRecord entry : records) {
                        if (shareSong.hashValue.equals(entry.getHash()) ) {
                            recognizeTimeLength = entry.getRecognizeTime();
                            break;
                        }
                    }

                    // recognizeTimeLength stays 0 when no record has the same hash, and a zero or
                    // negative time falls back to a text without a duration.
                    if (recognizeTimeLength > 0) {
                        entity.setSourceName("声趣识曲：" + "用时" + recognizeTimeLength + "秒");
                    } else {
                        entity.setSourceName("使用声趣识曲识别");
                    }
                } else {
                    entity.setSourceName("声趣识曲：" + "用时" + shareSong.recognizeTime + "秒");
                }
            }
        }

        return entity;
    }
}
