/*
 * Handles clicks on a shared title bar by view id. Each button can be taken over by a registered
 * listener; otherwise a default applies: back finishes the owning fragment or activity, search
 * opens the search fragment, and follow goes to the TitleBarCallback. It also recolours the bar
 * from the current skin unless the background is locked, and forwards resume and destroy to the
 * callback. The owner comes from the fields inherited from ModuleDelegate, so the fragment or the
 * activity must be set for the defaults to act.
 */
package com.zaltatro.common.module.deletate;

import android.view.Menu;
import android.view.View;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.module.ringtone.RingtoneLoader;
import com.zaltatro.common.skin.SkinBackgrounds;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;

public class TitleBarDelegate extends ModuleDelegate implements View.OnClickListener {

	private View titleBarView;
	private TitleQuickActionWindow menuWindow;
	private BackClickListener backListener;
	private MenuClickListener menuListener;
	private SearchClickListener searchListener;
	private MvClickListener mvListener;
	private EditClickListener editListener;
	private FollowClickListener followListener;
	private OkClickListener okListener;
	private ShareClickListener shareListener;
	private CustomClickListener customListener;
	private CustomTextClickListener customTextListener;
	private Menu menu;
	private boolean backgroundLocked;
	/**
	 * Optional receiver for follow clicks, resume and destroy; each use checks it for null.
	 */
	TitleBarCallback callback;
	
	public void applySkinColor() {
		if(!backgroundLocked&&titleBarView != null){
			// The colour is resolved against the fragment's host or the activity, whichever
			// resolveActivity picks.
			titleBarView.setBackgroundColor(SkinBackgrounds.getTitleBarColor(this.resolveActivity()));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.IdRes.common_title_bar_btn_back) {
			// The exit is reported before any handler runs, so it is sent even when a custom back
			// listener takes over.
			RingtoneLoader.reportFragmentExit(1);
			if (backListener != null) {
				backListener.onClick(v);
			} else {
				// A fragment owner takes precedence; an activity owner first has its keyboard
				// hidden, then finishes.
				if (fragment != null) {
					fragment.finish(true);
				} else if (activity != null) {
					activity.hideSoftInput();
					activity.finish();
				}
			}
		} else if (id == AppResources.IdRes.common_title_bar_btn_menu) {
			// menuListener.onClick runs before the menu is rebuilt, whether or not a menu is set.
			if (menuListener != null) {
				menuListener.onClick(v);
			}
			// Each click clears the menu and lets onCreateMenu fill it again. The popup's items
			// are rebuilt and it is shown only when at least one menu item results, so menuWindow
			// must be set whenever menu is.
			if (menu != null) {
				menu.clear();
				if (this.menuListener != null) {
					menuListener.onCreateMenu(menu);
				}
				if (menu != null && menu.size() > 0) {
					int size = menu.size();
					menuWindow.clearAllActionItems();
					for (int i = 0; i < size; i++) {
						menuWindow.addActionItem(new ActionItem(menu.getItem(i)));
					}
					menuWindow.showAlignRight(v);
				}
			}
		} else if (id == AppResources.IdRes.common_title_bar_btn_search) {
			if (searchListener != null) {
				searchListener.onClick(v);
			} else {
				// Without a listener, search has a default only when the owner is a fragment.
				if (fragment != null) {
					RingtoneLoader.openSearchFragment(fragment);
				}
			}
		} else if (id == AppResources.IdRes.common_title_bar_btn_mv) {
			if (mvListener != null) {
				mvListener.onClick(v);
			}
		} else if (id == AppResources.IdRes.common_title_bar_btn_edit) {
			if (editListener != null) {
				editListener.onClick(v);
			}
		} else if (id == AppResources.IdRes.common_title_bar_btn_ok) {
			if (okListener != null) {
				okListener.onClick(v);
			}
		}else if (id == AppResources.IdRes.common_title_bar_follow_layout) {
			if (followListener != null) {
			   followListener.onClick(v);
			}
			else if (callback != null) {
				callback.onFollowClick();
			}
		}
		// This starts a second if chain, so the share and custom ids are tested even after the
		// chain above matched; within each chain, only the first matching id is acted on.
		if (id == AppResources.IdRes.common_title_bar_btn_share) {
			if (shareListener != null) {
				shareListener.onClick(v);
			}
		} else if (id == AppResources.IdRes.common_title_bar_btn_custom) {
			if (customListener != null) {
				customListener.onClick(v);
			}
		} else if (id == AppResources.IdRes.common_title_bar_txt_btn_custom) {
			if (customTextListener != null) {
				customTextListener.onClick(v);
			}
		}
	}

	public interface CustomClickListener {
		public abstract void onClick(View view);
	}

	public interface CustomTextClickListener {
		public abstract void onClick(View view);
	}

	public interface EditClickListener {
		public abstract void onClick(View view);
	}
	
	
	/**
	 * Being private, this interface can be implemented only inside this class, so other code
	 * handles follow clicks through the callback.
	 */
	private interface FollowClickListener {
		public abstract void onClick(View view);
	}


	public interface MvClickListener {
		public abstract void onClick(View view);
	}

	public interface OkClickListener {
		public abstract void onClick(View view);
	}

	public interface SearchClickListener {
		public abstract void onClick(View view);
	}

	public interface ShareClickListener {
		public abstract void onClick(View view);
	}

	/**
	 * onCreateMenu fills the cleared menu on every press of the menu button, and an empty result
	 * shows no popup.
	 */
	public interface MenuClickListener {
		public abstract void onCreateMenu(Menu menu);

		public abstract void onClick(View view);
	}

	public interface BackClickListener {
		public abstract void onClick(View view);
	}


	public void notifyResume() {
		if (this.callback != null) {
			this.callback.onResume();
		}
	}

	public void notifyDestroy() {
		if (this.callback != null) {
			this.callback.onDestroy();
		}
	}
	
}
