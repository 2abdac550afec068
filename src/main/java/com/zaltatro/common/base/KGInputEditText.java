package com.zaltatro.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.AppInfoUtils;

public class KGInputEditText extends RelativeLayout {
	private Context									context;
	private ImageView							leftIcon;
	private ImageButton							clearIcon;
	private ImageButton							arrowIcon;
	private ImageView							tipIcon;
    private EditText editText;
    private TextView                            rightText;
    private TextView                            leftText;

    private LinearLayout          linearLayout;

    private boolean                             showLeftIcon;
	private boolean								showClearIcon;
	private boolean								showArrowIcon;
	private boolean								showRightText;
    private boolean								showTipIcon;
    private boolean								showLeftText;

    private TextView showPasswordText;


    /**
     * Does nothing to the clear icon when showClearIcon is false. Otherwise the icon is shown only
     * while the box is focused and has text, and it is hidden on blur. The outer listener is then
     * told of every focus change.
     */
    private View.OnFocusChangeListener focusListener			= new View.OnFocusChangeListener() {

																	@Override
																	public void onFocusChange(View v,
																			boolean hasFocus) {

																		if(showClearIcon){
																			if(hasFocus){
																				if(TextUtils.isEmpty(editText.getText())){
																					clearIcon
																					.setVisibility(View.GONE);
																				}else{
																					clearIcon
																					.setVisibility(View.VISIBLE);
																				}
																			}else{
																				clearIcon.setVisibility(View.GONE);
																			}
																		}

																		if (focusChangedListener != null) {
																			focusChangedListener
																					.onFocusChanged(
																							v,
																							hasFocus);
																		}
																	}
																};
	private TextWatcher								textWatcher	= new TextWatcher() {

																	@Override
																	public void onTextChanged(
																			CharSequence s,
																			int start,
																			int before,
																			int count) {

																		// Reads the EditText's current content rather than
																		// s. Non-empty text hides the right label and empty
																		// text shows it, so the right label acts as a
																		// trailing hint, and any earlier setShowRightText
																		// choice is overridden on the next edit.
																		if (!TextUtils
																				.isEmpty(editText
																						.getText())) {
																			if (showClearIcon) {
																				if (editText.hasFocus()) {
																					clearIcon
																							.setVisibility(View.VISIBLE);
																				} else {
																					clearIcon
																							.setVisibility(View.GONE);
																				}

																			}
                                                                            setShowRightText(false);
																		} else {
																			if (showClearIcon) {
																				clearIcon
																						.setVisibility(View.GONE);
																			}
																			setShowRightText(true);

																		}

																	}

																	@Override
																	public void beforeTextChanged(
																			CharSequence s,
																			int start,
																			int count,
																			int after) {

																	}

																	@Override
																	public void afterTextChanged(
																			Editable s) {

																		// Runs after each edit and passes the whole content
																		// as a String. The initial android:text is not
																		// reported, because the watcher is attached only
																		// after that text is set.
																		if (textChangedListener != null) {
																			textChangedListener
																					.onTextChanged(s
																							.toString());
																		}
																	}
																};

	private OnTextChangedListener					textChangedListener;
	private OnFocusChangedListener					focusChangedListener;

	
	/**
	 * Holds the last argument given to setErrorBackground.
	 */
	boolean inErrorState = false;
	View rootView;
	ForegroundColorSpan errorSpan;
	/**
	 * These come from the attributes, falling back to the skin's primary and disabled-text colors.
	 * setEnabled later sets the text color from the skin and not from this field.
	 */
	int textColor;
    int hintColor;
	int errorTextColor;
	@SuppressLint("InflateParams")
	public KGInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray typedArray = this.context.obtainStyledAttributes(attrs,
				AppResources.Styleable.InputEditText);
		// A custom layout given through input_layout must contain views with every ID looked up
		// below, of the cast types, because they are used without null checks.
		int layoutId = typedArray.getResourceId(
				AppResources.Styleable.InputEditText_input_layout,
				AppResources.LayoutRes.kg_input_edittext);

		// The layout is inflated without a parent and then added, so the root's XML layout
		// parameters are dropped and it gets RelativeLayout's default wrap-content parameters.
		rootView = LayoutInflater.from(context).inflate(layoutId, null);
		addView(rootView);
		editText = (EditText) rootView
				.findViewById(AppResources.IdRes.input_edt);
        rightText = (TextView)rootView.findViewById(AppResources.IdRes.input_right_text);
        leftText = (TextView)rootView.findViewById(AppResources.IdRes.input_left_text);
		leftIcon = (ImageView) rootView
				.findViewById(AppResources.IdRes.input_left_ic);
		clearIcon = (ImageButton) rootView
				.findViewById(AppResources.IdRes.input_clean_img);
		arrowIcon = (ImageButton) rootView
				.findViewById(AppResources.IdRes.input_arrow_img);
		tipIcon = (ImageView) rootView
				.findViewById(AppResources.IdRes.input_tip_img);
        linearLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.kg_input_edt_linear);
		View errorView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.kg_input_edittext_error, null);
		errorTextView = (TextView) errorView.findViewById(AppResources.IdRes.kg_input_error_text);
		errorPopup = new PopupWindow(errorView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		editText.setSelectAllOnFocus(false);
		showLeftIcon = typedArray.getBoolean(
				AppResources.Styleable.InputEditText_isShowLeftIcon, false);
		showArrowIcon = typedArray.getBoolean(
				AppResources.Styleable.InputEditText_isShowArrowIcon, false);
		showClearIcon = typedArray.getBoolean(
				AppResources.Styleable.InputEditText_isShowClearIcon, false);
		showRightText = typedArray
				.getBoolean(AppResources.Styleable.InputEditText_isShowRightText, false);
		showTipIcon = typedArray.getBoolean(
				AppResources.Styleable.InputEditText_isShowTipIcon, false);
        showLeftText = typedArray.getBoolean(
                AppResources.Styleable.InputEditText_isShowLeftText,false);
		// Visibility is applied from the attributes before the text is loaded, and the lines below
		// may still hide the clear icon.
		setShowLeftIcon(showLeftIcon);
		setShowClearIcon(showClearIcon);
		setShowArrowIcon(showArrowIcon);
		setShowRightText(showRightText);
		setShowLeftText(showLeftText);
		setShowTipIcon(showTipIcon);
		String hint = typedArray
				.getString(AppResources.Styleable.InputEditText_android_hint);
		// Without a left label, the edit box gets a 13dp left margin instead. The cast assumes
		// that the EditText's parent in the inflated layout is a LinearLayout.
		if(!showLeftText){
		    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)editText.getLayoutParams();
            linearParams.leftMargin = AppInfoUtils.dpToPx(getContext(), 13.0F);
		    editText.setLayoutParams(linearParams);
        }
		if (!TextUtils.isEmpty(hint)) {
			editText.setHint(hint);
		}
		String text = typedArray
				.getString(AppResources.Styleable.InputEditText_android_text);

		// With no initial text, the clear icon starts hidden even when showClearIcon is true. A
		// non-focusable box hides it as well.
		if (!TextUtils.isEmpty(text)) {
			editText.setText(text);
		} else {
			clearIcon.setVisibility(View.GONE);
		}
		if (!editText.isFocusable()) {
			clearIcon.setVisibility(View.GONE);
		}
		String rightText = typedArray.getString(AppResources.Styleable.InputEditText_right_text);
        this.rightText.setText(rightText);
        
        String leftText = typedArray.getString(AppResources.Styleable.InputEditText_left_text);
        this.leftText.setText(leftText);
		textColor = typedArray
				.getColor(
						AppResources.Styleable.InputEditText_android_textColor,
						SkinManager
								.getInstance().getColor(
										SkinColorType.PRIMARY_TEXT));
		editText.setTextColor(textColor);

        hintColor = typedArray
				.getColor(
						AppResources.Styleable.InputEditText_android_textColorHint,
						SkinManager
								.getInstance().getColor(
										SkinColorType.PRIMARY_DISABLE_TEXT));
		editText.setHintTextColor(hintColor);
		// The size is read in pixels and applied as COMPLEX_UNIT_PX, so it is not
		// scaled a second time.
		int textSize = typedArray
				.getDimensionPixelOffset(
						AppResources.Styleable.InputEditText_android_textSize,
						context.getResources().getDimensionPixelSize(
								AppResources.DimenRes.kg_primary_text_size));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// The default is a color resource ID. setBackgroundResource accepts it, which gives a
		// transparent background.
		int backgroundId = typedArray
				.getResourceId(
						AppResources.Styleable.InputEditText_android_background,
						AppResources.ColorIds.transparent);
		setBackgroundResource(backgroundId);

		// Falls back to the white color resource when no left_icon is given.
		int leftIconId = typedArray.getResourceId(
				AppResources.Styleable.InputEditText_left_icon,
				AppResources.ColorIds.white);
		leftIcon.setImageResource(leftIconId);
		boolean isPassword = typedArray.getBoolean(
				AppResources.Styleable.InputEditText_android_password, false);
		// Only true is applied here. setPassword also sets Typeface.DEFAULT, which the SANS_SERIF
		// face set further down then replaces.
		if (isPassword) {
			setPassword(isPassword);
		}

		// Emptying the text goes through the TextWatcher, which hides the clear icon and shows the
		// right label again. setClearIconOnClickedListenter replaces this listener.
		clearIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		// Attached after the initial setText, so loading android:text neither hides the right
		// label nor reaches textChangedListener.
		editText.addTextChangedListener(textWatcher);
		// Defaults to 64 weighted units when maxLength is absent.
		final int maxLenght = typedArray.getInt(
				AppResources.Styleable.InputEditText_android_maxLength, 64);
		// The subclass overrides filter, so the cap is enforced only by the weighted count below.
		// destLeng is the weight of the text left once the replaced range is removed. Example with
		// a cap of 5: dest "abc" weighs 3 and inserting "中d" weighs 3, giving 6 > 5, so
		// truncateSource returns "中" and the total becomes exactly 5. Returning source unchanged
		// accepts the whole insertion.
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLenght) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				int destLeng = (int) getTextLength(dest.toString())
						- (int) getTextLength(dest.subSequence(dstart, dend).toString());
				int sourceLeng = (int) getTextLength(source.toString());
				if (destLeng + sourceLeng > maxLenght) {
					source = truncateSource(source, maxLenght, destLeng);
				}
				return source;
			}
		} };
		editText.setFilters(filters);
		editText.setOnFocusChangeListener(focusListener);
		editText.setTypeface(Typeface.SANS_SERIF);
		
		// The label's own text holds the toggle state: the click handler compares it with the two
		// strings, so each string must stay identical everywhere it appears.
		showPasswordText = (TextView) rootView.findViewById(AppResources.IdRes.input_show_psd);
		showPasswordText.setVisibility(View.GONE);
		showPasswordText.setText("隐藏密码");
		showPasswordText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click switches the input type and swaps the label to the other string. A
				// label holding neither string does nothing.
				if (showPasswordText.getText().equals("隐藏密码")) {
					setPassword(true);
					showPasswordText.setText("显示密码");
					try {
						// Moves the cursor back to the end of the text after the input-type
						// change. Any exception from setSelection is swallowed.
						editText.setSelection(getText().length());
					} catch (Exception e) {
					}
				} else if(showPasswordText.getText().equals("显示密码")){
					setPassword(false);
					showPasswordText.setText("隐藏密码");
					try {
						editText.setSelection(getText().length());
					} catch (Exception e) {
					}
				}
			}
		});
		
		// Starts with a transparent container, that is, no error outline.
		setErrorBackground(false);
		// Must run before setError, which uses the errorBackground built here.
		initResources();
		// Recycled only after every attribute above has been read.
		typedArray.recycle();
	}

	/**
	 * 获得正确的截取长度
	 * 
	 * @param sourse
	 *            被截取的字符串
	 * @param maxLenght
	 *            总的长度
	 * @param destLen
	 *            已有字符长度
	 * @return 截取后的字符串
	 */
	private CharSequence truncateSource(CharSequence sourse, int maxLenght,
			int destLen) {

		CharSequence tempSource;
		for (int i = 0; i < sourse.length(); i++) {
			// Tries prefixes of growing length and returns the longest one that keeps the total
			// within the cap. If the whole source fits, it is returned. Example: cap 10, destLen 8,
			// source "中ab" gives "中", because 8 + 2 stays within 10 and 8 + 3 does not.
			tempSource = sourse.toString().substring(0, i + 1);

			int tempDestLeng = (int) getTextLength(tempSource.toString());
			// When even the first character overflows, i is 0 and an empty string is returned, so
			// the insertion is rejected.
			if (destLen + tempDestLeng > maxLenght) {
				return sourse.toString().substring(0, i);
			}
		}
		tempSource = sourse;
		return tempSource;
	}

	/**
	 * 一个汉字占两个长度，其他占据一个长度
	 * 
	 * @param value
	 *            被计算的字符串
	 * @return 字符串长度
	 */
	public static double getTextLength(String value) {
		double valueLength = 0;
		// Each char is tested on its own against this class, so a character outside the BMP is two
		// chars and weighs 2. Example: "ab中" gives 1 + 1 + 2 = 4.
		String chinese = "[\u4e00-\u9fa5]";
		// 获取文本长度
		for (int i = 0; i < value.length(); i++) {
			String temp = value.substring(i, i + 1);
			if (temp.matches(chinese)) {
				// 中文字符长度为2
				valueLength += 2;
			} else {
				// 其他字符长度为1
				valueLength += 1;
			}
		}
		return Math.ceil(valueLength);
	}

	public Context getMyContext() {
		return context;
	}

	public Context getmContext() {

		return context;
	}

	/**
	 * Replaces only the stored context; the views already inflated keep the one they were built
	 * with.
	 */
	public void setmContext(Context mContext) {
		this.context = mContext;
	}

	public ImageView getLeftIcon() {
		return leftIcon;
	}

	/**
	 * Replaces only the field: the new view is not added to the layout, and later visibility and
	 * image calls go to it instead of the inflated icon.
	 */
	public void setLeftIcon(ImageView leftIcon) {
		this.leftIcon = leftIcon;
	}

	public ImageView getClearIcon() {
		return clearIcon;
	}

	/**
	 * Only the field changes. The listeners' visibility updates then target the new view, while
	 * the inflated button keeps its clearing click listener.
	 */
	public void setClearIcon(ImageButton clearIcon) {
		this.clearIcon = clearIcon;
	}

	public ImageView getArrowIcon() {
		return arrowIcon;
	}

	/**
	 * Replaces only the field, so later visibility, enabled and click-listener calls go to the new
	 * view.
	 */
	public void setArrowIcon(ImageButton arrowIcon) {
		this.arrowIcon = arrowIcon;
	}

	public ImageView getTipIcon() {
		return tipIcon;
	}

	public void setTipIcon(ImageView tipIcon) {
		this.tipIcon = tipIcon;
	}

	public EditText getEditText() {
		return editText;
	}

	/**
	 * The watcher, filter and focus listener stay on the inflated EditText, while getText, setText
	 * and the other setters act on the new one.
	 */
	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	/**
	 * Returns the same view as getRightTextView.
	 */
	public TextView getTextView() {
		return rightText;
	}

    public TextView getRightTextView(){
        return rightText;
    }

	/**
	 * Swaps only the field used as the right label; from then on the TextWatcher toggles the new
	 * view's visibility.
	 */
	public void setTextView(TextView textView) {
		this.rightText = textView;
	}

	public void setShowLeftIcon(boolean isShowLeftIcon) {
		this.showLeftIcon = isShowLeftIcon;
		leftIcon.setVisibility(isShowLeftIcon ? View.VISIBLE : View.GONE);
	}

	/**
	 * Also called by the TextWatcher on every edit, so a value set by hand lasts only until the
	 * content next changes.
	 */
	public void setShowRightText(boolean isShowRightText) {
		this.showRightText = isShowRightText;
		rightText.setVisibility(isShowRightText ? View.VISIBLE : View.GONE);
    }

    public void setShowLeftText(boolean isShowLeftText){
	    this.showLeftText = isShowLeftText;
        leftText.setVisibility(isShowLeftText? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the label but leaves showLeftText and the edit box's left margin unchanged.
     */
    public void setLeftText(String leftText){
	    this.leftText.setVisibility(View.VISIBLE);
	    this.leftText.setText(leftText);
    }

	

    /**
     * Shows or hides the icon at once, whatever the text or focus. While the flag is true, the
     * focus listener and TextWatcher adjust it on the next focus change or edit.
     */
    public void setShowClearIcon(boolean isShowClearIcon) {
		this.showClearIcon = isShowClearIcon;
		clearIcon.setVisibility(isShowClearIcon ? View.VISIBLE : View.GONE);
	}

	public void setShowArrowIcon(boolean isShowArrowIcon) {
		this.showArrowIcon = isShowArrowIcon;
		arrowIcon.setVisibility(isShowArrowIcon ? View.VISIBLE : View.GONE);
	}

	
	public void setShowTipIcon(boolean isShowTipIcon) {
		this.showTipIcon = isShowTipIcon;
		tipIcon.setVisibility(isShowTipIcon ? View.VISIBLE : View.GONE);
	}
	PopupWindow errorPopup;
	Drawable errorBackground;
	
	/**
	 * 初始化数据
	 */
	private void initResources(){
		errorBackground = getResources().getDrawable(AppResources.DrawableIds.kg_ic_error_tips_bg);
		errorTextColor = getResources().getColor(AppResources.ColorIds.dialog8_body_message);
		errorSpan = new ForegroundColorSpan(errorTextColor);
	}
	
	
	TextView errorTextView;
	@SuppressWarnings("deprecation")
	public void setError(String errorTips){
		errorBackground.setBounds(0, 0, errorBackground.getIntrinsicWidth(), errorBackground.getIntrinsicHeight());
		SpannableStringBuilder ssb = new SpannableStringBuilder(errorTips);
        ssb.setSpan(errorSpan, 0, errorTips.length(), 0);
        getEditText().setError("");  
        getEditText().setError(errorTips, errorBackground);  
	}
	
	
	boolean isPassword;
	/**
	 * Setting false goes back to plain TYPE_CLASS_TEXT, so any other input-type flags on the
	 * EditText are lost. The typeface is reset after setInputType, which can change it for
	 * password input.
	 */
	public void setPassword(boolean isPassword){
		this.isPassword = isPassword;
		editText.setInputType(isPassword? (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT) : InputType.TYPE_CLASS_TEXT);
		editText.setTypeface(Typeface.DEFAULT);
	}

	public void setLeftIcon(int id) {
		leftIcon.setImageResource(id);
	}

	public void setLeftIcon(Bitmap bitmap) {
		leftIcon.setImageBitmap(bitmap);
	}

	public void setBackGround(int id) {
		setBackgroundResource(id);
	}

	@SuppressWarnings("deprecation")
	public void setBackGround(Bitmap bitmap) {
		setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
	}

	/**
	 * The change runs through the TextWatcher and textChangedListener; the cursor is then placed
	 * at the end.
	 */
	public void setText(String text) {
		editText.setText(text);

		editText.setSelection(getText().length());
	}

	public String getText() {
		return editText.getText().toString();
	}

	/**
	 * Replaces the built-in listener that empties the field, so a caller who still wants clearing
	 * must do it in this listener.
	 */
	public void setClearIconOnClickedListenter(OnClickListener onClickListener) {
		clearIcon.setOnClickListener(onClickListener);
	}

	public void setArrowIconOnClickedListenter(OnClickListener onClickListener) {
		arrowIcon.setOnClickListener(onClickListener);
	}
    public void setSelection(int selectionIndex) {
        editText.setSelection(selectionIndex);

    }
	/**
	 * The colors come from the current skin, so a textColor attribute is replaced on the first
	 * call. Only the edit box and the clear and arrow icons change their enabled state; the left
	 * label only changes color.
	 */
	@Override
	@SuppressLint("NewApi")
	public void setEnabled(boolean flag) {
		
		if(!flag){
			//disable状态下的效果
			int color = SkinManager.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT);
			editText.setTextColor(color);
            leftText.setTextColor(color);
		}else{
			//enable状态下的效果
			int color = SkinManager.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
			editText.setTextColor(color);
            leftText.setTextColor(color);
		}
		editText.setEnabled(flag);
		clearIcon.setEnabled(flag);
		arrowIcon.setEnabled(flag);
	}

	public OnFocusChangedListener getOnFocusChangedListener() {
		return focusChangedListener;
	}

	public void setOnFocusChangedListener(
			OnFocusChangedListener onFocusChangedListener) {
		this.focusChangedListener = onFocusChangedListener;
	}
	/**
	 * Switches the input_container background between a red, 3-pixel, rounded outline and
	 * transparent. This does not touch the EditText's error popup.
	 */
	public void setErrorBackground(boolean inErr){
		inErrorState = inErr;
		if(inErr){
			rootView.findViewById(AppResources.IdRes.input_container).setBackgroundDrawable(createErrorBackground(context));
		}else{
			rootView.findViewById(AppResources.IdRes.input_container).setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
    /**
     * A new drawable is built on each call, with corner radius 5 and stroke width 3 in pixels.
     */
    private Drawable createErrorBackground(Context context)
    {
      GradientDrawable drawable = new GradientDrawable();
      drawable.setCornerRadius(5.0F);
      drawable.setColor(Color.TRANSPARENT);
      drawable.setStroke(3, Color.RED);
      return drawable;
    }
	/**
	 * Called by the inner focus listener after the clear icon has been updated.
	 */
	public interface OnFocusChangedListener {
		public void onFocusChanged(View v, boolean hasFocus);
	}

	/**
	 * Receives the whole content after each edit, not the changed range.
	 */
	public interface OnTextChangedListener {

		public void onTextChanged(String s);
	}

	public OnTextChangedListener getOnTextChanged() {
		return textChangedListener;
	}

	public void setOnTextChanged(OnTextChangedListener onTextChanged) {
		this.textChangedListener = onTextChanged;
	}

    public LinearLayout getLinearLayout(){
        return linearLayout;
    }

}
