/*
 * Base for the dialog8 dialogs: the constructor inflates a root layout holding a background image
 * layer and a content layer, puts the subclass layout from getLayoutResId into the content layer,
 * lets setupWindow adjust the window and then installs the root as the dialog's content. show and
 * dismiss bracket a dialog's visible life, registering it with DialogManager, starting and
 * stopping the optional blur, and adding and removing a pre-draw listener. Before each draw that
 * listener measures the content layer and, when its place, size or the skin path changed, has the
 * subclass crop the screen-sized skin bitmap to that area and uses the result as the dialog
 * background.
 */
package com.zaltatro.common.dialog8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.config.SkinSettings;
import com.zaltatro.common.skinpro.watch.SkinColorCache;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.blur.delegate.DialogBlurDelegate;

import java.lang.ref.WeakReference;

public abstract class BaseDialog extends Dialog {

	public static final int layoutRes = AppResources.LayoutRes.base_dialog_layout;

	// 保存当前Dialog的实例对象
	private WeakReference<Dialog> selfRef = null;

	/**
	 * Root of the inflated base layout; it is the view handed to the window and the one whose tree
	 * observer carries the pre-draw listener.
	 */
	private ViewGroup rootLayer;
	/**
	 * Image layer that receives the cropped skin background and is resized to the content size
	 * when syncBackground is on.
	 */
	private ImageView backgroundLayer;
	private ViewGroup contentLayer;
	/**
	 * Subclass layout from getLayoutResId, added to the content layer at full width and wrapped
	 * height.
	 */
	private ViewGroup customContent;

	protected Context context;

	// ----------- 与背景相关的变量申明

	private int lastX, lastY;
	/**
	 * Screen position and measured size of the content layer from the last pre-draw pass; all
	 * start at 0, and since a pass only goes on with a nonzero width and height, the first full
	 * pass never matches them.
	 */
	private int lastWidth, lastHeight;
	/**
	 * Skin path seen in the last pass; a different path forces a new crop even when the geometry
	 * is unchanged.
	 */
	private String skinName = "initName";
	/**
	 * True draws each new crop into the background layer and resizes it; false sets the crop as
	 * the content layer's own background, done once per skin path.
	 */
	private boolean syncBackground = true;
	/**
	 * Set once a background was applied, or once the fixed background was sized; it is never
	 * reset.
	 */
	private boolean bgApplied = false;

	/**
	 * When true, the pass only sizes the background layer to the first measured content size and
	 * never loads a skin crop.
	 */
	protected boolean fixedBackground = false;
	protected SkinColorType skinType = SkinColorType.DIALOG;

	protected BaseDialog(Context context , int themeResId) {
		super(context, themeResId);
		this.context = context;
		// 填充Dialog内的布局界面管理器
		inflateLayers();
		// 配置Window的相关变量
		setupWindow(context);
		// setupWindow and getLayoutResId are reached from this constructor, so subclass overrides
		// run before the subclass's own field initializers; Dialog's setContentView is called
		// directly, so subclasses that override setContentView with empty bodies do not block the
		// root layout.
		super.setContentView(getRootLayer(), getContentLayoutParams());
		// 保存当前的界面
		selfRef = new WeakReference<Dialog>(this);

	}

	private void inflateLayers() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		ViewGroup _root = (ViewGroup)layoutInflater.inflate(BaseDialog.layoutRes, null);
		ImageView _backgroungLayer = (ImageView)_root.findViewById(AppResources.IdRes.backgroungLayer);
		ViewGroup _contentLayer = (ViewGroup)_root.findViewById(AppResources.IdRes.contentLayer);
		this.rootLayer = _root;
		this.backgroundLayer = _backgroungLayer;
		this.contentLayer = _contentLayer;
		// 填充用户的数据层.
		this.customContent = (ViewGroup)layoutInflater.inflate(getLayoutResId(), null);
		if (customContent != null) {
			this.contentLayer.addView(customContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

	}


	/**
	 * Read once in the constructor; the root spans the width, wraps its height and is centred.
	 */
	protected FrameLayout.LayoutParams getContentLayoutParams() {
		FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		return params;
	}

	protected ViewGroup getRootLayer() {
		return rootLayer;
	}

	protected ViewGroup getCustomContent() {
		return customContent;
	}

	protected void setupWindow(Context context) {
		// For any context that is not an Activity, such as an application or service context, the
		// window is switched to the system alert type.
		if (isNonActivityContext(context)) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}

	/**
	 * The global flag, the registration, the blur and the pre-draw listener are always released,
	 * before the window is dismissed.
	 */
	@Override
	public void dismiss() {
		// 全局范围内的Dialog消失
		UserSettings.setShowing(false);
		// The set matches references by identity, so this must be the same selfRef object that
		// show registered.
		DialogManager.getInstance().unregister(selfRef);
		// 取消模糊背景图片
		stopBlur();
		// 取消监控
		DebugLog.logError("dialog8", "removeOnPreDrawListener");
		this.rootLayer.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		// An IllegalArgumentException from the underlying dismiss is logged and swallowed, so the
		// cleanup above stands and the caller sees no exception.
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			DebugLog.logError("burone", "dialog.dismiss() cast an Exception : " + e.toString() );
		}
	}

	/**
	 * A finishing Activity makes show return before anything is registered or shown; other
	 * contexts are only logged. The pre-draw listener is added before super.show so the first draw
	 * is already watched, and the global showing flag is set last.
	 */
	@Override
	public void show() {

		if (context instanceof Activity) {
			Activity activity = (Activity)context;
			if (activity.isFinishing()) {
				return;
			}
		} else {
			DebugLog.logError("kougou BaseDialog dialog8", "对话框出不来？看看 --- context:" + context);
		}

		DialogManager.getInstance().register(selfRef);
		startBlur();
		DebugLog.logError("dialog8", "addOnPreDrawListener");
		this.rootLayer.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		super.show();
		UserSettings.setShowing(true);
	}

	/**
	 * Watch the changing of position with content view.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		// Returning true lets the frame draw; the zero-size case returns false, which cancels that
		// frame, so drawing waits until the content layer has been measured.
		@Override
		public boolean onPreDraw() {
			DebugLog.logError("dialog8", "onPreDraw");
			if (contentLayer == null || backgroundLayer == null) {
				DebugLog.logError("dialog8","mContentLayer == null Or mBackgroundLayer == null");
				return true;
			}
			int[] location = new int[2];
			// Try to keep the top-left corner of the content view always have a location.
			contentLayer.getLocationOnScreen(location);
			// Negative coordinates are clamped, e.g. a location of (-20, 300) becomes x 0 and y
			// 300, so the crop origin is never negative.
			int x = Math.max(location[0], 0);
			int y = Math.max(location[1], 0);

			int width = contentLayer.getMeasuredWidth();
			int height = contentLayer.getMeasuredHeight();
			if (width == 0 || height == 0) {
				DebugLog.logError("dialog8", "width = 0 Or height = 0, return");
				return false;
			}

			String nowSkinName = SkinSettings.getSkinPath();
			// Same position, size and skin path as the last pass means the current background
			// still fits.
			if (lastX == x && lastY == y && lastWidth == width && lastHeight == height && skinName.equals(nowSkinName)) {
				DebugLog.logError("dialog8", "no ui change, return.");
				return true;
			}

			if (fixedBackground) {
				// The fixed background is sized only on the first pass; later size changes leave
				// it as it is.
				if (!bgApplied) {
					bgApplied = true;
					ViewGroup.LayoutParams layoutParams = backgroundLayer.getLayoutParams();
					layoutParams.width = width;
					layoutParams.height = height;
					backgroundLayer.setLayoutParams(layoutParams);
				}
			} else { // 更新背景 开始
				boolean skipHandleBG = false;
				// With sync off, a crop already applied for this skin path is kept even if the
				// content moved or resized.
				if (skinName.equals(nowSkinName) && bgApplied && syncBackground == false) {
					skipHandleBG = true;
				}

				if (skipHandleBG) {
					DebugLog.logError("dialog8", "跳过背景更新");
				} else {
					// The skin bitmap is scaled to the full screen, then the subclass cuts out the
					// content rectangle in screen coordinates.
					Bitmap bg = getSkinBackground(skinType);
					DebugLog.logError("dialog8", " x="+x+" y="+y+" width="+width+" height="+height );

					Bitmap dstBG = null;
					// An OutOfMemoryError while cropping is printed and leaves dstBG null, so no
					// background is applied.
					try {
						dstBG = cropBackground(bg , x , y ,width , height);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}

					// On a null crop bgApplied stays as it was, but the values below are still
					// recorded, so another crop is tried only after position, size or skin path
					// changes.
					if (dstBG != null) {
						Drawable backgroundDrawable = new BitmapDrawable(dstBG);
						if (syncBackground) {
							applyBackgroundImage(width, height, backgroundDrawable);
						} else {
							setContentBackground(backgroundDrawable);
						}
						bgApplied = true;
					}
				}
			}
			lastX = x;
			lastY = y;
			lastWidth = width;
			lastHeight = height;
			skinName = nowSkinName;
			return true;
		}
	};

	/**
	 * Takes effect on the next pass that gets past the change check.
	 */
	public void setSyncBackground(boolean sync) {
		syncBackground = sync;
	}

	/**
	 * Called in the pre-draw pass with the screen-sized skin bitmap, which may be null, and the
	 * clamped origin and measured size of the content layer; a null return leaves the background
	 * unchanged.
	 */
	abstract protected Bitmap cropBackground(Bitmap bitmap, int x, int y, int width, int height);

	/**
	 * Scales the cached current skin bitmap to the screen width and height from AppInfoUtils; a
	 * null result or a one-pixel-high bitmap is only logged and still returned.
	 */
	private Bitmap getSkinBackground(SkinColorType type) {
		Bitmap skinBg = SkinColorCache.getInstance().getCurrentBitmap();
		int[] scrSize = AppInfoUtils.getScreenSize(context);
		Bitmap bitmap = BitmapUtil.scaleBitmap(skinBg, scrSize[0] , scrSize[1]);
		if (bitmap == null || bitmap.getHeight()==1) {
			DebugLog.logDebug("torahlog BaseDialog", "getFullSkinImg --- scrSize:" + scrSize);
		}
		return bitmap;
	}

	protected void setBackgroundImage(Drawable backgroundDrawable) {
		if (backgroundLayer != null) {
			backgroundLayer.setImageDrawable(backgroundDrawable);
		}
	}

	/**
	 * Shows the crop in the background layer and sets that layer to the content layer's measured
	 * size.
	 */
	private void applyBackgroundImage(int width, int height, Drawable backgroundDrawable) {
		setBackgroundImage(backgroundDrawable);
		ViewGroup.LayoutParams layoutParams = backgroundLayer.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		backgroundLayer.setLayoutParams(layoutParams);
	}

	private void setContentBackground(Drawable backgroundDrawable) {
		if (contentLayer != null) {
			contentLayer.setBackgroundDrawable(backgroundDrawable);
		}
	}

	/**
	 * 标题是否可见
	 * @param visible
	 */
	public void setTitleVisible(boolean visible) {};

	///////////////////////// Option /////////////////////////

	private boolean isNonActivityContext(Context context) {
		return !(context instanceof Activity);
	}

	/**
	 * Null text is ignored; otherwise the text is wrapped in an OptionRow whose position the
	 * subclass assigns when it adds the row.
	 */
	public final void addOption(CharSequence text) {
		if (text != null) {
			OptionRow optionRow = new OptionRow(text);
			addOptionRow(optionRow);
		}
	}

	/**
	 * Subclasses build the row view, assign the row position and route its clicks.
	 */
	public abstract void addOptionRow(OptionRow optionRow);

	/**
	 * Called from the base constructor before any subclass field is initialized, so overrides must
	 * return a value that needs no instance state.
	 */
	protected abstract int getLayoutResId();

	// Helper methods //

	protected void dismissIfShowing() {
		// Used by the subclasses' click handlers; setAutoDismiss(false) keeps the dialog open.
		if (dismissable && isShowing()) {
			dismiss();
		}
	}

	///////////////////////// Blur ////////////////////////

	private DialogBlurDelegate blurDelegate;

	/**
	 * 子类重载该接口，以指定哪一个View对象做为模糊参照物。
	 */
	protected View getBlurTargetView() {
		return null;
	}

	/**
	 * Off by default, so no blur delegate is ever created unless a subclass returns true.
	 */
	protected boolean isBlurEnabled() {
		return false;
	}

	/**
	 * The delegate is created on the first blurred show and reused on later shows.
	 */
	private void startBlur() {
		if (isBlurEnabled()) {
			if (blurDelegate == null) {
				blurDelegate = new DialogBlurDelegate();
			}
			blurDelegate.onDialogShow(getBlurTargetView());
		}
	}

	private void stopBlur() {
		// Runs whenever a delegate exists, even if isBlurEnabled now returns false.
		if (blurDelegate != null) {
			blurDelegate.onDialogDismiss();
		}
	}

	private boolean dismissable = true;

	/**
	 * False keeps the dialog showing when a button or row is clicked.
	 */
	public void setAutoDismiss(boolean autoDismiss) {
		dismissable = autoDismiss;
	}

}
