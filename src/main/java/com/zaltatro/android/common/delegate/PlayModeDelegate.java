/*
 * Shows the current play mode (repeat all, random or repeat single) as icons and labels, and
 * offers a popup to pick it. setupWindow must run first: it registers for play-mode broadcasts,
 * builds the three-item menu and fills the PlayModeActionWindow from it. onInit then reads the
 * saved mode, maps it to a menu item and updates icons, titles and skin colours. The receiver
 * re-runs onInit whenever the mode changes, and releaseReceiver undoes the registration.
 */
package com.zaltatro.android.common.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.common.widget.PlayModeActionWindow;
import com.zaltatro.common.player.control.PlayMode;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinBasicIconBtn;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.framework.setting.storage.PlayModeSetting;
import com.zaltatro.shiqu.R;

public class PlayModeDelegate extends BaseDelegate {

	private TextView titleText;

	private TextView subtitleText;
	private SkinBasicIconBtn playModeIcon;
	private SkinBasicIconBtn secondaryIcon;
	private Menu menu;
	private TitleQuickActionWindow.TitleMenuItemClickListener menuItemClickListener;

	/**
	 * Menu position of the selected mode, written by getSelectedItem.
	 */
	int playModeIndex;

	private PlayModeActionWindow actionWindow;

	PopupWindow.OnDismissListener dismissListener;

	TitleQuickActionWindow.OnShowListener showListener;

	/**
	 * refreshOnShow is reset by setupWindow; when either flag is set, onInit and updateIcons
	 * reapply the play-mode icon's skin colour types.
	 */
	private boolean refreshOnShow;

	private boolean refreshOnUpdate;
	
	
	private SkinBasicIconBtn topIcon;
	private SkinBasicIconBtn upperIcon;
	private SkinBasicIconBtn lowerIcon;
	private SkinBasicIconBtn middleIcon;

	protected PlayModeDelegate() {
		super((DelegateActivity) null);
	}

	public void onInit()
	{
		// Each optional icon refreshes its skin before the current mode is applied.
		if(topIcon != null)
			topIcon.updateSkin();
		if(middleIcon != null)
			middleIcon.updateSkin();
		if(lowerIcon != null)
			lowerIcon.updateSkin();
		if(upperIcon != null)
			upperIcon.updateSkin();
		
		updateIcons(getSelectedItem());
		if(playModeIcon != null && (refreshOnShow || refreshOnUpdate))
		{
			MenuItem item = getSelectedItem();
			if(item.getItemId() == R.id.playmode_repeat_all)
				playModeIcon.setSkinColorTypes(SkinColorType.BASIC_WIDGET, SkinColorType.COMMON_WIDGET);
			else
				playModeIcon.setSkinColorTypes(SkinColorType.COMMON_WIDGET, SkinColorType.COMMON_WIDGET);
		}
	}

	public void setupWindow()
	{
		refreshOnShow = false;

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.music.playmodechanged");
		BroadcastHelper.registerLocalReceiver(modeChangeReceiver, filter);

		menu = AppInfoUtils.createMenu(getContext());
		addMenuItems(menu);

		actionWindow = new PlayModeActionWindow(getContext(), menuItemClickListener);
		actionWindow.setHorizontalGravity(Gravity.LEFT);
		actionWindow.setOnDismissListener(dismissListener);
		actionWindow.setOnShowListener(showListener);

		// Items are added in menu order, so the window lists them as repeat all, random, repeat
		// single.
		if (menu.size() > 0)
		{
			int size = menu.size();
			for (int i = 0; i < size; i++)
			{
				ActionItem item = new ActionItem(menu.getItem(i));
				actionWindow.addActionItem(item);
			}
		}

	}

	/**
	 * Any item other than repeat all counts as default status. For example, saved mode 3 picks
	 * menu item 1 (random): the random icon is shown and tinted with the COMMON_WIDGET colour. The
	 * secondary icon and subtitle mirror the same icon and title when both exist.
	 */
	private void updateIcons(MenuItem item)
	{

		int resId = getIconResId(item);
		boolean inDefaultStatus = (item.getItemId() != R.id.playmode_repeat_all);
		if (playModeIcon != null)
		{
			playModeIcon.setImageResource(resId);
			if (refreshOnUpdate)
			{
				applySkinForItem(item);
			}
		}

		if (titleText != null)
		{
			titleText.setText(item.getTitle());
		}

		if (playModeIcon != null && titleText != null)
		{
			applyTint(inDefaultStatus, playModeIcon, titleText);
			if (refreshOnShow)
			{
				applySkinForItem(item);
			}
		}

		if (secondaryIcon != null && subtitleText != null)
		{
			secondaryIcon.setImageResource(resId);
			subtitleText.setText(item.getTitle());
			applyTint(inDefaultStatus, secondaryIcon, subtitleText);
		}
	}

	private void applySkinForItem(MenuItem item) {
		if (item.getItemId() == R.id.playmode_repeat_all) {
			playModeIcon.setSkinColorTypes(SkinColorType.BASIC_WIDGET, SkinColorType.COMMON_WIDGET);
		} else {
			playModeIcon.setSkinColorTypes(SkinColorType.COMMON_WIDGET, SkinColorType.COMMON_WIDGET);
		}
	}

	private int getIconResId(MenuItem item) {
		int id = item.getItemId();
		// An unrecognised item id yields 0, which means no drawable.
		return id == R.id.playmode_repeat_all ? R.drawable.ic_player_mode_all_default_1
				: id == R.id.playmode_repeat_single ? R.drawable.ic_player_mode_single_default_1
				: id == R.id.playmode_repeat_random ? R.drawable.ic_player_mode_random_default_1
						: 0;
	}

	/**
	 * In default status, the icon gets a COMMON_WIDGET colour filter, the title gets that colour,
	 * and state-change refresh is turned off. Otherwise, the title uses the PRIMARY_TEXT colour
	 * state list and the icon refreshes on state changes.
	 */
	private void applyTint(boolean usePressedColor, SkinBasicIconBtn icon, TextView title)
	{
		int fontColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
		ColorFilter cf = SkinManager.getInstance().getColorFilter(fontColor);
		icon.setRefreshOnDrawableStateChanged(!usePressedColor);
		if (usePressedColor)
		{
		    icon.getDrawable().setColorFilter(cf);
		    title.setTextColor(fontColor);
		}
		else
		{
		    title.setTextColor(SkinManager.getInstance().getColorStateList(SkinColorType.PRIMARY_TEXT));
		}
	}

	/**
	 * All items share order 0, so their positions follow insertion; getSelectedItem's indices
	 * depend on this.
	 */
	private void addMenuItems(Menu menu)
	{
		menu.add(0, PlayMode.REPEAT_ALL.getResId(), 0, PlayMode.REPEAT_ALL.getDescription())
				.setIcon(getContext().getResources().getDrawable(R.drawable.ic_player_mode_all_default));
		menu.add(0, PlayMode.RANDOM.getResId(), 0, PlayMode.RANDOM.getDescription())
				.setIcon(getContext().getResources().getDrawable(R.drawable.ic_player_mode_random_default));
		menu.add(0, PlayMode.REPEAT_SINGLE.getResId(), 0, PlayMode.REPEAT_SINGLE.getDescription())
				.setIcon(getContext().getResources().getDrawable(R.drawable.ic_player_mode_single_default));
	}
	
	

    private MenuItem getSelectedItem()
    {
    	// Saved values 1, 2 and 3 map to repeat all, repeat single and random; any other value
    	// falls back to repeat all at index 0.
    	int savedplaymode = PlayModeSetting.getInstance().getPlayMode();
    	
        MenuItem selectedItem;
        // Menu order: 0 = repeat all, 1 = random, 2 = repeat single
        switch (savedplaymode) {
        case 1:
            playModeIndex = 0;
            selectedItem = this.menu.getItem(0);
            break;
        case 2:
            playModeIndex = 2;
            selectedItem = this.menu.getItem(2);
            break;
        case 3:
            playModeIndex = 1;
            selectedItem = this.menu.getItem(1);
            break;
        default:
            playModeIndex = 0;
            selectedItem = this.menu.getItem(0);
            break;
        }
        return selectedItem;
    }


	/**
	 * Any play-mode broadcast re-runs onInit, so the icons follow mode changes made elsewhere.
	 */
	private BroadcastReceiver modeChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onInit();
		}
	};

	 /**
	  * Pairs with the registration in setupWindow.
	  */
	 public void releaseReceiver() {

	        BroadcastHelper.unregisterLocalReceiver(modeChangeReceiver);
	}

}
