/*
 * A ViewPager that starts near the middle of an InfiniteLoopAdapter's page range and turns touches
 * into auto-loop pause and resume signals and into page clicks. setCurrentItem and getRealPos
 * convert between wrapped positions and pager positions. dispatchTouchEvent updates the status
 * callback before onInterceptTouchEvent and onTouchEvent run. onTouchEvent then compares the down
 * and up points to decide whether a click happened.
 */
package com.zaltatro.android.common.widget.infiniteloopvp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.android.common.widget.WorkspaceLayoutListener;
import com.zaltatro.common.utils.DebugLog;

/**
 * 提供自动循环功能 请使用{@code setInfiniteLoopStatusCallback} 替换ViewPage原有的 {@code setOnPageChangeListener}
 */
public class InfiniteLoopViewPager extends ViewPager {

	private float downX, downY;
	private OnInfiniteLoopClickListener clickListener;
	private WorkspaceLayoutListener indicator;
	private InfiniteLoopStatusCallback statusCallback;

	public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InfiniteLoopViewPager(Context context) {
		super(context);
	}

	/**
	 * 注册点击监听
	 */
	public void setOnInfiniteLoopViewPagerClickListener(
			OnInfiniteLoopClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * 设置{@code InfiniteLoopViewPager} 的状态回调 请使用{@code InfiniteLoopStatusCallback } 替换ViewPage原有的
	 * {@code setOnPageChangeListener}
	 */
	public void setInfiniteLoopStatusCallback(InfiniteLoopStatusCallback callback) {
		this.statusCallback = callback;
	}

	/**
	 * 设置InfiniteLoopViewPager的适配器.
	 */
	public void setAdapter(BasePagerAdapter adapter) {
		// The new adapter is set before setCurrentItem runs, because setCurrentItem dereferences
		// getAdapter() directly and would fail with no adapter.
		super.setAdapter(adapter);
		setCurrentItem(0);
	}

	/**
	 * 设置当前item项，使item滚动到指定的item
	 * 
	 * @param item
	 *            需要滚动到的item
	 */
	@Override
	public void setCurrentItem(int item) {
		int count = getAdapter().getCount();
		if (count > 0) {
			// The offset is a multiple of the wrapped count, so item 0 lands on a page whose real
			// position is 0.
			int offsetAmount = getOffsetAmount();
			super.setCurrentItem(offsetAmount + (item % count));
		}
	}

	/**
	 * 判断适配器是否为 {@link InfiniteLoopAdapter} 是，返回计算后的item偏移量
	 * 
	 * @return item偏移量，否则为0
	 */
	private int getOffsetAmount() {
		if (getAdapter() instanceof InfiniteLoopAdapter) {
			InfiniteLoopAdapter infiniteLoopAdapter = (InfiniteLoopAdapter) getAdapter();
			// Return value such as to start ViewPager "in the middle":
			// the middle page rounded down to a multiple of realCount
			int wrappedCount = infiniteLoopAdapter.getWrappedCount();
			int half = infiniteLoopAdapter.getCount() / 2;
			// Rounding half down to a multiple of wrappedCount keeps the real position of the
			// start page at 0. For example, a count of 10 and 3 wrapped pages gives half 5 and an
			// offset of 3.
			return wrappedCount > 0 ? half - half % wrappedCount : 0;
		} else {
			return 0;
		}
	}

	/**
	 * 对touch事件进行拦截,并请求父容器不要拦截触摸事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {


		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			DebugLog.logInfoDefault("InfiniteLoopViewPager onInterceptTouchEvent =====>>> ACTION_DOWN");
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			DebugLog.logInfoDefault("InfiniteLoopViewPager onInterceptTouchEvent =====>>> ACTION_UP");
		}
		if (getParent() != null) {
			// This runs on every intercepted event, so ancestors such as scrolling parents cannot
			// take over the swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 触摸时通过状态回调暂停自动循环,抬起后立即通过它恢复,这样可以保证用户点击后自动循环依然可以进行
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Only DOWN, MOVE and UP change the callback. Other actions, including cancel, leave the
		// auto loop and touching flags as they were.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (statusCallback != null) {
				statusCallback.setAutoLoopEnabled(false);
				statusCallback.setTouching(true);
			}
			DebugLog.logInfoDefault("InfiniteLoopViewPager  dispatchTouchEvent =====>>> ACTION_DOWN");
			break;
		case MotionEvent.ACTION_MOVE:
			if (statusCallback != null) {
				// This repeats the DOWN handling on every move of the drag.
				statusCallback.setAutoLoopEnabled(false);
				statusCallback.setTouching(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (statusCallback != null) {
				statusCallback.setAutoLoopEnabled(true);
				statusCallback.setTouching(false);
			}
			DebugLog.logInfoDefault("InfiniteLoopViewPager  dispatchTouchEvent =====>>> ACTION_UP");
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 触摸事件,判别用户是否在合理的范围内进行了点击事件,如果是,调用回调函数{@code onInfiniteLoopPagerClick}
	 * 请在我们的项目中使用{@code OnInfiniteLoopClickListener} 替换ViewPage原有的{@code OnClickListener}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float disX = Math.abs(downX - ev.getX());
			float disY = Math.abs(downY - ev.getY());
			// A tap counts as a click only if both axes moved less than 50 pixels. For example,
			// down at (100,100) and up at (130,140) gives distances 30 and 40, which is a click.
			if (clickListener != null && disX < 50 && disY < 50) {
				clickListener.onInfiniteLoopPagerClick(getRealPos());
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 返回计算过后的当前item索引
	 */
	public int getRealPos() {
		if (getAdapter() instanceof InfiniteLoopAdapter) {
			InfiniteLoopAdapter adapter = (InfiniteLoopAdapter) getAdapter();
			int realCount = adapter.getWrappedCount();
			if (realCount > 0) {
				// The pager index modulo the wrapped count gives the real page. For example, with
				// 5 wrapped pages, index 62 gives page 2.
				return getCurrentItem() % realCount;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * 设置预加载 viewpage
	 */
	@Override
	public void setOffscreenPageLimit(int limit) {
		super.setOffscreenPageLimit(limit);
	}
	public void setIndicator(WorkspaceLayoutListener indicator) {
		// A null indicator is ignored. Otherwise the indicator is stored and given this pager
		// through setWorkspace.
		if (indicator != null) {
			this.indicator = indicator;
			this.indicator.setWorkspace(this);
		}

	}

}
