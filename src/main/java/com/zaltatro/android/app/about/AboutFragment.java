/*
 * Builds the About screen: it shows the logo, version text and a new-version dot, and wires rows
 * for the terms pages, a network-test module, the app market and an update check. An update check
 * runs `checkUpdate`, which shows a shared progress dialog and, under `lock`, starts an updater
 * only when no check is running and none started in the last 100 ms. The updaters report back
 * through `updateCallback`, which dismisses the dialog and clears `checking`, while `uiHandler`
 * handles result codes on the main thread. A gesture drawn on a hidden overlay is recognized on a
 * work thread and can open a debug page.
 */
package com.zaltatro.android.app.about;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.R;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.app.dialog.confirmdialog.UpdateTipDialog;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.android.update2.YYBUpdaterDelegate;
import com.zaltatro.android.setting.update.QihooUpdater;
import com.zaltatro.android.setting.update.SdkUpdater;
import com.zaltatro.android.setting.update.UpdateShowCallback;
import com.zaltatro.android.setting.update.UpdateChecker;
import com.zaltatro.android.update.KGMiracleUpdator;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.dex.DexLoader;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.skin.SkinColorHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于产品
 */
public class AboutFragment extends KGSwipeBackActivity {
    
    /**
     * Built in the constructor rather than in `onCreate`, so it already exists when `onCreate`
     * attaches it to the three terms views.
     */
    private View.OnClickListener linkClickListener;
    private Resources resources;
    private TextView userAgreementText;
    private TextView copyrightGuidelinesText;
    private TextView privacyPolicyText;
	private TextView currentVersionText;
	private ImageView newVersionImage;
	private ImageView logoImage;
    private RelativeLayout goodCommentLayout;
    private RelativeLayout checkUpdateLayout;
    private View networkTestView;
    private ProgressDialog progressDialog;
    private GestureOverlayView gestureOverlay;
    private Gesture gesture;
    private GestureLibrary gestureLibrary;
    private ScrollView scrollView;
    /**
     * Message codes for `uiHandler`; code 2, sent by `gestureHandler` to open the debug page, is
     * used as a literal and sits outside this 7 to 12 range.
     */
    private final int msgNetError = 7;
    private final int msgNoUpdate = 8;
    private final int msgShowUpdateDialog = 9;
    private final int msgShowUpdaterDialog = 10;
    private final int msgShowFallbackDialog = 11;
    private final int msgShowDownloadDialog = 12;
    /**
     * Passed as the title and message to every updater and to `UpdateTipDialog`.
     */
    private static final String dialogTitle = null;
    private static final String dialogMessage = null;
    private KGMiracleUpdator miracleUpdator;
    /**
     * Wall-clock milliseconds: `lastCheckTime` is stamped on every tap, and `lastCheckStartTime`
     * only when a check is actually started, so `checkUpdate` can reject taps within 100 ms of the
     * last accepted one.
     */
    private long lastCheckTime = 0;
    private long lastCheckStartTime = 0;
    /**
     * Guards `checking` and the dialog dismissal, which are shared between `checkUpdate` and the
     * update callback.
     */
    private Object lock = new Object();
    private boolean checking = false;
    private UpdateChecker upgradeHelper = null;
    private SdkUpdater downloadHelper = null;
    private QihooUpdater fallbackHelper = null;
    /**
     * Handed to every updater, so whichever updater shows its result closes the waiting dialog and
     * frees `checking` for the next tap; the null test is needed because `onDestroy` sets
     * `progressDialog` to null.
     */
    private UpdateShowCallback updateCallback = new UpdateShowCallback() {
        @Override
        public void onBeforeShow() {
                synchronized (lock) {
	        		if (progressDialog != null) {
	        			progressDialog.dismiss();
	        		}
                    checking = false;
                }
            }};
    
	/**
	 * Created with the no-argument constructor during instance setup, so it runs its messages on
	 * the thread that built the activity, where dialogs and toasts may be shown.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				openDebugPage();
				break;
			// Unlike the dialog case below, these two cases reset `checking` without taking
			// `lock`.
			case msgNetError: {
				checking = false;
				progressDialog.dismiss();
				showToast(R.string.net_error);
				break;
			}
			case msgNoUpdate: {
				checking = false;
				progressDialog.dismiss();
				showToast(R.string.no_update);
				break;
			}
			case msgShowUpdateDialog: {
                synchronized (lock) {
                    progressDialog.dismiss();
                    UpdateTipDialog dialogUpdate = new UpdateTipDialog(AboutFragment.this, dialogTitle, StoragePaths.MARKET_DIR + "MusicPlayer.apk",dialogMessage.toString(), 1);
                    dialogUpdate.show();
                    checking = false;
				}
				break;
			}
			// Each updater is created lazily on its first message and reused afterwards; each gets
			// `updateCallback`, so its `onBeforeShow` ends the check.
			case msgShowUpdaterDialog: {
            	if (upgradeHelper == null) {
                	upgradeHelper = new UpdateChecker(getActivity());
            	}
            	upgradeHelper.checkUpdate(dialogMessage, dialogTitle, updateCallback);
                break;
			}
			case msgShowFallbackDialog: {
				// `checking` is cleared before the call here, and if the fallback updater throws,
				// the waiting dialog is replaced by an `UpdateTipDialog` shown directly.
				checking = false;
            	if (fallbackHelper == null) {
            		fallbackHelper = new QihooUpdater(getActivity());
            	}
                try {
                    fallbackHelper.checkUpdate(dialogMessage, dialogTitle, updateCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    UpdateTipDialog dialogUpdate = new UpdateTipDialog(AboutFragment.this, dialogTitle, StoragePaths.MARKET_DIR + "MusicPlayer.apk",dialogMessage.toString(), 1);
                    dialogUpdate.show();
                }
				break;
			}
			case msgShowDownloadDialog: {
				if (downloadHelper == null) {
					downloadHelper = new SdkUpdater(getActivity());
				}
				downloadHelper.checkUpdate(dialogMessage, dialogTitle, updateCallback);
				break;
			}
			default:
				break;
			}
		}
	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any `findViewById` below, or those lookups find nothing.
		setContentView(com.zaltatro.shiqu.R.layout.about_activity);
		resources = getResources();
		
		enableTitleDelegate();
		// The title delegate has to be enabled and the delegates initialized before
		// `getTitleDelegate` is configured on the next lines.
		initDelegates();
		getTitleDelegate().setTitleRes(R.string.pop_menu_help_update);
		getTitleDelegate().setSearchVisible(false);
		getTitleDelegate().setMenuVisible(false);
		
		scrollView = (ScrollView) findViewById(com.zaltatro.shiqu.R.id.about_content_scrollview);
		
		// 初始化程序图标
        logoImage = (ImageView) findViewById(com.zaltatro.shiqu.R.id.about_logo);
        // Catching `OutOfMemoryError` means a logo that fails to decode just leaves the image
        // empty instead of ending the activity.
        try {
            logoImage.setImageDrawable(getResources().getDrawable(com.zaltatro.shiqu.R.drawable.kg_about_logo));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 设置条款链接
        this.userAgreementText = (TextView) findViewById(com.zaltatro.shiqu.R.id.kg_about_user_agreement);
        this.privacyPolicyText = (TextView) findViewById(com.zaltatro.shiqu.R.id.kg_about_privacy_policy);
        this.copyrightGuidelinesText = (TextView) findViewById(com.zaltatro.shiqu.R.id.kg_about_copyright_guidelines);
        // The shared listener throws `IllegalArgumentException` for any other view id, so it must
        // only be attached to these three views.
        this.userAgreementText.setOnClickListener(this.linkClickListener);
        this.privacyPolicyText.setOnClickListener(this.linkClickListener);
        this.copyrightGuidelinesText.setOnClickListener(this.linkClickListener);
        
        // 网络测试
        this.networkTestView = findViewById(com.zaltatro.shiqu.R.id.about_to_networktest);
        this.networkTestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The module is loaded first so that `Class.forName` can resolve the activity; if
                // the class is still missing, the stack trace is printed and nothing opens.
                DexLoader.getInstance(KGCommonApplication.getAppContext()).loadModule("modulenetworktest");
                try {
                    Class<?> clazz = Class.forName("com.zaltatro.networktest.NetworkTestActivity");
                    Intent intent = new Intent(AboutFragment.this, clazz);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });
        
        goodCommentLayout = (RelativeLayout) findViewById(com.zaltatro.shiqu.R.id.about_to_give_kugou_good_comment);
        goodCommentLayout.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
				BackgroundServiceUtil.trace(new SourceTask(getApplicationContext(), EasyTraceEvents.ABOUT_GOOD_COMMENT));
				openMarket();
			}
		});
        checkUpdateLayout = (RelativeLayout) findViewById(com.zaltatro.shiqu.R.id.about_to_check_update);
        checkUpdateLayout.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		checkUpdate();
        	}
        });
        // Hides both the row and its divider line, so no stray separator is left when update
        // checks are disabled.
        if(!MusicUtils.isCheckUpdateEnabled(this)){
        	checkUpdateLayout.setVisibility(View.GONE);
        	findViewById(com.zaltatro.shiqu.R.id.about_to_check_update_bottom_line).setVisibility(View.GONE);
        }
        
        currentVersionText = (TextView) findViewById(com.zaltatro.shiqu.R.id.about_to_current_version);
        currentVersionText.setText("当前版本：" + AppInfoUtils.getVersionName(this));
        currentVersionText.setTextColor(SkinColorHelper.getCurrentColor());
        
        newVersionImage = (ImageView) findViewById(com.zaltatro.shiqu.R.id.new_version_img);
        // Falls back to 1 when the package lookup fails. For example, a configured code of 120
        // against an installed 118 shows the red dot, while equal codes keep it hidden.
        int myVersion = 1;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            myVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (ConfigManager.getInstance().getInt(ConfigKeys.versionCodeKey) > myVersion) {
        	//有新版本的红点
        	newVersionImage.setVisibility(View.VISIBLE);
        }
        
		// 显示名称及版权
        
        ((TextView) findViewById(com.zaltatro.shiqu.R.id.about_foot)).setText(Html.fromHtml(getString(R.string.about_foot)));
        ((TextView) findViewById(com.zaltatro.shiqu.R.id.about_version)).setText(Html.fromHtml(getString(R.string.about_version_code, AppInfoUtils.getVersionName(this))));
        
		// The dialog is made here once; `checkUpdate` rebuilds it if `onDestroy` has since cleared
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.update_wait_info));
		
	        gestureOverlay = (GestureOverlayView) findViewById(com.zaltatro.shiqu.R.id.about_gesture);
	        // The trail is hidden so the gesture stays invisible. The overlay is registered as
	        // ignored by the swipe-back layout so strokes on it are not taken as a swipe-back;
	        // `onDestroy` removes it again.
	        gestureOverlay.setGestureVisible(false);
			getSwipeBackLayout().addIgnoredView(gestureOverlay);
	        // add an onGesturePerformedListener to listen to the gesture
	        gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
	            @Override
	            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
	            	// The gesture is stored in a field and only a bare message is sent, so
	            	// recognition runs on the work looper instead of the UI thread.
	            	AboutFragment.this.gesture = gesture;
	            	gestureHandler.sendEmptyMessage(2);
	            }
	        });
			// Lets the overlay appear only while the content is scrolled to the top.
			scrollView.setOnTouchListener(new ScrollVisibilityTouchListener());
    }
    
    // Recognizes the drawn gesture on the work thread and opens the debug page on a match
    Handler gestureHandler = new Handler(this.getWorkLooper()) {
	@Override
	public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The gesture library is reloaded from the raw resource on every message. If loading
            // fails or no gesture is stored yet, only a debug log is written.
            gestureLibrary = GestureLibraries.fromRawResource(AboutFragment.this,com.zaltatro.shiqu.R.raw.mygestures);
            if (gestureLibrary.load() && gesture != null) {
                ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
                for (int i = 0; i < predictions.size(); i++) {
                    Prediction predict = predictions.get(i);
                    // Sends one message for each prediction named "info" that scores above 2.0;
                    // lower scores or other names are ignored.
                    if (predict.score > 2.0 && predict.name.equals("info")) {
                        uiHandler.sendEmptyMessage(2);
                    }
                }
            } else {
                DebugLog.logDebug("AboutActivity", "Gesture File NOT Loaded or Gesture Failed");
            }
        };
    };

    /**
     * Maps each terms view id to its title string resource and page URL, then passes the resolved
     * title text and URL to `openWebPage`.
     */
    public AboutFragment() {
    	this.linkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int messageId;
                String url;
                int viewId = v.getId();
                if (viewId == com.zaltatro.shiqu.R.id.kg_about_user_agreement) {
                    messageId = R.string.kg_about_user_agreement;
                    url = "http://m.musicapp.example/html/service.html";
                } else if (viewId == com.zaltatro.shiqu.R.id.kg_about_privacy_policy) {
                    messageId = R.string.kg_about_privacy_policy;
                    url = "http://m.musicapp.example/html/privacy.html";
                } else if (viewId == com.zaltatro.shiqu.R.id.kg_about_copyright_guidelines) {
                    messageId = R.string.kg_about_copyright_guidelines;
                    url = "http://m.musicapp.example/html/copyright.html";
                } else {
                    throw new IllegalArgumentException();
                }
                openWebPage(url, AboutFragment.this.getResources().getString(messageId));
            }
        };
	}
    
    protected void openWebPage(String url, String title) {
	}

    /**
     * Puts the waiting text into the progress dialog's message view.
     */
    private void setDialogText(View v) {
        // Looks up the platform message view inside the dialog's window and does nothing if that
        // view is absent.
        TextView message = (TextView) v.findViewById(android.R.id.message);
        if (message != null) {
            message.setText(R.string.update_wait_info);
        }
    }

    private void openDebugPage() {
        // The message can arrive after the user has left the screen, so no page is started while
        // finishing.
        if (!isFinishing()) {
        	Intent intent = new Intent(this, DebugActivity.class);
        	startActivity(intent);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Desktop lyrics are hidden on destroy only when the user has them enabled.
        if (PlayerPrefs.getInstance().isDesktopLyric()) {	
			PlaybackServiceUtil.hideDeskLyric();
			DebugLog.logDebug("dev-desklyric", "AboutFragment onDestroy hideDeskLyric");
		}
        // Pending `uiHandler` messages are dropped after the dialog is nulled, so a late result
        // code cannot reach `progressDialog.dismiss()` on a null field.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        uiHandler.removeCallbacksAndMessages(null);
        getSwipeBackLayout().removeIgnoredView(gestureOverlay);
    }
    
    @Override
    public void onResume(){
    	//隐藏桌面歌词
		PlaybackServiceUtil.hideDeskLyric();
		DebugLog.logDebug("dev-desklyric", "AboutFragment onResume hideDeskLyric");
		super.onResume();
		YYBUpdaterDelegate.onSelfUpdateResume(this);
    }
    
    @Override
    public void onPause() {
 
        super.onPause();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Any failure to start the activity shows a short toast saying the feature is temporarily
        // unavailable, instead of propagating.
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            showToast("本功能暂时不能使用哦");
        }
    }

private class URLSpanNoUnderline extends URLSpan {
        
        /**
         * Has no URL of its own. `updateDrawState` keeps the base link styling and then turns the
         * underline off.
         */
        protected URLSpanNoUnderline() {
            super((String) null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    public void openMarket() {
        try {
            // Queries for activities that can handle the market URI as a default action. If one
            // exists it is started in a new task; otherwise a toast is shown and the configured
            // update URL is opened in a browser.
            Uri uri = Uri.parse("market://details?id=com.example.musicapp");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(it,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
            } else {
                Toast.makeText(getApplicationContext(), "您手机没有安装应用市场，正在为你跳转到浏览器下载", Toast.LENGTH_SHORT).show();
                Uri uri2 = Uri.parse(ConfigManager.getInstance().getString(ConfigKeys.updateUrlKey));
                Intent it2 = new Intent(Intent.ACTION_VIEW, uri2);
                startActivity(it2);
            }
        } catch (ActivityNotFoundException e) {
           
        }
    }

    /**
     * Offline mode with a usable network shows the offline dialog and stops before any check. The
     * waiting dialog is shown before the duplicate guard, so a rejected tap still re-shows it.
     */
    public void checkUpdate() {
        BackgroundServiceUtil.trace(new SourceTask(getApplicationContext(), EasyTraceEvents.ABOUT_CHECK_UPDATE));
		if (NetworkUtils.isOfflineMode(this) && AppInfoUtils.isNetworkAvailable(this)) {
			AppInfoUtils.showOfflineModeDialog(getActivity());
			return;
		}

        DebugLog.logDebug("Setting", "" + System.currentTimeMillis());
        if (progressDialog == null) {
        	progressDialog = new ProgressDialog(this);
        	progressDialog.setMessage(getString(R.string.update_wait_info));
        }
        // The dialog is dismissed and shown again to restart it. Its message text is set after
        // `show()`, because the window's views exist only once it is shown.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.show();
        View v = progressDialog.getWindow().getDecorView();
        setDialogText(v);
        lastCheckTime = System.currentTimeMillis();
        synchronized (lock) {
        	/*
        	 * quick check and avoid checking at the same time.
        	 */
        	DebugLog.logInfo("dev_about", "timestamp: " + (lastCheckTime - lastCheckStartTime));
        	// Trace: the first tap at t=1000 passes (start time 0) and records 1000. A tap at 1050
        	// gives 50 ≤ 100 and returns. A tap at 1300 returns too while `checking` is still
        	// true.
        	if (checking || (lastCheckTime - lastCheckStartTime <= 100)) {
        		return;
        	}
            checking = true;
            lastCheckStartTime = lastCheckTime;
            if (miracleUpdator == null) {
            		// Created once with `updateCallback` and reused, so later checks go through
            		// the same updater instance.
            		miracleUpdator = new KGMiracleUpdator(getActivity(), updateCallback, true, false, false);
            }
            miracleUpdator.checkUpdate();
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed by returning true, so no options menu opens; every other key
		// goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			//加载底部菜单为了控制不弹出泪更多菜单
		}else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
    
    /**
     * Returns false for every event, so the scroll view still scrolls normally. Only move events
     * change the overlay: it is visible at scroll offset 0 and hidden anywhere below.
     */
    private class ScrollVisibilityTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch(motionEvent.getAction()){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				int scrollViewTop = view.getScrollY();
				if(scrollViewTop == 0){
					gestureOverlay.setVisibility(View.VISIBLE);
				}else if(gestureOverlay.getVisibility() == View.VISIBLE) {
					gestureOverlay.setVisibility(View.GONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			}
			return false;
		}
    	
    }

}
