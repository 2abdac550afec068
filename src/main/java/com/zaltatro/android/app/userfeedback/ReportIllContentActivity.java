/*
 * Lets the user report a song, its lyrics or an avatar as harmful content, then submits a signed
 * GET request. initViews reads the song name from the intent and wires up the checkboxes, the
 * captcha and the submit button. Submitting checks the captcha, that at least one type is chosen,
 * the network and online mode, then shows a progress dialog and posts message 1 to SubmitHandler
 * on the work looper. That handler builds the query, runs the request in place and posts 1 or 2 to
 * resultHandler, which dismisses the dialog and shows a toast, finishing the activity on success.
 */
package com.zaltatro.android.app.userfeedback;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.R;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.widget.KGCaptcha;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.skin.SkinColors;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.StatusBarUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类功能：意见反馈-有害信息举报
 */
public class ReportIllContentActivity extends DelegateActivity {
	
	private TextView tipText = null;
	private TextView songText;
	private CheckBox songCheckBox;
	private TextView lyricText;
	private CheckBox lyricCheckBox;
	private TextView avatarText;
	private CheckBox avatarCheckBox;
	private EditText captchaEdit;
	private EditText contentEdit;
	private EditText contactEdit;
	private KGCaptcha captcha;
	private ProgressDialog progressDialog;
	private Button submitButton;
	private SubmitHandler submitHandler;
    /**
     * A missing intent extra becomes "" here, so both the tip text and the filename parameter get
     * an empty string instead of null.
     */
    private String illSongName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zaltatro.shiqu.R.layout.report_ill_content_activity);
		enableTitleDelegate();
		initDelegates();
		getTitleDelegate().setTitleRes(R.string.pop_menu_report);
		getTitleDelegate().setMenuVisible(false);
        initViews();
	}
	
	private void initViews() {
        //提示语
        illSongName = getIntent().getStringExtra("ill_content_song");
        if(illSongName == null) {
            illSongName = "";
        }
        tipText = (TextView) findViewById(com.zaltatro.shiqu.R.id.ill_tip_text);
        String strTitle = getString(R.string.kg_report_ill_content_tip, illSongName);
        tipText.setText(strTitle);
        tipText.setTextColor(SkinColors.getTextColor(this));
		//歌曲
		songText = (TextView) findViewById(com.zaltatro.shiqu.R.id.song_text);
		songCheckBox = (CheckBox) findViewById(com.zaltatro.shiqu.R.id.song_checkbox);
		// Tapping a label toggles its checkbox; the lyric and avatar rows below follow the same
		// pattern.
		songText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(songCheckBox.isChecked()){
					songCheckBox.setChecked(false);
				}else{
					songCheckBox.setChecked(true);
				}
			}
		});
		//歌词
		lyricText = (TextView) findViewById(com.zaltatro.shiqu.R.id.lyric_text);
		lyricCheckBox = (CheckBox) findViewById(com.zaltatro.shiqu.R.id.lyric_checkbox);
		lyricText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(lyricCheckBox.isChecked()){
					lyricCheckBox.setChecked(false);
				}else{
					lyricCheckBox.setChecked(true);
				}
			}
		});
		//头像
		avatarText = (TextView) findViewById(com.zaltatro.shiqu.R.id.avatar_text);
		avatarCheckBox = (CheckBox) findViewById(com.zaltatro.shiqu.R.id.avatar_checkbox);
		avatarText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(avatarCheckBox.isChecked()){
					avatarCheckBox.setChecked(false);
				}else{
					avatarCheckBox.setChecked(true);
				}
			}
		});
		
		//内容和联系方式
		contentEdit = (EditText) findViewById(com.zaltatro.shiqu.R.id.report_content);
		contactEdit = (EditText) findViewById(com.zaltatro.shiqu.R.id.report_contact);
		
		//提交
		submitButton = (Button) findViewById(com.zaltatro.shiqu.R.id.report_submit);
		// The listener uses captchaEdit, captcha, submitHandler and progressDialog, which are
		// assigned further down in initViews; this works because clicks can only arrive after
		// onCreate has returned.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean avalidNetSetting = AppInfoUtils.isNetworkAvailable(getApplicationContext());
				boolean isOnline = EnvManager.isOnline();
				// Checks run in order: empty captcha, wrong captcha, no report type, then
				// connectivity. If both the network and online mode are off, the no-network toast
				// wins because it is checked first.
				if(TextUtils.isEmpty(captchaEdit.getText().toString().trim())){
					showToast("请输入验证码");
				}else if(!captcha.verify(captchaEdit.getText().toString().trim())){
					showToast("提交失败，请输入正确验证码");
				}else if(!songCheckBox.isChecked() && !lyricCheckBox.isChecked() && !avatarCheckBox.isChecked()){
				    showToast("提交失败，请选择需举报内容");
				}else if(avalidNetSetting && isOnline){
					progressDialog.show();
					// Dropping any pending message 1 before sending makes quick repeated taps
					// collapse into one queued submit.
					submitHandler.removeMessages(1);
					submitHandler.sendEmptyMessage(1);
				}else if (!avalidNetSetting){
					showToast(R.string.no_network);
				}else if (!isOnline){
					AppInfoUtils.showOfflineModeDialog(ReportIllContentActivity.this);
				}
			}
		});
		//验证码
		captchaEdit = (EditText) findViewById(com.zaltatro.shiqu.R.id.authcode_text);
		// The numeric keyboard matches the captcha, which is set to digits only.
		captchaEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		captcha = (KGCaptcha) findViewById(com.zaltatro.shiqu.R.id.report_captcha);
		captcha.setNumOnly(true);
		captcha.refresh();
		captcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				captcha.refresh();
			}
		});
		
		// Messages to SubmitHandler run on the work looper, so the blocking request in
		// handleMessage stays off the UI thread.
		submitHandler = new SubmitHandler(getWorkLooper());
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		
		if(AppInfoUtils.getSdkVersion()>=Build.VERSION_CODES.KITKAT){
			StatusBarUtils.apply(getActivity(), AppInfoUtils.getStatusBarHeight(getActivity()));
		}
		// The keyboard starts hidden, and the window resizes when it opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
	
	private class ReportResponseCallback implements ResponseHandler<Object>{
		/**
		 * Starts false and becomes true only when the response parses as JSON with an integer
		 * status other than 0; any parse failure leaves it false.
		 */
		Boolean succeeded = false;
    	@Override
        public void onHeaderException(int netException, String url, int statusCode, Header[] headers) {}
    	@Override
        public void onContentException(int netException, String url, int statusCode, byte[] content) {}
    	@Override
    	public void setContext(byte[] content) {
    		try{
    			// new String(content) decodes the bytes with the platform default charset.
    			String retString = new String(content);
    			JSONObject obj = new JSONObject(retString);
                int status = obj.getInt("status");
                if(status != 0)
                {
                   succeeded = true;
                }
    		}catch (JSONException e) {
    		}catch(Exception e){ 	
    		}
    	}
    	@Override
		public void getResponseData(Object obtag) {
			Boolean succ = succeeded;
		}
    	@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			// Asks the network layer to apply its JSON check rule to the response.
			return ResponseCheckRules.CheckRule.jsonRule;
		}
    }
	private class ReportRequestPackage implements RequestPackage {
		private String params;
		public ReportRequestPackage(String params){
			this.params = params;
		}
		@Override
		public String getGetRequestParams() {
			// A null or empty query becomes "" before it is handed to the request layer.
			if(TextUtils.isEmpty(params)){
				params = "";
			}
			return params;
		}
		@Override
		public String getRequestModuleName() {
			return "ReportIllContent";
		}
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}
		@Override
		public String getRequestType() {
			// A GET request: all data travels in the query string from getGetRequestParams, and
			// the entity is null.
			return "GET";
		}
		@Override
		public String getUrl() {
			return ConfigManager.getInstance().getString(ConfigKeys.REPORT_ILL_CONTENT_URL);
		}
		@Override
		public Header[] getHttpHeaders() {
			return null;
		}
	}
	
	private class SubmitHandler extends Handler {

        public SubmitHandler(Looper looper) {
            super(looper);
        }

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            // Always overwritten below, either by the callback's succeeded flag or by false on an
            // exception.
            Boolean reqRet = true;
			// 发送请求
			StringBuilder params = new StringBuilder();
			String content = contentEdit.getText().toString().trim();
			String contact = contactEdit.getText().toString().trim();
			String fileName = illSongName;
			String singerName = getIntent().getStringExtra("ill_content_singer");
			String hash = getIntent().getStringExtra("ill_content_hash");
			String singTime = getIntent().getStringExtra("ill_content_sing_time");
			// The device IMEI is sent as uid after conversion by StringUtils.toUid.
			String mid = AppInfoUtils.getImei(ReportIllContentActivity.this);
			// The MD5 of a fixed string is sent as the md5 parameter and also starts the signature
			// input.
			String md5 = new Encryption().md5("SIGN_SALT_PLACEHOLDER");
			String os = String.valueOf(3);
			
			// Types are joined by commas in the fixed order 1 = song, 2 = lyric, 3 = avatar; for
			// example, song plus avatar gives "1,3". The submit check ensures at least one is
			// selected.
			StringBuilder types = new StringBuilder();
			if(songCheckBox.isChecked()){
				types.append("1");
			}
			if(lyricCheckBox.isChecked()){
				if(types.length() != 0){
					types.append(",");
				}
				types.append("2");
			}
			if(avatarCheckBox.isChecked()){
				if(types.length() != 0){
					types.append(",");
				}
				types.append("3");
			}
			
			
			// Null extras become "" so that neither the query nor the signature concatenation
			// contains the text "null".
			if(singerName == null) singerName = "";
			if(hash == null) hash = "";
			if(singTime == null) singTime = "";
			
			params.append("?");
			// Free-text fields are URL-encoded; sing_time and type are appended raw.
			params.append("content=").append(EncodeUtils.urlEncode(content));
			params.append("&contact=").append(EncodeUtils.urlEncode(contact));
			params.append("&filename=").append(EncodeUtils.urlEncode(fileName));
			params.append("&singer=").append(EncodeUtils.urlEncode(singerName));
			params.append("&hash=").append(EncodeUtils.urlEncode(hash));
			params.append("&sing_time=").append(singTime);
			params.append("&type=").append(types.toString());
			params.append("&uid=").append(StringUtils.toUid(mid).toString());
			params.append("&md5=").append(EncodeUtils.urlEncode(md5));
			
			String signKey = "";
			
			Encryption enc = new Encryption();
			// The signature uses the raw values in this exact order: md5, os, hash, types,
			// singTime. For example, with os "3", an empty hash and time and types "1,3", the
			// input is the md5 text + "3" + "1,3".
			signKey = enc.md5(md5 + os + hash + types.toString() + singTime);
			params.append("&kgsign=").append(signKey);
			params.append("&os=").append(os);
			
			RequestPackage rp = new ReportRequestPackage(params.toString());
			ReportResponseCallback rhc = new ReportResponseCallback();
			try {
                // The request blocks this work thread; any exception it throws counts as a failed
                // submit.
                RequestHelper.create().request(rp, rhc);
                rhc.getResponseData(reqRet);
                // The outcome is the succeeded flag that setContext set while the request ran.
                reqRet = rhc.succeeded;
            } catch (Exception e) {
                reqRet = false;
            }
            // Success posts message 1 and records a trace event; failure posts message 2.
            if(reqRet)
            {
            	resultHandler.removeMessages(1);
				resultHandler.sendEmptyMessage(1);
				BackgroundServiceUtil.trace( new SourceTask(mContext, EasyTraceEvents.REPORT_ILL_CONTENT));
            }else{
                resultHandler.removeMessages(2);
				resultHandler.sendEmptyMessage(2);
            }
			
		}
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread and can safely touch the dialog and toasts.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The progress dialog is dismissed before either outcome is handled.
			progressDialog.dismiss();

			switch (msg.what) {
			case 1:
				// 提交成功
				showToast(R.string.report_success);
                hideSoftInput();
				// Only a successful submit closes the screen; on failure the inputs stay in place
				// so the user can retry.
				finish();
				break;
			case 2:
				// 提交失败
				showToast(R.string.report_failure);
				break;
			}
		}
	};
}
