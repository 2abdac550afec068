/*
 * Shows an editable share dialog for Sina Weibo and posts the text, optionally with an image,
 * through ShareApi. onCreate reads type-specific extras selected by share_type, and initViews
 * builds the starting text from those fields. The OK button queues the edited text on
 * shareHandler, which runs on the looper from getWorkLooper. There it fetches a share link per
 * type, loads the stored token and posts. ShareApi reports through shareCallback, which forwards
 * success or failure to messageHandler to close the progress dialog and show a toast.
 */
package com.zaltatro.android.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.R;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.sdk.weibo.api.ShareCallback;
import com.zaltatro.common.sdk.weibo.api.client.ShareApi;
import com.zaltatro.common.useraccount.SinaTokenStore;
import com.zaltatro.common.useraccount.auth.AccessToken;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.share.common.ShareTextFormatter;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.util.ShareLinkFetcher;
import com.zaltatro.framework.share.util.ShareTextBuilder;
import com.zaltatro.framework.share.util.ShareUrlBuilder;

import java.io.File;

/**
 * 新浪分享界面
 */
public class SinaShareActivity extends BaseDialogActivity {
    private String artistName;
    private String fileName; //歌曲名
    private String hashValue; //hash值
    private long timeLength; //歌曲长度
    private String picturePath; //分享图片路径
    /**
     * Both the live character counter and the length check in onOKButtonClick read this limit;
     * onCreate raises it to 140 only for MV shares.
     */
    private int maxLength = 130; //最大的分享文字长度
    private EditText contentEdit; //分享内容编辑框
    private TextView numberView; //输入文字数量
    private ShareHandler shareHandler;
    private int shareType = 0; //0-歌曲，1-歌单，2-匹配数，3-MV，4-图文链接
    /** 歌单 */
    private int billsId;
    private String billsType;
    private String displayName;
    private int ctype;
    private int suid, slid;
    private MV mv;// 分享的MV对象
    private String linkUrl;
    private String title;
    private String content;
    private String picUrl;
    private int matchCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zaltatro.shiqu.R.layout.dialog_share_activity);
        setCommonTitle(getString(R.string.title_share_to, "新浪微博"));
        Intent intent = getIntent();
        // A missing share_type falls back to 0, so the intent is treated as a song share.
        shareType = intent.getIntExtra("share_type", 0);
        if (shareType == 0) {
            // Song fields are filled only when flag is true; otherwise they stay null or 0 and are
            // used that way later for the share text and the link request.
            boolean flag = intent.getBooleanExtra("flag", false);
            if (flag) {
                artistName = intent.getStringExtra("artist_name");
                fileName = intent.getStringExtra("file_name");
                hashValue = intent.getStringExtra("hash_value");
                timeLength = intent.getLongExtra("time_length", 0);
                picturePath = intent.getStringExtra("file_path");
            }
        } else if(shareType == 1){
            // Integer.MIN_VALUE is the value billsId takes when the intent carries no bills_id.
            billsId = intent.getIntExtra("bills_id",Integer.MIN_VALUE);
            billsType = intent.getStringExtra("billsType");
            displayName = intent.getStringExtra("display_name");
            picturePath = intent.getStringExtra("image_path");
            ctype = intent.getIntExtra("ctype", -1);
            suid = intent.getIntExtra("suid",-1);
            slid = intent.getIntExtra("slid", -1);
        } else if(shareType == 2){
            matchCount = intent.getIntExtra("match_count", 0);
            picturePath = intent.getStringExtra("share_image");
        } else if (shareType == 3) {
            mv = (MV) intent.getParcelableExtra("mv");
            linkUrl = intent.getStringExtra("linkUrl");
            maxLength = 140;
        } else if (shareType == 4) {
            title = intent.getStringExtra("title");
            content = intent.getStringExtra("content");
            picUrl = intent.getStringExtra("picUrl");
            linkUrl = intent.getStringExtra("linkUrl");
            picturePath = intent.getStringExtra("share_image");
        }
        // Must run after the extras are read, because the starting text in initViews is built from
        // the fields set above.
        initViews();
        // Created last, so no share request can be queued before the views and fields exist.
        shareHandler = new ShareHandler(getWorkLooper());
    }
    
    /** 初始化界面 */
    private void initViews() {
        numberView  = (TextView)findViewById(com.zaltatro.shiqu.R.id.share_text_number);
        contentEdit = (EditText)findViewById(com.zaltatro.shiqu.R.id.share_text_content);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With maxLength 130, a 125-character text shows 5 characters remaining, and a
                // 135-character text shows 5 characters over the limit.
                if ((maxLength - s.toString().length()) >= 0) {
                    numberView.setText("还可输入" + (maxLength - s.toString().length()) + "个字");
                } else {
                    numberView.setText("已经超出" + (s.toString().length() - maxLength) + "个字");
                }
            }
        });
        // Picks the starting text by shareType: the configured song, playlist or MV template, the
        // match-count text, or the raw content extra for links.
        StringBuilder builder = new StringBuilder();
        if (shareType == 0) {
            builder.append(ShareTextFormatter.format(ConfigManager.getInstance().getConfig(ConfigKeys.SHARE_SONG_TEXT),fileName,""));
        } else if(shareType == 1){
            builder.append(ShareTextFormatter.format(ConfigManager.getInstance().getConfig(ConfigKeys.SHARE_PLAYLIST_TEXT),displayName,""));
        } else if(shareType == 2){
            builder.append(ShareTextBuilder.buildShareText(1, matchCount));
        } else if (shareType == 3) {
            if (TextUtils.isEmpty(linkUrl)) {
                // An MV share with no linkUrl extra gets a link built from a string resource and
                // the MV's lowercase artist name.
                linkUrl = "" + mContext.getString(R.string.share_mv_link, mv.getArtistLowercase());
            }
            builder.append(ShareTextFormatter.format(ConfigManager.getInstance().getConfig(ConfigKeys.SHARE_MV_TEXT), mv != null ? (mv.getAlbum() + "-" + mv.getName()) : "", linkUrl));
        } else if (shareType == 4) {
            builder.append(content);
        }
        // setText fires afterTextChanged, so the counter shows the correct count as soon as the
        // dialog opens.
        contentEdit.setText(builder.toString());
    }
    
    /** message 1--成功   2--失败 */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                dismissProgressDialog();
                showToast(R.string.share_success);
                SinaShareActivity.this.finish();
                break;
            case 2:
                dismissProgressDialog();
                // Failure only dismisses the progress dialog and keeps the activity open, so the
                // user can edit and press OK again.
                showToast(R.string.share_failure);
                break;
            }
        };
    };

    @Override
    protected void onOKButtonClick(View v) {
        if (!AppInfoUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.no_network);
            return;
        }
        // Network connectivity is checked first; only then does the app's online mode decide
        // between sharing and the offline dialog.
        if (!EnvManager.isOnline()) {
            AppInfoUtils.showOfflineDialog(getActivity());
            return;
        }
        StringBuilder contentBuilder = new StringBuilder();
        String inputText = contentEdit.getText().toString();
        contentBuilder.append(inputText);
        // Leading and trailing whitespace is trimmed before the length is compared, so a text can
        // pass even when the counter shows it slightly over the limit.
        if ((maxLength - contentBuilder.toString().trim().length()) < 0) {
        	showToast(R.string.share_content_length_tip);
            return;
        }
        // what 2 is the only request code shareHandler handles; obj carries the untrimmed text.
        Message msg = new Message();
        msg.obj = contentBuilder.toString();
        msg.what = 2;
        showProgressDialog();
        // Drops any request still waiting in the queue, so repeated taps before the worker picks
        // one up leave a single pending post.
        shareHandler.removeMessages(1);
        shareHandler.removeMessages(2);
        shareHandler.sendMessage(msg);
    }
    
    /**  分享回调，成功或者失败 */
    private ShareCallback shareCallback = new ShareCallback() {
        
        @Override
        public void onComplete(String data) {
            // Both callbacks only post a code to messageHandler; all UI work happens there.
            messageHandler.sendEmptyMessage(1);
        }
        
        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(2);
        }
    };
    
    private class ShareHandler extends Handler {
        public ShareHandler(Looper looper) {
            super(looper);
        }
        
        public void handleMessage(Message msg) {
            String content = (String)msg.obj;
            switch (msg.what) {
            case 2:
            	ShareLinkFetcher linkFetcher = new ShareLinkFetcher();
            	String shareUrl = null;
            	// Starts as the path from the intent extras; only the MV branch replaces it with a
            	// cached cover file.
            	String imagePath = picturePath;
            	if (shareType == 0) {//歌曲
            	    shareUrl = linkFetcher.requestLinkByHash(
            	            EncodeUtils.encode(fileName), hashValue, timeLength,
            	            "sina", 0).url;
            	} else if (shareType == 1) {//歌单
            		if(ShareUtils.isShareSpecial(billsType)){
	                    shareUrl = linkFetcher.requestLinkByUrl(ShareUrlBuilder.buildSingleSpecialUrl("sina", billsType, displayName, suid, slid, billsId), 0).url;
            		}else if(ShareUtils.isSharePlaylist(billsType)){
            			shareUrl = linkFetcher.requestLinkByUrl(ShareUrlBuilder.buildSingleUserUrl("sina", billsType, displayName, suid, slid), 0).url;
            		} else{
	                    shareUrl = linkFetcher.requestLinkByUrl(ShareUrlBuilder.buildSingleUrl("sina", billsId, billsType, displayName, ctype), 0).url;
            		}
            	} else if (shareType == 2) {
                    shareUrl = linkFetcher.requestLinkByUrl(ShareTextBuilder.getPackageUrl(matchCount), 0).url;
            	} else if (shareType == 3) {//MV
            		if(mv != null){
            			// The MV cover path is built from the image URL and artist name under the
            			// MV image directory. shareUrl stays null here because the MV link is already
            			// in the text.
            			imagePath = StoragePaths.MvImageDir + StringUtils.getImageFileName(mv.getImageUrl(),mv.getArtistLowercase());
                        File coverFile = FileUtils.findImageFile(imagePath);
                        if(coverFile != null){
                        	imagePath = coverFile.getAbsolutePath();
                        }
            		}
            	} else if (shareType == 4) {
            	    shareUrl = linkUrl;
            	}
            	if (shareUrl == null) {
            	    shareUrl = "";
            	} else {
            	    shareUrl = " " + shareUrl;
            	}
                // The access token is loaded again for every post, so a token saved by another
                // screen between posts is picked up.
                AccessToken accessToken = SinaTokenStore.load(SinaShareActivity.this);
                ShareApi shareApi = new ShareApi(SinaShareActivity.this, accessToken);
                // When the image file is absent, including when no image path was given, the post
                // goes out as text only.
                File file = new PathFile(imagePath);
                if (!file.exists()) {
                    shareApi.postText(content + shareUrl, "", "", shareCallback);
                } else {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // inSampleSize 2 decodes the image at half width and half height, a quarter of
                    // the pixels, which keeps the uploaded bitmap smaller.
                    opts.inSampleSize = 2;
                    Bitmap bm = BitmapFactory.decodeFile(imagePath, opts);
                    shareApi.postWithImage(content + shareUrl, bm, "", " ", shareCallback);
                }
                break;
            }
        }
        
    }

}
