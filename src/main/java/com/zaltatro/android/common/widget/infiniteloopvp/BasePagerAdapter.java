package com.zaltatro.android.common.widget.infiniteloopvp;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPage的适配器基类
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	/**
	 * viewpage滑动完成后调用
	 * 
	 * @param container
	 *            ，被填充的ViewGroup
	 */
	public void finishUpdate(ViewGroup container) {
		// Each ViewGroup overload forwards to its View overload, so a subclass may override either
		// form.
		finishUpdate((View) container);
	}

	/**
	 * 为container创建一个存储索引数据的item和viewPager绑定，在派生类实现些方法
	 * 
	 * @param container
	 *            ，被填充的ViewGroup
	 * @param position
	 *            ，需要更新的索引下标
	 * @return 返回和position 绑定的view对象
	 */
	public Object instantiateItem(ViewGroup container, int position) {
		// If neither form of instantiateItem is overridden, the View form throws.
		return instantiateItem((View) container, position);
	}

	/**
	 * 从container中移除一个索引为position的Object数据
	 * 
	 * @param container
	 *            ，被填充的ViewGroup
	 * @param position
	 *            ，需要更新的索引下标
	 * @param object
	 *            ，需要更新的object
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		destroyItem((View) container, position, object);
	}

	/**
	 * @param container
	 *            ，被填充的ViewGroup
	 * @param object
	 *            ，需要更新的object
	 */
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		setPrimaryItem((View) container, position, object);
	}

	/**
	 * @param container
	 *            ，被填充的ViewGroup
	 */
	public void startUpdate(ViewGroup container) {
		startUpdate((View) container);
	}

	/**
	 * Default no-op hook. Subclasses override only what they need.
	 */
	public void startUpdate(View container) {
	}

	/**
	 * 为container创建一个存储索引数据的item和viewPager绑定，在派生类实现些方法
	 * 
	 * @param container
	 *            ，被填充的view
	 * @param position
	 *            ，下标
	 */
	public Object instantiateItem(View container, int position) {
		// Thrown whenever a subclass overrides neither form of this method.
		throw new UnsupportedOperationException(
				"Required method instantiateItem was not overridden");
	}

	/**
	 * 从container中移除一个索引为position的Object数据
	 * 
	 * @param container
	 *            ，被填充的view
	 * @param position
	 *            ，下标
	 * @param object
	 *            ，需要更新的数据对象
	 */
	public void destroyItem(View container, int position, Object object) {
		// Thrown whenever a subclass overrides neither form of this method.
		throw new UnsupportedOperationException(
				"Required method destroyItem was not overridden");
	}

	/**
	 * @param container
	 *            ，被填充的view
	 */
	public void setPrimaryItem(View container, int position, Object object) {
	}

	/**
	 * @param container
	 *            ，被填充的view
	 */
	public void finishUpdate(View container) {
	}

	/**
	 * 保存当前状态的复制对象
	 */
	public Parcelable saveState() {
		// Returns null to mean there is no state to save.
		return null;
	}

	/**
	 * 恢复之前的状态
	 * 
	 * @param state
	 *            ，需要恢复状态所需的数据
	 * @param loader
	 *            ，类装载器的选择
	 */
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * 返回object的位置，默认为-1
	 */
	public int getItemPosition(Object object) {
		// Every object gets -1 unless a subclass overrides this.
		return -1;
	}

	/**
	 * This is the page count the pager sees. InfiniteLoopAdapter returns a virtual count here, not
	 * the real one.
	 */
	public abstract int getCount();

	/**
	 * Must tell whether a view belongs to an object returned by instantiateItem.
	 */
	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * Returns the proportional width of a given page as a percentage of the
	 * ViewPager's measured width from (0.f-1.f]
	 * 
	 * @param position
	 *            Position index to retrieve the page width for
	 * 
	 * @return float value indicating the proportional width
	 *         ("0.4f = 40% while on screen")
	 */
	public float getPageWidth(int position) {
		// Default is the full pager width. Overrides must stay within (0, 1].
		return 1.f;
	}

}
