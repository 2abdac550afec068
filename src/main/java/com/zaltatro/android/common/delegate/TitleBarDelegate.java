/*
 * Manages a shared title bar hosted by either an activity or a fragment. bindViews looks up each
 * optional child view by id, applies the stored visibility flags and points their clicks at one
 * onClick that dispatches by view id to per-button listeners, with defaults such as finishing the
 * host. Visibility setters store a flag and update the view only once it is bound, so they work
 * before or after bindViews. Touches on the bar itself are counted and timed through a Handler
 * that fires the tap listener on a quick repeated press. The menu button asks its listener to fill
 * a Menu and shows the items in a popup window.
 */
package com.zaltatro.android.common.delegate;

import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.widget.WrapTitleQuickActionWindow;
import com.zaltatro.common.module.deletate.TitleBarCallback;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask;
import com.zaltatro.shiqu.R;

/**
 * Implements View.OnClickListener itself so every bound button shares a single click handler that
 * branches on the clicked view's id.
 */
public class TitleBarDelegate extends BaseDelegate implements View.OnClickListener {
	/**
	 * When non-null, receives the loading, start, follow-click and release calls forwarded by this
	 * delegate.
	 */
	private TitleBarCallback subDelegate = null;
	private boolean isFragment = false;
	private boolean menuVisible = false;
	private boolean searchVisible;
	private boolean mvVisible;
	private boolean reservedVisible;
	private boolean editVisible;
	private boolean okVisible;
	private boolean sendVisible = false;
	private boolean shareVisible = false;
	private boolean customVisible;
	private boolean txtCustomVisible = false;
	private boolean shadowVisible;
	private boolean feedbackNotVisible = false;
	private boolean feedbackVisible = false;
	private boolean addVisible;
	private RelativeLayout rootLayout = null;
	/**
	 * When true, refreshBackground leaves the title bar color unchanged.
	 */
	private boolean skinLocked = false;
	private boolean addFriendVisible = false;

	public TitleBarDelegate(DelegateActivity activity) {
		super(activity);
		this.isFragment = false;
		initDefaults();
	}

	/**
	 * initDefaults runs before the listener check because it resets menuVisible to false; the menu
	 * button is shown only when a non-null listener is passed.
	 */
	public TitleBarDelegate(DelegateActivity activity, MenuListener listener) {
		super(activity);
		this.isFragment = false;
		this.menuListener = listener;
		initDefaults();
		if (menuListener != null)
			menuVisible = true;
	}

	/**
	 * isFragment is set after initDefaults, which does not touch it, so the order here has no
	 * effect on the result.
	 */
	public TitleBarDelegate(DelegateFragment fragment) {
		super(fragment);
		initDefaults();
		this.isFragment = true;
	}

	public void setBackListener(BackClickListener listener) {
		this.backListener = listener;
	}

	/**
	 * Shows the menu button whether or not the given listener is null.
	 */
	public void setMenuListener(MenuListener listener) {
		this.menuListener = listener;
		setMenuVisible(true);
	}

	private MenuListener menuListener;
	private TapClickListener tapListener;
	private BackClickListener backListener;
	private MvClickListener mvListener;
	private SearchClickListener searchListener;
	private FeedbackClickListener feedbackListener;
	private EditClickListener editListener;
	private OkClickListener okListener;
	private AddClickListener addListener;
	private CustomClickListener customListener;
	private TxtCustomClickListener txtCustomListener;

	private FollowClickListener followListener;
	private SendClickListener sendListener;
	private ShareClickListener shareListener;
	private View.OnClickListener addFriendClickListener;

	/**
	 * Search and shadow start visible and every other button hidden; sendVisible and
	 * addFriendVisible are not reset here and keep their field values.
	 */
	private void initDefaults() {
		menuVisible = false;
		searchVisible = true;
		mvVisible = false;
		reservedVisible = false;
		editVisible = false;
		okVisible = false;
		shareVisible = false;
		customVisible = false;
		txtCustomVisible = false;
		shadowVisible = true;
		feedbackNotVisible = false;
		feedbackVisible = false;
		addVisible = false;
	}

	private View titleBar;
	private ImageButton backButton;
	private TextView titleText;
	private KGTransImageButton menuButton;
	private TextView addText;
	private ImageButton searchButton;
	private KGTransImageButton mvButton;
	private ImageView mvNotifyImage;
	private KGTransImageButton editButton;
	private TextView okText;
	private KGTransImageButton shareButton;
	private TextView sendText;
	private View shadowView;
	private TextView feedbackText;
	private ImageView feedbackNotImage;
	private KGTransImageButton addFriendButton;
	private KGTransImageButton customButton;
	private KGTransTextView txtCustomText;
	private Menu menu;
	private WrapTitleQuickActionWindow actionWindow;

	/**
	 * Must run after the host layout is inflated, since every view comes from findViewById; each
	 * view is optional and is skipped when the layout lacks it.
	 */
	public void bindViews() {
		titleBar = this.findViewById(R.id.common_title_bar);
		if (titleBar != null) {
			titleBar.setBackgroundColor(SkinManager.getInstance().getColor(SkinColorType.TITLE));
			AppInfoUtils.adjustTitleBar(titleBar, this.getActivity(), titleBar.getParent());
			// Setting even an empty click listener makes the bar clickable, so taps on it are
			// consumed instead of reaching views behind it.
			titleBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// Returns false so the touch still reaches normal click handling; only ACTION_DOWN
			// changes the count.
			titleBar.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Without a tap listener, touches are not counted at all.
					if (null == tapListener) {
						return false;
					}

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						++clickCount;
						// Example: a down at 0 ms makes the count 1 and schedules a 1000 ms
						// timeout; a down at 300 ms makes it 2 and schedules a double-click
						// message 100 ms later carrying 2. The handler finds the count still 2,
						// fires the listener and resets to 0, so the timeout later sees 0 and does
						// nothing.
						if (clickCount == 1) {
							Message msg = tapHandler.obtainMessage(TapHandler.HANDLE_MSG_CLICK_TIMEOUT);
							msg.what = TapHandler.HANDLE_MSG_CLICK_TIMEOUT;
							msg.arg1 = clickCount;
							tapHandler.sendMessageDelayed(msg, 1000);
						} else if (clickCount > 1) {
							Message msg = tapHandler.obtainMessage(TapHandler.HANDLE_MSG_DOUBLE_CLICK);
							msg.what = TapHandler.HANDLE_MSG_DOUBLE_CLICK;
							msg.obj = v;
							msg.arg1 = clickCount;
							tapHandler.sendMessageDelayed(msg, 100);
						}
						break;
					default:
						break;
					}

					return false;
				}
			});
		}

		titleText = (TextView) this.findViewById(R.id.common_title_bar_text);

		backButton = (ImageButton) this.findViewById(R.id.common_title_bar_btn_back);
		if (backButton != null) {
			// The back icon becomes the close selector when an activity reference is present;
			// setBackIcon can override it afterwards.
			if (activity != null) {
				backButton.setImageResource(R.drawable.comm_titlebar_close_selector);
			}

			backButton.setOnClickListener(this);
		}

		addFriendButton = (KGTransImageButton) this.findViewById(R.id.common_title_bar_add_friend);
		if (addFriendButton != null) {
			if (activity != null) {
				addFriendButton.setImageResource(R.drawable.ic_common_title_bar_add_friend);
			}
			addFriendButton.setVisibility(addFriendVisible ? View.VISIBLE : View.GONE);
			addFriendButton.setOnClickListener(this);
		}

		menuButton = (KGTransImageButton) this.findViewById(R.id.common_title_bar_btn_menu);
		if (menuButton != null) {
			// The menu object and popup are created once per bind and reused; each menu button
			// click refills them.
			menu = AppInfoUtils.createMenu(this.getContext());
			actionWindow = new WrapTitleQuickActionWindow(this.getContext(), new TitleQuickActionWindow.TitleMenuItemClickListener() {

				@Override
				public void onMenuItemClick(MenuItem item) {
					if (menuListener != null) {
						menuListener.onMenuItemClick(item);
					}
					// The popup closes after any item click, with or without a menu listener.
					actionWindow.dismiss();
				}
			});
			menuButton.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
			menuButton.setOnClickListener(this);
		}

		searchButton = (ImageButton) this.findViewById(R.id.common_title_bar_btn_search);
		if (searchButton != null) {
			searchButton.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
			searchButton.setOnClickListener(this);
		}

		mvButton = (KGTransImageButton) this.findViewById(R.id.common_title_bar_btn_mv);
		if (mvButton != null) {
			mvButton.setVisibility(mvVisible ? View.VISIBLE : View.GONE);
			mvButton.setOnClickListener(this);
		}

		mvNotifyImage = (ImageView) this.findViewById(R.id.common_title_bar_btn_mv_notify);
		// The notification image has no flag of its own and follows mvVisible.
		if (mvNotifyImage != null) {
			mvNotifyImage.setVisibility(mvVisible ? View.VISIBLE : View.GONE);
		}

		editButton = (KGTransImageButton) this.findViewById(R.id.common_title_bar_btn_edit);
		if (editButton != null) {
			editButton.setVisibility(editVisible ? View.VISIBLE : View.GONE);
			editButton.setOnClickListener(this);
		}

		okText = (TextView) this.findViewById(R.id.common_title_bar_btn_ok);
		if (okText != null) {
			okText.setVisibility(okVisible ? View.VISIBLE : View.GONE);
			okText.setOnClickListener(this);
		}

		customButton = (KGTransImageButton) this.findViewById(R.id.common_title_bar_btn_custom);
		if (customButton != null) {
			customButton.setVisibility(customVisible ? View.VISIBLE : View.GONE);
			customButton.setOnClickListener(this);
		}

		addText = (KGTransTextView) this.findViewById(R.id.common_title_bar_add);
		if (addText != null) {
			addText.setVisibility(addVisible ? View.VISIBLE : View.GONE);
			addText.setOnClickListener(this);
		}

		shareButton = (KGTransImageButton) this.findViewById(R.id.common_title_bar_btn_share);
		if (shareButton != null) {
			shareButton.setVisibility(shareVisible ? View.VISIBLE : View.GONE);
			shareButton.setOnClickListener(this);
		}

		txtCustomText = (KGTransTextView) this.findViewById(R.id.common_title_bar_txt_btn_custom);
		if (txtCustomText != null) {
			txtCustomText.setVisibility(txtCustomVisible ? View.VISIBLE : View.GONE);
			txtCustomText.setOnClickListener(this);
		}

		feedbackNotImage = (ImageView) this.findViewById(R.id.common_title_bar_txt_btn_feedback_not);
		if (feedbackNotImage != null) {
			feedbackNotImage.setVisibility(feedbackNotVisible ? View.VISIBLE : View.GONE);
		}

		feedbackText = (TextView) this.findViewById(R.id.common_title_bar_txt_btn_feedback);
		if (feedbackText != null) {
			feedbackText.setVisibility(feedbackVisible ? View.VISIBLE : View.GONE);
			feedbackText.setOnClickListener(this);
		}

		shadowView = this.findViewById(R.id.common_titile_shadow);
		if (shadowView != null) {
			shadowView.setVisibility(shadowVisible ? View.VISIBLE : View.GONE);
		}
		sendText = (TextView) this.findViewById(R.id.common_title_send_textview);
		if (sendText != null) {
			sendText.setVisibility(sendVisible ? View.VISIBLE : View.GONE);
			sendText.setOnClickListener(this);
		}
		// The shadow ends up hidden whatever shadowVisible held, so a caller wanting it must call
		// setShadowVisible(true) after bindViews.
		setShadowVisible(false);
	}

	public void setTitle(CharSequence title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	/**
	 * Takes a string resource id rather than text.
	 */
	public void setTitleRes(int title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	/**
	 * Returns an empty string before bindViews or when the layout has no title text view.
	 */
	public String getTitle() {
		return titleText != null ? titleText.getText().toString() : "";
	}

	public void setMenuVisible(boolean visible) {
		this.menuVisible = visible;

		if (menuButton != null) {
			menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setSearchVisible(boolean visible) {
		this.searchVisible = visible;

		if (searchButton != null) {
			searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setShadowVisible(boolean visible) {
		this.shadowVisible = visible;

		if (shadowView != null) {
			shadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setCustomVisible(boolean visible) {
		this.customVisible = visible;

		if (customButton != null) {
			customButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Stores nothing, so a call made before bindViews has no lasting effect, unlike the visibility
	 * setters.
	 */
	public void setBackIcon(int drawableId) {
		if (backButton != null) {
			backButton.setImageResource(drawableId);
		}
	}

	public void setFeedbackVisible(boolean visible) {
		this.feedbackVisible = visible;

		if (feedbackText != null) {
			feedbackText.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Has no effect while no sub-delegate is set.
	 */
	public void setLoading(boolean loading) {
		if (subDelegate != null) {
			subDelegate.setLoading(loading);
		}
	}

	/**
	 * Re-reads the skin's title color, for use after the skin changes.
	 */
	public void refreshBackground() {
		if (!skinLocked && titleBar != null) {
			titleBar.setBackgroundColor(SkinManager.getInstance().getColor(SkinColorType.TITLE));
		}
	}

	/**
	 * Message codes for tapHandler; what tells a double-click check from a single-tap timeout.
	 */
	private interface TapHandler {
		int HANDLE_MSG_DOUBLE_CLICK = 0;
		int HANDLE_MSG_CLICK_TIMEOUT = 2;
	}

	// Counts taps on the title bar; a second tap in time triggers the tap listener.
	private int clickCount = 0;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread creating this
	 * delegate, so construction must happen on a thread with a Looper, normally the main thread.
	 */
	private Handler tapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 holds the count when the message was sent; comparing it to the current count
			// detects messages made stale by later taps.
			int defClickCount = clickCount;
			int msgClickCount = msg.arg1;

			switch (msg.what) {
			case TapHandler.HANDLE_MSG_DOUBLE_CLICK: {
				if (msgClickCount != defClickCount) {
					return;
				}

				if (defClickCount >= 2) {
					if (null != tapListener) {
						tapListener.onClick((View) msg.obj);
					}
					resetClickCount();
				}
				break;
			}
			case TapHandler.HANDLE_MSG_CLICK_TIMEOUT: {
				// Resets only while exactly one tap is pending; at 2 or more the double-click
				// message handles the reset.
				if (defClickCount == 1) {
					resetClickCount();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	protected void resetClickCount() {
		clickCount = 0;
	}

	@Override
	public void onClick(View v) {
		// For most buttons a registered listener takes priority and the click is otherwise
		// ignored; back, search and follow have fallbacks.
		int id = v.getId();
		if (id == R.id.common_title_bar_btn_back) {
			// 记录页面退出和退出方式
			FragmentExitTask.traceFragmentExit(FragmentExitTask.TITLE);
			// The exit trace is recorded before dispatch, so it runs even when a custom back
			// listener handles the click. Fallback order: listener, then fragment finish, then
			// hiding the activity's soft keyboard and finishing it.
			if (backListener != null) {
				backListener.onClick(v);
			} else if (fragment != null) {
				fragment.finish(true);
			} else if (activity != null) {
				activity.hideSoftInput();
				activity.finish();
			}
		} else if (id == R.id.common_title_bar_btn_menu) {
			// The listener's onClick runs before the menu is rebuilt, so it can change state that
			// onMenuPrepared reads.
			if (menuListener != null) {
				menuListener.onClick(v);
			}
			if (menu != null) {
				// The menu is cleared and refilled on every click; if the listener adds no items,
				// the popup is not shown.
				menu.clear();
				if (menuListener != null) {
					menuListener.onMenuPrepared(menu);
				}
				if (menu.size() > 0) {
					int size = menu.size();
					actionWindow.clearAllActionItems();

					for (int i = 0; i < size; i++) {
						actionWindow.addActionItem(new ActionItem(menu.getItem(i)));
					}

					actionWindow.showAlignRight(v);
				}
			}
		} else if (id == R.id.common_title_bar_btn_search) {
			if (searchListener != null) {
				searchListener.onClick(v);
			} else if (fragment != null) {
				NavigationUtils.startSearchFragment(fragment);
			}
		} else if (id == R.id.common_title_bar_btn_mv) {
			if (mvListener != null) {
				mvListener.onClick(v);
			}
		} else if (id == R.id.common_title_bar_btn_edit) {
			if (editListener != null) {
				editListener.onClick(v);
			}
		} else if (id == R.id.common_title_bar_btn_ok) {
			if (okListener != null) {
				okListener.onClick(v);
			}
		} else if (id == R.id.common_title_bar_follow_layout) {
			if (followListener != null) {
				followListener.onClick(v);
			} else if (subDelegate != null) {
				subDelegate.onFollowClick();
			}
		} else if (id == R.id.common_title_bar_btn_share) {
			if (shareListener != null) {
				shareListener.onClick(v);
			}
		} else if (id == R.id.common_title_bar_btn_custom) {
			if (customListener != null) {
				customListener.onClick(v);
			}
		} else if (id == R.id.common_title_bar_txt_btn_custom) {
			if (txtCustomListener != null) {
				txtCustomListener.onClick(v);
			}
		} else if (id == R.id.common_title_bar_txt_btn_feedback) {
			if (feedbackListener != null) {
				feedbackListener.onClick(v);
			}
		} else if (id == R.id.common_title_bar_add) {
			if (addListener != null) {
				addListener.onClick(v);
			}
		} else if (id == R.id.common_title_bar_add_friend) {

			if (addFriendClickListener != null) {
				addFriendClickListener.onClick(v);
			}
		} else if (id == R.id.common_title_send_textview) {
			if (sendListener != null) {
				sendListener.onClick(v);
			}
		}
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE and does nothing before
	 * bindViews.
	 */
	public void setVisibility(int visibility) {
		if (titleBar != null) {
			titleBar.setVisibility(visibility);
		}
	}

	public void setBackVisibility(int visibility) {
		if (backButton != null) {
			backButton.setVisibility(visibility);
		}
	}

	public void startSubDelegate() {
		if (subDelegate != null) {
			subDelegate.start();
		}
	}

	/**
	 * Drops the listeners listed here so the bar stops calling into its host, and passes release
	 * on to the sub-delegate.
	 */
	public void release() {
		shareListener = null;
		tapListener = null;
		menuListener = null;
		addFriendClickListener = null;
		customListener = null;
		searchListener = null;
		mvListener = null;
		okListener = null;
		addListener = null;
		followListener = null;
		if (subDelegate != null) {
			subDelegate.release();
		}
	}

	/**
	 * Call order on a menu press: onClick, then onMenuPrepared with an empty menu to fill, then
	 * onMenuItemClick when the user picks an item, after which the popup closes.
	 */
	public interface MenuListener {
		public void onClick(View v);

		public void onMenuPrepared(Menu menu);

		public void onMenuItemClick(MenuItem item);
	}

	/**
	 * Receives the title bar view after two or more downs arrive in quick succession.
	 */
	public interface TapClickListener {
		public void onClick(View v);
	}

	/**
	 * When set, replaces the default behavior of finishing the fragment or activity.
	 */
	public interface BackClickListener {
		public void onClick(View v);
	}

	public interface AddClickListener {
		public void onClick(View v);
	}

	public interface MvClickListener {
		public void onClick(View v);
	}

	public interface SearchClickListener {
		public void onClick(View v);
	}

	public interface FeedbackClickListener {
		public void onClick(View v);
	}

	public interface EditClickListener {
		public void onClick(View v);
	}

	public interface OkClickListener {
		public void onClick(View v);
	}

	public interface CustomClickListener {
		public void onClick(View v);
	}

	public interface TxtCustomClickListener {
		public void onClick(View v);
	}

	public interface ShareClickListener {
		public void onClick(View v);
	}

	public interface FollowClickListener {
		public void onClick(View v);
	}

	public interface SendClickListener {
		public void onClick(View v);
	}
}
