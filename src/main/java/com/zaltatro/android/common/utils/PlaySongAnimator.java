/*
 * Runs short flying animations on bar views that MediaActivity holds in static fields, giving
 * visual feedback when a song is played or inserted. The play path slides a view straight down
 * while fading it, then hides it; its callback goes through the shared static handler 700 ms after
 * the animation starts. The insert path first refuses insertion during radio, channel or Kuqun
 * playback with a toast. It then spins, slides and fades the menu anchor view along a curve and
 * calls the callback when the rotation ends. Null bar views cancel the animation, and the callback
 * then never fires.
 */
package com.zaltatro.android.common.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DimenUtils;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PlaySongAnimator
{
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * initialises this class; message 1 carries the callback to run.
	 */
	private static Handler animHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
		    switch(msg.what)
		    {
		        case 1:
		            // The instanceof test also skips a null listener.
		            if(msg.obj instanceof AnimationCallback )
		            {
		                AnimationCallback listener = (AnimationCallback)msg.obj;
		                listener.onFinished();
		            }
		            break;
		    }
		}
	};
	/**
	 * 播放动画
	 * 
	 */
	
	public static void animateFromView(Context context,View view,View animView,final AnimationCallback listener)
	{
		Rect frame = new Rect();
		view.getGlobalVisibleRect(frame);
		// Starts at the top-left of the view's visible area and drops to 100 dp above the screen
		// bottom; for example, a 1920 px screen at 3x density gives a target y of 1920 - 300 =
		// 1620.
		runPlayAnimation(animView,listener,frame.left,frame.top,frame.left,AppInfoUtils.getScreenSize(context)[1] - DimenUtils.dip2px(context, 100));
	}
	
	public static void animateFromListItem(Context context,View view,final AnimationCallback listener)
	{
		int[] fromPos = new int[2];
		view.getLocationOnScreen(fromPos);
		// The horizontal position is fixed at 10 px and only the vertical start comes from the
		// list item.
		runPlayAnimation(getMiniBarView(),listener,10,fromPos[1],10,AppInfoUtils.getScreenSize(context)[1] - DimenUtils.dip2px(context, 100));
	}
	
	private static void runPlayAnimation(final View view, final AnimationCallback listener,
	        float fromX,float fromY,float toX,float toY)
	{
		// Returning here means the listener is never called, so callers must not depend on it to
		// recover.
		if (view == null) {
			DebugLog.i("tester_listItemClick", "doPlaySongAnimation  view == null");
			return;
		}
		view.bringToFront();
		view.setVisibility(View.VISIBLE);
		// Passing false lets each child keep its own interpolator; the 200 ms offset delays the
		// whole set.
		AnimationSet set = new AnimationSet(false);
		set.setStartOffset(200);
		// Both x values are fromX, so the view moves only vertically.
		Animation translateAnimationRate = new TranslateAnimation(fromX, fromX, fromY, toY);
		translateAnimationRate.setDuration(500);
		translateAnimationRate.setInterpolator(new AccelerateInterpolator(1f));
		Animation alphaAnimation = new AlphaAnimation(1, 0.4f);
        alphaAnimation.setDuration(500);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			    // Dropping any pending message means that when plays start in quick succession,
			    // only the latest listener is called. The call comes by timer rather than from
			    // onAnimationEnd.
			    animHandler.removeMessages(1);
			    Message msg = new Message();
			    msg.what = 1;
			    msg.obj = listener;
			    animHandler.sendMessageDelayed(msg,700);
			}
		});
		set.addAnimation(translateAnimationRate);
		set.addAnimation(alphaAnimation);

		DebugLog.i("tester_listItemClick", "doPlaySongAnimation  " + set);
		view.startAnimation(set);
	}

	/**
	 * Same path as insertSongWithCheck but without the playback-mode checks and with no callback.
	 */
	public static void animateInsertSong(Context context, View view)
	{
	    if(null != getMenuAnchorView())
	    {

            // insert
            int[]  screenSize = AppInfoUtils.getScreenSize(context);
            int[] fromPos = new int[2];
            view.getLocationOnScreen(fromPos);
            
            float fromY = fromPos[1] - 10;
            float fromX = fromPos[0] + 10;
    		Object obj = view.getTag();
    		if (obj instanceof MenuItem) {
    			// Menu-item sources start 45 dp higher and 10 dp further right; at densityDpi 480
    			// the factor is 3, so fromY drops by 135 px and fromX grows by 30 px.
    			fromY -= 45 * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    			fromX += 10 * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    		}
            // The target is the horizontal centre of the screen, 100 dp above the bottom. The
            // argument order is fromX, toX, fromY, toY, which differs from runPlayAnimation.
            runInsertAnimation(getMenuAnchorView(),fromX,screenSize[0] / 2,fromY,screenSize[1] - DimenUtils.dip2px(context, 100),null);	    
	        
	    }
	    
	}
	/**
	 * Each rejected playback mode returns after its toast without calling the listener.
	 */
	public static void insertSongWithCheck(Context context, View view, final AnimationCallback listener)
	{
		// 收音机播放中不支持插入歌曲 
	    if(KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer())
	    {
            KGApplication.showToast("收音机播放中，暂不支持插入歌曲");	        
            return;
	    }
	    // 电台播放中不支持插入歌曲 ,酷群播放中不支持插入歌曲
        if ( PlaybackServiceUtil.isPlayChannelMusic() )
        {
            KGApplication.showToast("电台播放中，暂不支持插入歌曲");
            return;
        } else if (PlaybackServiceUtil.isKuqunPlaying())
        {
            KGApplication.showToast("酷群播放中，暂不支持插入歌曲");
            return;
        }

        // Without an anchor view nothing animates and the listener is never called.
        if(null != getMenuAnchorView())
        {

            // insert
            int[]  screenSize = AppInfoUtils.getScreenSize(context);
            int[] fromPos = new int[2];
            view.getLocationOnScreen(fromPos);
            
            float fromY = fromPos[1] - 10;
            float fromX = fromPos[0] + 10;
    		Object obj = view.getTag();
    		if (obj instanceof MenuItem) {
    			fromY -= 45 * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    			fromX += 10 * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    		}
            runInsertAnimation(getMenuAnchorView(),fromX,screenSize[0] / 2,fromY,screenSize[1] - DimenUtils.dip2px(context, 100),listener);	    
	        
	    }
	    
	}
	/**
	 * Has no null check of its own, so callers check getMenuAnchorView first. Separate x and y
	 * translations let x move linearly while y follows the quadratic interpolator, which gives a
	 * curved path.
	 */
	private static void runInsertAnimation(final View view, 
			float fromX,float toX,float fromY,float toY,
			final AnimationCallback listener)
	{
	    view.bringToFront();
        view.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        Animation translateAnimationx = new TranslateAnimation(fromX, toX, 0, 0);
        translateAnimationx.setDuration(600);
        Animation translateAnimationy = new TranslateAnimation(0, 0, fromY, toY);
        translateAnimationy.setDuration(600);
        translateAnimationy.setInterpolator(new QuadraticInterpolator());
        //alphaAnimation
        Animation alphaAnimation = new AlphaAnimation(1, 0.4f);
        alphaAnimation.setDuration(600);
        
        // Spins one full turn around the view's own centre, speeding up over time.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0,360,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(600);
        rotateAnimation.setInterpolator(new AccelerateInterpolator(2f));
        // All four animations last 600 ms, so the end of the rotation marks the end of the whole
        // set.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
                if(view != null)
                {
                    view.setVisibility(View.GONE);
                    if(listener != null)
                    {
                        listener.onFinished();
                    }
                    
                }
            }
        });
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimationx);
        animationSet.addAnimation(translateAnimationy);
        // Attaching the set and then starting it runs it on the view's next draw.
        view.setAnimation(animationSet);
        animationSet.start();
	}
	public static View getMenuAnchorView()
	{
	    // Static field that may be null until MediaActivity assigns it.
	    return MediaActivity.playerBar;
	}
	public static View getMiniBarView()
	{
	    return MediaActivity.barView;
	}
	public static interface AnimationCallback
	{
	    void onFinished();
	}
}
