/*
 * Binds identified songs into rows that each pair a song item with a grid menu, and expands the
 * menu of at most one row at a time, tracked by selectedPosition and menuShown. A row's toggle
 * button calls toggleMenu, which rebuilds the menu for that song, flips or moves the expanded row,
 * and scrolls the list so the open grid is visible. A tap in the grid goes to menuListener and
 * then collapses the menu. The inline play icon either queues the song with an animation or
 * launches a player screen, depending on AudioIdentifySwitch.
 */
package com.zaltatro.android.audioidentify.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.zaltatro.android.audioidentify.AudioIdentifySwitch;
import com.zaltatro.android.audioidentify.MoreIdentifyFragment;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.menu.MenuAdapter;
import com.zaltatro.android.common.menu.MenuItemListener;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.PlaySongAnimator;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.common.skin.SkinColorHelper;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.shiqu.R;
import com.zaltatro.shiqu.app.ShiquLauncher;

/**
 * 听歌识曲歌曲列表适配器，条目可展开操作菜单
 * 
 */
public class MusicListMenuAdapter extends AbstractKGAdapter<KGMusic> implements
		AdapterView.OnItemClickListener {

	private Menu menu;
	private MenuItemListener menuListener;
	private MenuAdapter menuAdapter;
	/**
	 * Holds the grid of the row inflated most recently, not the selected row's grid; every row's
	 * grid shares menuAdapter, so toggleMenu rebinds through this one reference.
	 */
	private GridView menuGridView;
	private boolean menuShown = false; // 列表项目是否已经展开
	/**
	 * -1 means no row has been expanded yet.
	 */
	private int selectedPosition = -1; // 展开的列表项目位置
	private LayoutInflater inflater;
	private DelegateFragment fragment;
	private Context context;

	/**
	 * Picks the trace event in playClickListener: 1 and 0 each trace once, and the default -1
	 * traces nothing.
	 */
	private int sourceType = -1;;

	private View.OnClickListener menuToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row position set in getItemView; a missing or negative tag is
			// ignored.
			Object obj = v.getTag(R.id.net_song_position);
			if (obj != null && obj instanceof Integer) {
				Integer position = (Integer) obj;
				if (position.intValue() > -1) {
					toggleMenu(position, true);
				}
			}
		}
	};

	private View.OnClickListener playClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row's KGMusic, set in getItemView, and may be null if the position
			// was out of range.
			final KGMusic record = (KGMusic) v.getTag();

			if (AudioIdentifySwitch.isDisabled()) {
				PlaySongAnimator.insertSongWithCheck(context, v,
						new PlaySongAnimator.AnimationCallback() {

							@Override
							public void onFinished() {
								// Source id and category are set on the result of KGMusic.copyOf,
								// not on the row's own record.
								KGMusic kgMusic = KGMusic.copyOf(record);
								kgMusic.setSourceId(2730);
								kgMusic.setSourceCategory(3);
								PlaybackServiceUtil.insertPlay(context, kgMusic,false,
										fragment.getSourcePath(), fragment.getDelegateHelper().getMusicFeesDelegate());
							}
						});
			} else {
				KGMusic kgMusic = KGMusic.copyOf(record);
				kgMusic.setSourceId(2730);
				kgMusic.setSourceCategory(3);
				ShiquLauncher.startFromMusic((Activity) context,
						kgMusic, fragment.getSourcePath());

				// 每种来源只统计第一次播放
				if (sourceType == 1
						&& !NewAudioIdentifyFragment.hasTracedNewSearch) {
					NewAudioIdentifyFragment.hasTracedNewSearch = true;
					BackgroundServiceUtil.trace(new SourceTask(context,
							EasyTraceEvents.NEW_SEARCH_PLAY));
				}
				if (sourceType == 0
						&& !NewAudioIdentifyFragment.hasTracedNewSearchHum) {
					NewAudioIdentifyFragment.hasTracedNewSearchHum = true;
					BackgroundServiceUtil.trace(new SourceTask(context,
							EasyTraceEvents.NEW_SEARCH_HUM_PLAY));
				}
			}
		}
	};

	public MusicListMenuAdapter(DelegateFragment fragment, MenuItemListener menulistener,
			Menu menu) {
		this.fragment = fragment;
		// The fragment must already be attached to an activity, because the inflater, the menu
		// adapter and the casts to Activity all depend on this context.
		this.context = fragment.getActivity();
		this.menuListener = menulistener;
		this.menu = menu;
		inflater = LayoutInflater.from(context);
		menuAdapter = new MenuAdapter(context);
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	/**
	 * Returns null outside 0..size-1. Each in-range call also writes the module id onto the stored
	 * item itself.
	 */
	public KGMusic getMusic(int position) {
		KGMusic music = null;
		if (position >= 0 && position < mDatas.size()) {
			mDatas.get(position).setModuleId(10012);
			music = mDatas.get(position);
		}
		return music;
	}

	private View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder cache = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.audio_identify_history_list_music_item1, null);
			cache = new ViewHolder();
			cache.songItem = (SongItem) convertView
					.findViewById(R.id.song_item);
			cache.menuGrid = (GridView) convertView
					.findViewById(R.id.audio_list_menu_gridview);
			menuGridView = cache.menuGrid;
			menuGridView.setOnItemClickListener(this);
			menuGridView.setAdapter(menuAdapter);
			convertView.setTag(cache);
		} else {
			cache = (ViewHolder) convertView.getTag();
		}
		// The skin background is applied on every bind, so recycled rows pick up a skin change
		// too.
		cache.menuGrid.setBackgroundResource(SkinColorHelper.getCurrentSkin()
				.getListItemMenuBg());
		KGMusic kgMusic = getMusic(position);
		cache.songItem.bindMusic(kgMusic, position);
		cache.songItem.getInsetPlayIcon().setTag(kgMusic);
		cache.songItem.getInsetPlayIcon().setOnClickListener(playClickListener);
		cache.menuGrid.setNumColumns(menu.size());
		cache.songItem.getToggleMenuBtn().setTag(R.id.net_song_position,
				Integer.valueOf(position));
		cache.songItem.getToggleMenuBtn().setOnClickListener(menuToggleListener);

		// Only the selected row shows its grid, and only while menuShown is true; every other row
		// hides its grid, including a recycled view that was open before.
		if (selectedPosition == position && menuShown) {
			cache.menuGrid.setVisibility(View.VISIBLE);
			if (menuAdapter != null) {
				menuAdapter.notifyDataSetChanged();
			}
		} else {
			cache.menuGrid.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public void setSourceType (int type){
		this.sourceType = type;
	}

	class ViewHolder {
		GridView menuGrid;
		SongItem songItem;
	}

	public KGMusic[] getMusics() {
		return null;
	}

	@Override
	public Object[] getDatasOfArray() {
		return getMusics();
	}

	@Override
	public Object getItem(int i) {
		return getMusic(i);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes selectedPosition, the expanded song row, rather than the grid cell position; the
		// cell position only picks the MenuItem.
		if (menuListener != null && menuAdapter != null) {
			MenuItem item = (MenuItem) menuAdapter.getItem(position);
			menuListener.onMenuItemClick(item, selectedPosition, view);
		}
		menuShown = false;
		notifyDataSetChanged();
	}

	/**
	 * 切换音乐列表项目菜单显示。同一位置再次切换时收起菜单，否则展开传入位置的菜单，并更新菜单以反映变化。
	 */
	public void toggleMenu(int position, boolean isToggle) {
		// 菜单已展开且不是切换操作，仅刷新列表
		if (menuShown && !isToggle) {
			notifyDataSetChanged();
		}
		// 更新并切换菜单
		else {
			try {
				// When true, the scroll step below adds the grid height, because the grid is not
				// yet part of the row's measured bottom. When another row was already open, the
				// row's current bottom is used as it is.
				boolean sameItemFlag = true;						//为 true 表示此前没有展开的菜单
				
				if(menuShown){										//当前已有菜单展开
					sameItemFlag = false;	
				}
				if (menu != null
						&& menu.size() >= 1
						&& menuAdapter != null) {
					// Refreshes the download icon from the chosen song's privilege before the shared
					// grid is rebound.
					menu = KGSystemUtil.changeDownloadIconState(
							getMusic(position).getPrivilege(), menu);
					menuAdapter.setMenu(menu);
					menuGridView.setNumColumns(menu.size());
					menuGridView.setAdapter(menuAdapter);
					
					// Example: with row 2 open, toggling 2 closes it, while toggling 4 opens row
					// 4. A first toggle at row 0 leaves menuShown false, because selectedPosition
					// already equals -1 and menuShown starts false.
					if(selectedPosition == position && isToggle) {
						menuShown =  !menuShown;
					} else {
						menuShown = true;
					}
					
					selectedPosition = position;
					notifyDataSetChanged();

					// This cast requires the adapter to be hosted by a MoreIdentifyFragment; any
					// other host throws and the catch below swallows it after the list has been
					// refreshed.
					MoreIdentifyFragment fragment = (MoreIdentifyFragment) this.fragment;
					ListView listView = fragment.getListView();

					int listviewHeight = listView.getHeight();
					float itemHeight = context.getResources().getDimension(
							R.dimen.list_item_height);
					float gridViewHeight = context.getResources()
							.getDimension(R.dimen.list_menu_item_height);
					int firstVisiblePosition = listView
							.getFirstVisiblePosition();
					View itemfirst = listView.getChildAt(0);
					int headerViewCount = listView.getHeaderViewsCount() - 1;
					// Converts the song position to a visible child index. With one header, first
					// visible 3 and position 5, the index is 5 + 1 - (3 - 0) = 3. If the row is off
					// screen this is null and the catch below absorbs it.
					View itemselect = listView.getChildAt((position + 1)
							- (firstVisiblePosition - headerViewCount));

					// listview选中条目纳入视线
					if (menuShown
							&& (listviewHeight - itemselect.getBottom()) <= itemHeight) {
						if (sameItemFlag) {
							int hiddenHeight = (int) (itemselect.getBottom()
									+ gridViewHeight - listviewHeight);
							if (itemselect.getBottom() + gridViewHeight > listviewHeight) {
								listView.setSelectionFromTop(
										firstVisiblePosition, (-hiddenHeight)
												+ itemfirst.getTop());
							}
						} else {
							int hiddenHeight = itemselect.getBottom() - listviewHeight;
							if (itemselect.getBottom() > listviewHeight) {
								listView.setSelectionFromTop(
										firstVisiblePosition, (-hiddenHeight)
												+ itemfirst.getTop());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
