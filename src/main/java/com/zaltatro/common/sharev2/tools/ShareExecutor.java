/*
 * Base class for share flows run inside KGShareMainActivity. launch registers this object in the
 * activity's static map, puts the key into the intent and hands the start to MessageDispatcher,
 * whose callback starts the activity with NEW_TASK or for a result depending on the context type.
 * After the activity binds itself via setActivity, helpers here forward views, window flags,
 * orientation, toasts and finishing to it. Most helpers do nothing while activity is null, but
 * runOnUiThread, showToast and finishSafely need it set. getExtra reads the extras map with
 * defaults for primitive types.
 */
package com.zaltatro.common.sharev2.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.common.sharev2.callback.ShareActivityCallback;
import com.zaltatro.common.sharev2.util.MessageDispatcher;
import com.zaltatro.common.utils.ToastUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;

import java.util.HashMap;

public abstract class ShareExecutor implements ShareActivityCallback {
	
	private static final String TAG = ShareExecutor.class.getSimpleName();

	/**
	 * activity对象
	 */
	protected KGShareMainActivity activity;
	
	/**
	 * 可在此shareExecutor内使用的全部变量
	 */
	protected HashMap<String, Object> extras;

	public void setActivity( KGShareMainActivity activity) {
		this.activity = activity;
		
	}
	
	/**
	 * 启动KGShareMainActivity，转而交由本executor来控制整个流程
	 * @param context 启动环境，如果非activity，会使用{@link Intent#FLAG_ACTIVITY_NEW_TASK}启动
	 */
	public void start(Context context) {
		// requestCode -1 is passed on; with an Activity context it still goes to
		// startActivityForResult.
		startForResult(context, -1);
		
	}
	
	/**
	 * 启动KGShareMainActivity，转交由本executor来控制整个流程
	 * @param context 启动环境，如果非activity，会使用{@link Intent#FLAG_ACTIVITY_NEW_TASK}启动
	 * @param requestCode
	 */
	public void startForResult(Context context, int requestCode) {
		launch(context, null, requestCode);
		
	}

	/**
	 * 接收到分享返回
	 * @param baseResponse  
	 */
	protected void onShareResponse( BaseResponse baseResponse ) {
		
	}
	
	/**
	 * 启动KGShareMainActivity，转而交由本executor来控制整个流程
	 * @param context 启动环境，如果非activity，会使用{@link Intent#FLAG_ACTIVITY_NEW_TASK}启动
	 * @param i 其extras会附加到启动intent中
	 */
	public void start(Context context, Intent i) {
		startForResult(context, i, -1);
		
	}
	
	/**
	 * 启动KGShareMainActivity，转交由本executor来控制整个流程
	 * @param context 启动环境，如果非activity，会使用{@link Intent#FLAG_ACTIVITY_NEW_TASK}启动
	 * @param i 其extras会附加到启动intent中
	 * @param requestCode
	 */
	public void startForResult(Context context, Intent i, int requestCode) {
		launch(context, i, requestCode);
		
	}

	public void launch(final Context context, Intent i, final int requestCode) {
		Message msg = new Message();
		
		Intent iExec = new Intent( context, KGShareMainActivity.class );
		// Registration happens before the activity exists; if that activity never starts, the
		// entry stays in the map.
		String launchTime = KGShareMainActivity.registerExecutor( this );
		iExec.putExtra( "launch_time", launchTime );
		iExec.putExtra( "executor_name", getClass().getName() );
		
		if ( i != null ) {
			// The caller's extras are copied after the two keys, so a caller extra named
			// "launch_time" or "executor_name" overwrites them.
			iExec.putExtras( i );
		}
		
		// Context, intent and request code travel in msg.obj as a three-element array, unpacked in
		// that order below.
		msg.obj = new Object[]{context, iExec, requestCode};
		
		MessageDispatcher.dispatch( msg, new Handler.Callback() {
			
			@Override
			public boolean handleMessage( Message msg ) {
				Object[] objs = (Object[]) msg.obj;
				Context cxt = (Context) objs[0];
				final Intent i = (Intent) objs[1];
				int requestCode = (Integer) objs[2];
				// Every Activity context goes through startActivityForResult, even with
				// requestCode -1.
				if ( !( cxt instanceof Activity ) ) {
					// 非Activity上下文需要在新任务栈中启动
					i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				    cxt.startActivity(i);
				} else {
					((Activity) cxt).startActivityForResult(i, requestCode);
				}
				
				return false;
			}
		});
	}
	
	public void setContentView(int resId) {
		// Ids of 0 or below are ignored, as is a missing activity.
		if (activity != null && resId > 0) {
			activity.setContentView(resId);
		}
		
	}
	
	public <T extends View> T findView(int id) {
		// Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
		// result.
		return activity == null ? null : (T) activity.findViewById(id);
		
	}

	public final void finishActivity() {
		if (activity != null)
			activity.finish();
	}
	
	protected Context getContext() {
		return activity;
	}
	
	protected Activity getActivity() {
		return activity;
	}

	public void setOrientation( int requestedOrientation ) {
		if ( activity != null ) {
			activity.setRequestedOrientation( requestedOrientation );
		}
	}
	
	public void lockPortrait() {
		setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	protected void hideStatusBar() {
		if (activity != null) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
										WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
	}
	
	public final void runOnUiThread( Runnable action ) {
		// Requires activity to be non-null.
		activity.runOnUiThread(action);
	}
	
	public Resources getResources() {
		return activity != null
				? activity.getResources()
				: null;
	}
	
	protected void showToast( final String text ) {
		// Null or empty text shows nothing.
		if ( !TextUtils.isEmpty( text ) ) {
			runOnUiThread( new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(activity, text);
				}
			});
		}
	}
	
	protected void finishSafely() {
		// Lets work-looper code finish the activity; this goes through KGShareMainActivity.finish,
		// so shouldBlockFinish can still block it.
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				activity.finish();
				}
			});
	}
	
	@SuppressWarnings("unchecked")
	public <P> P getExtra( String key, Class<P> type ) {
		// For a missing key or null value, numeric types get zero, boolean gets false and other
		// types get null; e.g. getExtra("n", int.class) with no entry returns Integer 0.
		Object obj = extras.get(key);
		return obj != null ? castTo( type, obj ) :
				// 基本类型缺省时返回其默认值
				Byte.class.equals(type) || byte.class.equals(type) ? castTo( type, new Byte( (byte) 0 ) ) :
				Short.class.equals(type) || short.class.equals(type) ? castTo( type, new Short( (short) 0 ) ) :
				Integer.class.equals(type) || Integer.TYPE.equals(type) ? castTo( type, new Integer( 0 ) ) :
				Long.class.equals(type) || long.class.equals(type) ? castTo( type, new Long( 0L ) ) :
				Float.class.equals(type) || float.class.equals(type) ? castTo( type, new Float( 0.0F ) ) :
				Double.class.equals(type) || double.class.equals(type) ? castTo( type, new Double( 0.0D ) ) :
				Boolean.class.equals(type) || boolean.class.equals(type) ? castTo( type, false ) :
				null;
		
	}

	@SuppressWarnings("unchecked")
	private static <P> P castTo( Class<P> type, Object obj ) {
		// Class.cast throws for primitive classes such as int.class, since no object is an
		// instance of them, so primitives take the unchecked cast and return the boxed value.
		return type.isPrimitive() ? (P) obj : type.cast( obj );
	}


}
