/*
 * List adapter for recognition history that draws each row as either a song row or a recording
 * row, chosen by displayMode. Every row carries a hidden menu grid, and all the grids share one
 * MenuAdapter. toggleMenu loads the left or right Menu into that adapter, records the open row in
 * menuPosition and menuExpanded, and rebinds the rows through notifyDataSetChanged. It then
 * scrolls the fragment's ListView so the opened grid is not cut off at the bottom. A tap on a grid
 * item goes to the MenuItemListener with the open row's position and closes the menu, while a tap
 * on a song row's play icon either queues the song or opens another screen, depending on
 * AudioIdentifySwitch.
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
import android.widget.TextView;

import com.zaltatro.android.audioidentify.AudioIdentifySwitch;
import com.zaltatro.android.audioidentify.history.AudioIdentifyHistoryBaseFragment;
import com.zaltatro.android.common.menu.MenuAdapter;
import com.zaltatro.android.common.menu.MenuItemListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.PlaySongAnimator;
import com.zaltatro.android.common.widget.BtnToggleMenu;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.common.network.chinaip.ForbiddenTipsHelper;
import com.zaltatro.common.skin.SkinColorHelper;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinBasicIconBtn;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.database.HunterRecordDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.shiqu.R;
import com.zaltatro.shiqu.app.ShiquLauncher;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HistoryAdapter extends AbstractKGAdapter<RecognizeRecord> implements AdapterView.OnItemClickListener { // 识别记录

	private DelegateFragment fragment;
	private MenuItemListener menuListener;
	private MenuAdapter menuAdapter;
	private GridView menuGridView;
	private Menu rightMenu; // 加入歌单右菜单
	private Menu leftMenu;  // 听歌识曲左菜单
	/**
	 * A row's grid is visible only when its position equals menuPosition and this flag is true.
	 */
	private boolean menuExpanded = false;
	private LayoutInflater inflater;
	private Context context;
	private SimpleDateFormat dateFormat; // yyyy-MM-dd HH:mm:ss
	private SimpleDateFormat timeFormat; // HH:mm:ss 
	/**
	 * toggleMenu indexes this list with the adapter position when it opens the right menu, so it
	 * must line up with the rows and be set before then.
	 */
	private List<KGMusicForUI> musics ;  //为歌曲而存在
	
	/**
	 * Record shows recording rows; any other value shows song rows.
	 */
	private HunterRecordDao.RecordType displayMode = HunterRecordDao.RecordType.Music;
	
	/**
	 * -1 matches no row. Only recording rows read it, showing the pause icon on that row.
	 */
	private int playingPosition = -1;
	/**
	 * Refreshed in notifyDataSetChanged before each rebind and handed to every song row.
	 */
	private boolean canUseNetService = true;
	
	/**
	 * 展开菜单所在的位置
	 */
	private int menuPosition = -1;
	
	@Override
	public Object[] getDatasOfArray() {
		return getRecords();
	}
	
	/**
	 * Goes through getRecord, so it yields null out of range and stamps the module id.
	 */
	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}
	
	
	public HistoryAdapter(DelegateFragment fragment, MenuItemListener menuListener) {
		this.fragment = fragment;
		// The context is the fragment's activity, so the fragment must be attached. It is set
		// before the menus are built because both create methods use it.
		this.context = fragment.getActivity();
		this.menuListener = menuListener;
		rightMenu = createRightMenu();
		leftMenu = createLeftMenu();
		inflater = LayoutInflater.from(context);
		menuAdapter = new MenuAdapter(context);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timeFormat = new SimpleDateFormat("HH:mm:ss");
	}
	
	public void setDisplayMode(HunterRecordDao.RecordType modeType) {
		displayMode = modeType;
	}
	
	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (displayMode) {
		case Record:
			return getRecordView(position, convertView, parent);
		default:
			return getMusicView(position, convertView, parent);
		}
	}
	
	/**
	 * Returns null for any position outside mDatas. On every in-range call it also sets module id
	 * 10012 on the record's music, when there is one.
	 */
	public RecognizeRecord getRecord(int position) {
		if (position >= 0 && position < mDatas.size()) {
			if(mDatas.get(position).getMusic() !=null)
				mDatas.get(position).getMusic().setModuleId(10012);
			return mDatas.get(position);
		}
		else
		{
			return null;
		}
	}

	private View getMusicView(int position, View convertView, ViewGroup parent) {
		HistoryAdapter.ViewHolder cache;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.audio_identify_history_list_music_item1, null);
			cache = new HistoryAdapter.ViewHolder();
			cache.songItem = (SongItem) convertView.findViewById(R.id.song_item);
			cache.menuGrid = (GridView) convertView.findViewById(R.id.audio_list_menu_gridview);
			// The field keeps only the grid of the most recently inflated row. toggleMenu acts on
			// that grid, which need not be this row's.
			menuGridView = cache.menuGrid;

			menuGridView.setOnItemClickListener(this);
			menuGridView.setAdapter(this.menuAdapter);

			convertView.setTag(cache);
		} else {
			cache = (HistoryAdapter.ViewHolder) convertView.getTag();
		}
		// Applied on every bind so recycled rows pick up the current skin.
		cache.menuGrid.setBackgroundResource(SkinColorHelper.getCurrentSkin().getListItemMenuBg());

		RecognizeRecord record = getRecord(position);

		cache.songItem.bindRecord(record, position);
		// playClickListener reads the record back from this tag.
		cache.songItem.getInsetPlayIcon().setTag(record);   //播出此歌切换音源
		cache.songItem.getInsetPlayIcon().setOnClickListener(this.playClickListener);

		// This tag holds the isRight flag that toggleMenuClickListener passes to toggleMenu. It is
		// reset to false first because the view may be recycled from a type 3 row.
		cache.songItem.getToggleMenuBtn().setTag(R.id.audio_list_adapter_position, false);

		// Result type 3 rows get the six-item right menu and every other row gets the two-item
		// left menu. The column count equals the menu size, so the items fit in one line.
		if(record.getResultType()==3){
			cache.songItem.getToggleMenuBtn().setTag(R.id.audio_list_adapter_position, true);
			cache.menuGrid.setNumColumns(rightMenu.size());
		} else {
			cache.menuGrid.setNumColumns(leftMenu.size());
		}

		// Lets the click listener know which row the button belongs to.
		cache.songItem.getToggleMenuBtn().setTag(R.id.net_song_position, position);
		cache.songItem.getToggleMenuBtn().setOnClickListener(this.toggleMenuClickListener);
		cache.songItem.setCanUseNetService(canUseNetService);

		// Visibility is set on both paths because a recycled view may come from the row whose grid
		// was open.
		if (this.menuPosition == position && menuExpanded) {
			cache.menuGrid.setVisibility(View.VISIBLE);
			if (menuAdapter != null) {
				menuAdapter.notifyDataSetChanged();
			}
		} else {
			cache.menuGrid.setVisibility(View.GONE);
		}
		return convertView;
	}


	public List<KGMusicForUI> getMusics() {
		return musics;
	}

	public void setMusics(List<KGMusicForUI> musics) {
		this.musics = musics;
	}

	@SuppressLint("ResourceAsColor") 
	private View getRecordView(int position, View convertView, ViewGroup parent) {
		ViewHolder cache;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.audio_identify_history_list_record_item, null);
			cache = new ViewHolder();
			cache.statusIcon = (SkinBasicIconBtn) convertView.findViewById(R.id.img_history_state);
			cache.titleView = (TextView) convertView.findViewById(R.id.title);
			cache.timeView = (TextView) convertView.findViewById(R.id.time);
			cache.toggleMenuBtn = (BtnToggleMenu) convertView.findViewById(R.id.btn_toggle_menu);
			cache.toggleMenuBtn.setOnClickListener(this.toggleMenuClickListener);
			cache.menuGrid = (GridView) convertView.findViewById(R.id.audio_list_menu_gridview);
			menuGridView = cache.menuGrid;
			
			menuGridView.setOnItemClickListener(this);
			menuGridView.setAdapter(this.menuAdapter);

			convertView.setTag(cache);
		} else {
			cache = (ViewHolder) convertView.getTag();
		}
		cache.titleView.setTag(R.id.audio_list_adapter_position, position);
		cache.menuGrid.setBackgroundResource(SkinColorHelper.getCurrentSkin().getListItemMenuBg());
		RecognizeRecord record = getRecord(position);
		// Primary text colour by default; only result type 1 switches to the headline colour.
		int color = SkinManager.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
		cache.toggleMenuBtn.setTag(R.id.audio_list_adapter_position, false);
		cache.menuGrid.setNumColumns(leftMenu.size());
		
		// Result type 1 uses the unknown label, 2 the success label, and any other type the
		// failure label, each followed by the record's count.
		if(record.getResultType() == 1){
			cache.titleView.setText(context.getString(com.zaltatro.android.R.string.audio_identify_unknown_chip)+record.getTypeCount());
			color = SkinManager.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
		}else if(record.getResultType() == 2){
			cache.titleView.setText(context.getString(com.zaltatro.android.R.string.audio_identify_success_chip)+record.getTypeCount());
		}else{
			cache.titleView.setText(context.getString(com.zaltatro.android.R.string.audio_identify_failure_chip)+record.getTypeCount());
		}
		cache.titleView.setTextColor(color);
		// 时间格式化：yyyy-MM-dd HH:mm:ss 格式化以后如 今天 15:10:00
		try {
			
			String timeStr = record.getSaveTime();
			
			// null means the time was unparseable or older than the day before yesterday, and then
			// the raw saved string is shown.
			String formattedTime = formatCreateTime(timeStr);
			
			if(formattedTime != null){
				cache.timeView.setText(formattedTime);
			}
			else{
				cache.timeView.setText(timeStr);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The suffix is appended to whatever text the time step left, formatted or raw. Type 0
		// gets the first suffix and any other type gets the second.
		if(record.getRecordType() == 0) {
			cache.timeView.setText(cache.timeView.getText() + "（听歌识曲）");
		}
		else {
			cache.timeView.setText(cache.timeView.getText() + "（哼唱识别）");
		}
		
		cache.toggleMenuBtn.setTag(R.id.net_song_position, position);
		
		if (this.menuPosition == position && menuExpanded) {
			cache.menuGrid.setVisibility(View.VISIBLE);
			if (menuAdapter != null) {
				menuAdapter.notifyDataSetChanged();
			}
		} else {
			cache.menuGrid.setVisibility(View.GONE);
		}
		// The icon is set on every bind, so after setPlayingPosition the change shows only once
		// the rows are rebound.
		if (playingPosition == position) {
			cache.statusIcon.setImageResource(R.drawable.bg_audio_history_pause);
		} else {
			cache.statusIcon.setImageResource(R.drawable.bg_audio_history_play);
		}
		return convertView;
	}

	/**
	 * 时间本地化
	 */
	private String formatCreateTime(String createTime){
		
		String result = null;
		
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			long createLongTime = sdf.parse(createTime).getTime();
			
			Calendar calendar = Calendar.getInstance();
			
			long curLong = (long)(calendar.get(Calendar.HOUR_OF_DAY)*3600 + calendar.get(Calendar.MINUTE)*60 + calendar.get(Calendar.SECOND))*1000;// 当天已过去的毫秒数
			long currentDate = calendar.getTimeInMillis();
			
			// A future time gives a negative age, which also falls into the today case.
			if( (currentDate - createLongTime) < curLong ){
				result = "今天 "+ this.timeFormat.format(createLongTime);
			}
			else if( (currentDate - createLongTime) < (24*3600*1000 + curLong) ){
				result = "昨天 "+ this.timeFormat.format(createLongTime);
			}
			else if( (currentDate - createLongTime) < (48*3600*1000 + curLong) ){
				result = "前天 "+ this.timeFormat.format(createLongTime);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * One holder for both layouts. Song rows fill only songItem and menuGrid, and recording rows
	 * fill every field except songItem.
	 */
	class ViewHolder {
		SkinBasicIconBtn statusIcon;
		TextView titleView;
		TextView timeView;
		BtnToggleMenu toggleMenuBtn;
		GridView menuGrid;
		SongItem songItem;
	}

	public RecognizeRecord[] getRecords() {
		return null;
	}
	
	/**
	 * position here is the index in the menu grid. The record position passed on is menuPosition.
	 * The menu is then closed and all rows are rebound.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (menuListener != null && menuAdapter != null) {
			MenuItem item = (MenuItem) menuAdapter.getItem(position);
			menuListener.onMenuItemClick(item, menuPosition, view);
		}

		menuExpanded = false;
		notifyDataSetChanged();
	}
	
	/**
	 * isRight picks the right or left menu. isToggle means a tap on the button, which may close an
	 * already open row. The first branch only rebinds when the row is playingPosition, a menu is
	 * open and this is not a toggle.
	 */
	public void toggleMenu(final int position, boolean isRight, boolean isToggle) {

		if (this.playingPosition == position && menuExpanded && !isToggle) {
			notifyDataSetChanged();
		}
		else {
			
			// Stays true only when no menu was open on entry. The scroll step below uses it to
			// decide whether to count the grid's height.
			boolean sameItemFlag = true;
	
			try {
					
				if (menuExpanded) {
					sameItemFlag = false;
				}
				// Empty or missing menus, or a missing adapter, leave all state unchanged.
				if (this.rightMenu == null || this.rightMenu.size() < 1 || this.leftMenu == null || this.leftMenu.size() < 1 || menuAdapter == null)
					return;
	
				if (isRight) {
					// musics must be set and cover position. Otherwise the catch prints the
					// exception, and changes made before this point remain.
					this.rightMenu = KGSystemUtil.changeDownloadIconState(musics.get(position).getDownloadState(), this.rightMenu);
				}
	
				// Every grid shares this adapter, so swapping the menu affects all of them. Only
				// the open row's grid is visible to show it.
				menuAdapter.setMenu(isRight ? this.rightMenu : this.leftMenu);
				menuGridView.setNumColumns(isRight ? this.rightMenu.size() : this.leftMenu.size());
				menuGridView.setAdapter(menuAdapter);
				
				// Tapping the open row's button again closes its menu. Another row, or a
				// non-toggle call, opens the menu.
				if(menuPosition == position && isToggle){
					menuExpanded = !menuExpanded;
				}else{
					menuExpanded = true;
				}
				
				menuPosition = position;
	
				notifyDataSetChanged();
	
				/*--------------实现移动的逻辑-----------------------*/
				AudioIdentifyHistoryBaseFragment historyFragment = ((AudioIdentifyHistoryBaseFragment) fragment);
				ListView listView = historyFragment.getListView();
	
				int listviewHeight = listView.getHeight();
				float itemHeight = context.getResources().getDimension(R.dimen.list_item_height);
				float gridViewHeight = context.getResources().getDimension(R.dimen.list_menu_item_height);
				int firstVisiblePosition = listView.getFirstVisiblePosition();
				View itemfirst = listView.getChildAt(0);
				int headerViewCount = listView.getHeaderViewsCount() - 1;
				// The child index of adapter row position is position + headerCount -
				// firstVisiblePosition. For example, one header, first visible 3 and position 5 give
				// child 3.
				View itemselect = listView.getChildAt((position + 1) - (firstVisiblePosition - headerViewCount));
				// Scrolling runs only when a menu was just opened and the row ends within one item
				// height of the list's bottom.
				if (menuExpanded) {

					if ((listviewHeight - itemselect.getBottom()) <= itemHeight) {
						if(sameItemFlag){
							// The newly shown grid adds gridViewHeight below the row, so the
							// overflow includes it. setSelectionFromTop then shifts the first
							// visible row up by that many pixels.
							int hiddenHeight = (int) ((itemselect.getBottom() + gridViewHeight) - listviewHeight);
							if( (itemselect.getBottom() + gridViewHeight ) > listviewHeight){
								listView.setSelectionFromTop(firstVisiblePosition, -(hiddenHeight) + itemfirst.getTop());
							}
							
						}else{
							// A menu was already open here, so only the row's own overrun is
							// scrolled away. For example, a list 1000 px tall with the row's
							// bottom at 1050 gives 50, and the first visible row moves up 50 px.
							int hiddenHeight = itemselect.getBottom() - listviewHeight;
							if(itemselect.getBottom() > listviewHeight){
								listView.setSelectionFromTop(firstVisiblePosition, -(hiddenHeight) + itemfirst.getTop());
							}
						}						
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A missing or non-Boolean isRight tag falls back to the right menu. A missing or negative
	 * position does nothing.
	 */
	private View.OnClickListener toggleMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object positionObj = v.getTag(R.id.net_song_position);
			Object objRight = v.getTag(R.id.audio_list_adapter_position);
			if (positionObj != null && (positionObj instanceof Integer)) {
				Integer position = (Integer) positionObj;
				if (position > -1) {
					if(objRight != null && (objRight instanceof Boolean)){
						toggleMenu(position,(Boolean)objRight ,true);    //true :右菜单 false ：左菜单
					}else{
						toggleMenu(position,true ,true);    //true :右菜单 false ：左菜单
					}
				}
			}
		}
	};
	
	
	//听歌识曲播放
    private View.OnClickListener playClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			final RecognizeRecord record = (RecognizeRecord)view.getTag();
			
			// The trace is sent on every tap, before either branch.
			BackgroundServiceUtil.trace(new SourceTask(context ,EasyTraceEvents.AUDIO_IDENTIFY_HISTORY_PLAY).selectSource(9));
			// Both branches set business id 2730 and source type 3 on the record's song. When the
			// switch is off, the song is inserted into playback only after the animation finishes.
			// When it is on, the song is handed to the launcher instead.
			if (AudioIdentifySwitch.isDisabled()) {
				//开启动画，插入到播放队列，并更换正在播放歌曲的source
				PlaySongAnimator.insertSongWithCheck(context ,view, new PlaySongAnimator.AnimationCallback(){

					@Override
					public void onFinished() {
						KGMusic searchMusic = record.getMusic();
						searchMusic.setBusinessId(2730);
						searchMusic.setSourceType(3);
						PlaybackServiceUtil.insertPlay(context, searchMusic, false, fragment.getSourcePath(), fragment.getDelegateHelper().getMusicFeesDelegate());
					}
					
				});
			} else {
				KGMusic searchMusic = record.getMusic();
				searchMusic.setBusinessId(2730);
				searchMusic.setSourceType(3);

				// The context came from fragment.getActivity(), so the cast to Activity holds.
				ShiquLauncher.startFromMusic((Activity)context ,searchMusic,fragment.getSourcePath());
			}
		}
	};


	@Override
	public void notifyDataSetChanged() {
		// Read before the base refresh so every row rebound by it sees the same value.
		canUseNetService = ForbiddenTipsHelper.isNetServiceAvailable();
		super.notifyDataSetChanged();
	}



	/**
	 * Six items in orders 0 to 5. Its size sets the grid columns for rows that use it.
	 */
	public Menu createRightMenu() {
		Menu menu = AppInfoUtils.createMenu(context);

		menu.add(0, R.id.pop_rightmenu_playlater, 0, com.zaltatro.android.R.string.pop_rightmenu_item_playlater).setIcon(R.drawable.audio_list_item_rightmenu_playlater);
		menu.add(0, R.id.pop_rightmenu_download, 1, com.zaltatro.android.R.string.pop_rightmenu_download).setIcon(R.drawable.audio_list_item_rightmenu_down);
		menu.add(0, R.id.pop_rightmenu_addto, 2, com.zaltatro.android.R.string.pop_rightmenu_addto).setIcon(R.drawable.audio_list_item_rightmenu_addto);
		menu.add(0, R.id.pop_rightmenu_shareto, 3, com.zaltatro.android.R.string.pop_rightmenu_share).setIcon(R.drawable.audio_list_item_rightmenu_share);
		menu.add(0, R.id.pop_rightmenu_info, 4, com.zaltatro.android.R.string.pop_rightmenu_info).setIcon(R.drawable.audio_list_item_rightmenu_info);
		menu.add(0, R.id.pop_rightmenu_delete, 5, com.zaltatro.android.R.string.pop_rightmenu_delete).setIcon(R.drawable.audio_list_item_rightmenu_delete);

		return menu;
	}
	
	/**
	 * Two items. Its size sets the grid columns for recording rows and for song rows whose result
	 * type is not 3.
	 */
	public Menu createLeftMenu(){
		Menu menu = AppInfoUtils.createMenu(context);
		menu.add(0, R.id.pop_rightmenu_history_identify, 0, com.zaltatro.android.R.string.pop_rightmenu_history_identify).setIcon(R.drawable.audio_list_item_rightmenu_identify);
		menu.add(0, R.id.pop_rightmenu_history_delete, 0, com.zaltatro.android.R.string.pop_rightmenu_history_delete).setIcon(R.drawable.audio_list_item_rightmenu_delete);
		return menu;
	}

	/**
	 * Does not rebind, so the caller must refresh the list for the icon to change.
	 */
	public void setPlayingPosition(int playIndex) {
		playingPosition = playIndex;
		
	}
	public void clearPlayingPosition()
	{
		playingPosition = -1;
	}
	
}
