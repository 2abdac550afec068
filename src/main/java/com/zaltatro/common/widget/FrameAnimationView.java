/*
 * Plays the frames of the animation-list drawable given by the animationSrc attribute one at a
 * time, using one Handler message per frame, instead of letting the AnimationDrawable run. Loading
 * turns the frames into a circular linked list of FrameDesc nodes and shows the first one. start
 * posts the current frame to a main-looper Handler, and handleMessage shows it and posts the next
 * node after that frame's duration. stop clears pending messages, so playback later resumes at the
 * last shown frame.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

/**
 * 帧动画视图，通过 animationSrc 属性指定动画资源
 */
public class FrameAnimationView extends ImageView implements Handler.Callback {

	/**
	 * One node of the ring; the next node of the last frame points back to the first.
	 */
	class FrameDesc {

		private Drawable drawable;
		private int duration;
		private FrameDesc next;
		private int frameIndex;
		public FrameDesc(Drawable drawable, int duration,int frameIndex) {
			this.drawable = drawable;
			this.duration = duration;
			this.frameIndex=frameIndex;
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public int getDuration() {
			return duration;
		}

		public FrameDesc getNext() {
			return next;
		}

		public void setNext(FrameDesc next) {
			this.next = next;
		}
		public int getFrameIndex(){
			return this.frameIndex;
		}

	}

	private static final int MSG_REFRESH_BACKGROUND = 136;

	private ArrayList<FrameDesc> frames = new ArrayList<FrameAnimationView.FrameDesc>();
	private Handler uiHandler = new Handler(Looper.getMainLooper(), this);

	private boolean isRunning=false;
	private int currentFrameIndex=0;
	public FrameAnimationView(Context context) {
		super(context);
	}

	public FrameAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor reads animationSrc. Views built with the other two keep an empty
		// frame list, so start and stop do nothing.
		loadDrawables(context, attrs);
	}

	public FrameAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void loadDrawables(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.FrameAnimationView);
		Drawable drawable =null;
		try {
			drawable = a.getDrawable(AppResources.Styleable.FrameAnimationView_animationSrc);
		} catch (OutOfMemoryError e) {
			return ;
		} finally{
			a.recycle();
		}
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			int frameCount = animationDrawable.getNumberOfFrames();
			for (int i = 0; i < frameCount; i++) {
				frames.add(new FrameDesc(animationDrawable.getFrame(i), animationDrawable.getDuration(i),i));
			}

			for (int i = 0; i < frames.size(); i++) {
				frames.get(i).setNext(i == frames.size() - 1 ? frames.get(0)
						: frames.get(i + 1));
			}
			if (!checkFrames())
				this.setImageDrawable(frames.get(0).getDrawable());
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean success = true;
		switch (msg.what) {
		case MSG_REFRESH_BACKGROUND:
			// A message already queued when stop ran is dropped here, which ends the chain.
			if (!isRunning) return success;
			FrameDesc desc = (FrameDesc) msg.obj;
			setImageDrawable(desc.getDrawable());
			currentFrameIndex=desc.getFrameIndex();
			// With frame durations of 100, 200 and 100 ms, frame 0 shows at once, frame 1 after
			// 100 ms, frame 2 after 300 ms, and frame 0 again after 400 ms.
			uiHandler.sendMessageDelayed(
					uiHandler.obtainMessage(MSG_REFRESH_BACKGROUND, desc.getNext()),
							desc.getDuration());
			break;
		default:
			success = false;
			break;
		}
		return success;
	}

	public void start() {
		// checkFrames returns true when the list is empty. The isRunning check keeps a second call
		// from starting a second message chain.
		if (!checkFrames()&&!isRunning()){
			isRunning=true;
			uiHandler
					.obtainMessage(MSG_REFRESH_BACKGROUND, frames.get(currentFrameIndex)).sendToTarget();
		}
	}

	public void stop() {
		if (!checkFrames()){
			isRunning=false;
			uiHandler.removeMessages(MSG_REFRESH_BACKGROUND);
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	private boolean checkFrames(){
		return frames.size()>=1?false:true;
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		DebugLog.logInfo("FrameAnimationView", "FrameAnimationView isRunning@"+isRunning()+" instance@"+(getTag()==null?this:getTag())+" visibility@"+getVisibility());
	}
}
