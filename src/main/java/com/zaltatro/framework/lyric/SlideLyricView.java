/*
 * Lyric view with the MIDDLE start offset mode that turns the parent's slide gesture into a seek.
 * When a slide stops, the listener receives onSlideTo with the target time and then onSlideEnd.
 * Start and move events are ignored, and nothing happens if no listener is set.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.mode.StartOffsetMode;

/**
 * 可以用手指拖动到某一句的歌词视图，正在唱的行居中
 */
public class SlideLyricView extends LyricView {

	public interface SlidingListener {
		long getCurrentTime();

		long getDuration();

		void onSlideEnd();

		void onSlideTo(long time);
	}

	private SlidingListener slidingListener;

	public SlideLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStartOffsetMode(StartOffsetMode.MIDDLE);
		setOnKtvLyricSlidingListener(new OnKtvLyricSlidingListener() {
			@Override
			public void onSlideStart() {
			}

			@Override
			public void onSlideStop(long newTime) {
				if (slidingListener != null) {
					// 拖过了结尾时停在歌曲的最后
					long duration = slidingListener.getDuration();
					// With a duration of 180000 ms, a slide to 185000 seeks to 180000. A duration
					// of 0 or less is treated as unknown and the time is passed through unchanged.
					slidingListener.onSlideTo(duration > 0 ? Math.min(newTime, duration) : newTime);
					slidingListener.onSlideEnd();
				}
			}

			@Override
			public void onSlideMove(long newTime) {
			}
		});
	}

	public void setSlidingListener(SlidingListener listener) {
		this.slidingListener = listener;
	}
}
