/*
 * A SeekBar that can draw a dot, the climax point, at a fraction of the track width and report
 * taps on that dot to a listener instead of seeking. onLayout records the dot radius, the centre
 * line and the usable track width. setClimaxPointPosPercentage and onDraw turn the fraction into
 * an x position and a horizontal span. onTouchEvent uses that span and the thumb bounds to decide
 * between seeking, ignoring the touch and reporting a dot tap. The bar can also block all taps and
 * drags, and it tints its progress layers and thumb for skins.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skin.SkinBackgrounds;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

public class KGSeekBar extends SeekBar {
    public static final String sTG = "KGSeekBar";

    /**
     * When true, a DOWN outside the widened thumb area is refused, so the position can only be
     * changed by dragging the thumb.
     */
    private boolean mPreventTapping = false;

    /**
     * When true, every touch is consumed without seeking, and a DOWN runs mOnUnableTapCallback.
     */
    private boolean isDisableTapAndDrag = false;

    private Runnable mOnUnableTapCallback = null;

    private Paint paint;

    /**
     * Static, so it is shared by every KGSeekBar: showing or hiding the dot on one bar affects
     * drawing and tap handling on all of them.
     */
    private static boolean showClimaxPoint = true;// 标记是否要展示高潮点

    /**
     * Fraction of the track width where the dot sits. A value of zero or below hides the dot.
     */
    private float posPercentage;

    /**
     * Set from the suggested minimum height in onLayout, so the dot's radius equals the bar's
     * minimum height.
     */
    private int pointRadius = 0;

    private int pointY = 0;

    private int pointX = 0;

    /**
     * Measured width minus left and right padding; zero until the first layout.
     */
    private int barActualWidth = 0;

    private int defaultPaintColor = Color.WHITE;
    
    /**
     * Left and right edges of the dot, pointX minus and plus pointRadius, used by the hit tests.
     */
    private int pointBorderLeft = 0;
    
    private int pointBorderRight = 0;
    
    /**
     * Extra pixels on each side of the dot that still count as a tap on it.
     */
    private int pointOffset = 50;
    
    /**
     * When false and the bar is not pressed, inThumbRange narrows the thumb by a dimension value
     * on each side.
     */
    private boolean fromPlayerFragment = true;
    
    /**
     * Set by MOVE or CANCEL and cleared by DOWN. It tells ACTION_UP whether the gesture near the
     * dot was a drag or a plain tap.
     */
    private boolean byDrag = false;

    private onAudioClimaxPointClickListener climaxPointClickListener;

    /**
     * Kept through the setThumb override because the hit tests need the thumb's bounds.
     */
    private Drawable mThumb;
    
    /**
     * onPointClick is called with false from this class, after hideGuide.
     */
    public interface onAudioClimaxPointClickListener {
        public void onPointClick(boolean clickPointByDrag);
        
        public void hideGuide();
    }

    public KGSeekBar(Context context) {
        this(context, null);
    }

    public KGSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ensurePaint();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        DebugLog.logInfo(sTG, "left: "+left+"--" + "right: "+right+"--" + "top: "+top+"--" + "bottom: "+bottom+"--" + "miniHeight: "+this.getSuggestedMinimumHeight()+"--"+"paddingLeft: "+getPaddingLeft()+"--"+"getMeasureWidth: "+getMeasuredWidth());
        pointRadius = getSuggestedMinimumHeight();
        pointY = (bottom - top)/2;
        // Example: a measured width of 600 with 20 px of padding on each side gives 560.
        barActualWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }
    
    /**
     * Clamps pointX to at least the left padding and stores the clamped value back.
     */
    public int getClimaxPointLeftMargin(){
        if(pointX < getPaddingLeft()){
            pointX = getPaddingLeft();
        }
        return pointX;
    }

    public boolean isClimaxPointShow() {
        return showClimaxPoint;
    }

    private void ensurePaint() {
        paint = new Paint();
        paint.setColor(defaultPaintColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public void setPaintColor(int intColor) {
        if (paint != null) {
            paint.setColor(intColor);
        }
    }

    /**
     * Example: with a track of 560 and left padding 20, 0.25 gives pointX = 140 + 20 = 160. Before
     * the first layout, the fraction is stored and onDraw places the dot later. A value of 1.2
     * gives 692, which is beyond 580, so the dot is hidden.
     */
    public void setClimaxPointPosPercentage(float percentage) {
        DebugLog.logInfo(sTG, "setClimaxPointPosPercentage: "+percentage);
        if (percentage > 0) {
            posPercentage = percentage;
            showClimaxPoint = true;
            if(barActualWidth <= 0){
                return ;
            }
            
            DebugLog.logInfo(sTG, "barActualWidth: "+barActualWidth);
            this.pointX = (int)(barActualWidth*percentage)+getPaddingLeft();
            DebugLog.logInfo(sTG, "pointX: "+pointX);
            pointBorderLeft = pointX - pointRadius;
            pointBorderRight = pointX + pointRadius;
            if(pointX < getPaddingLeft() || pointX > barActualWidth+getPaddingLeft()){
                DebugLog.logInfo(sTG, "resetShowClimaxPoint");
            	showClimaxPoint = false;
            }
        }else {
            showClimaxPoint = false;
        }
        invalidate();
    }

    @Override
    public void setThumb(Drawable thumb) {
    	super.setThumb(thumb);
    	mThumb = thumb;
    }
    
    public void setOnUnableTapCallback(Runnable callback) {
        mOnUnableTapCallback = callback;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DebugLog.logInfo(sTG, "onDraw");
        if (showClimaxPoint && posPercentage > 0) {
            // Recomputed on every draw, so the dot follows changes in layout width.
            pointX = (int)(posPercentage*barActualWidth)+getPaddingLeft();
            pointBorderLeft = pointX - pointRadius;
            pointBorderRight = pointX + pointRadius;
            DebugLog.logInfo(sTG, "begin drawCircle");
            canvas.drawCircle(pointX, pointY, pointRadius, paint);
        }
    }

    public void setFrom(boolean fromPlayerFragment){
        this.fromPlayerFragment = fromPlayerFragment;
    }
    
    /**
     * 判断高潮点是否与thumb范围重叠
     */
    private boolean inThumbRange(){
    	boolean isInThumb = false ;
    	if(mThumb!=null){
    		Rect rect = mThumb.getBounds();
    		int thumbOffset = getThumbOffset() ;
    		int extraPadding = 0;
    		if(!fromPlayerFragment && !isPressed()){
    			extraPadding = getResources().getDimensionPixelSize(AppResources.DimenRes.kg_playing_bar_thumb_default_padding);
    		}
    		isInThumb = pointBorderLeft < (rect.right + getPaddingLeft() - thumbOffset - extraPadding) 
    				&& pointBorderRight > (rect.left + getPaddingLeft() - thumbOffset + extraPadding) ;
    		DebugLog.logInfo(sTG, "is inThumbRange: "+isInThumb);
    	}
    	return isInThumb;
    }
    
    private boolean inClimaxPointValidBorder(int x){
    	// Example: edges 150 and 170 with an offset of 50 accept an x from 100 to 220.
    	boolean validBorder = x >= pointBorderLeft - pointOffset && x <= pointBorderRight + pointOffset;
    	DebugLog.logInfo(sTG, "validBorder--pointBorderLeft: "+pointBorderLeft+"--pointBorderRight: "+pointBorderRight+"--pointOffset: "+pointOffset+"--x: "+x);
    	DebugLog.logInfo(sTG, "is inClimaxPointValidBorder: "+validBorder);
    	return validBorder;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true ;
        // While disabled, the bar returns true for every event but never passes it to SeekBar, so
        // progress cannot change.
        if(isDisableTapAndDrag){
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                {
                    if(mOnUnableTapCallback!=null){
                        mOnUnableTapCallback.run() ;
                    }
                }
                break;
                
                case MotionEvent.ACTION_UP:
                    break ;
                case MotionEvent.ACTION_MOVE:
                    break ;
            }
            result = true ;
        }
        else{
            if(event.getAction() == MotionEvent.ACTION_DOWN){
            	byDrag = false ;
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Returning false on DOWN gives up the whole gesture, so touches in the outer
                // padding neither seek nor press the bar.
                if(pointInLeftPadding(x, y) || pointInRightPadding(x, y)){
                     return false;
                }
                // Taps off the thumb are refused only while tapping is prevented; otherwise
                // SeekBar jumps to the touch point.
                if(!pointInThumb(x,y)){
                    if (isPreventTapping()) {
                        return false;
                    }
                }
            }
            else if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL){
				byDrag = true;
			}
            else if(event.getAction() == MotionEvent.ACTION_UP){
                DebugLog.logInfo(sTG, "MotionEvent.ACTION_UP");
                int x = (int) event.getX();
                // Only an UP near a visible dot with a listener attached is treated as a dot tap.
                if(showClimaxPoint && inClimaxPointValidBorder(x)){
                    if(climaxPointClickListener != null){
                    	DebugLog.logInfo(sTG, "onPointClick byDrag: "+byDrag);
                        this.setPressed(false);
                        climaxPointClickListener.hideGuide();
                        // A plain tap is reported as a click, and SeekBar gets a CANCEL in place
                        // of the UP, so the tracking its DOWN started ends without moving progress
                        // to the dot. After a drag, SeekBar ends the drag normally.
                        if(!byDrag){
                        	MotionEvent cancel = MotionEvent.obtain(event);
                        	cancel.setAction(MotionEvent.ACTION_CANCEL);
                        	super.onTouchEvent(cancel);
                        	cancel.recycle();
                        	boolean clickByDrag = false;
                        	climaxPointClickListener.onPointClick(clickByDrag);
                        	return true;
                        }
                        else{
                        	// After a drag, the flag is reset and the event falls through to
                        	// SeekBar, so progress stays where the finger lifted and no dot click
                        	// is reported.
                        	byDrag = false;
                        }
                    }
                }
            }
            // The pressed state follows SeekBar's result. It is set on DOWN and cleared on UP or
            // CANCEL.
            result = super.onTouchEvent(event) ;
            if(result){
	            if(event.getAction() == MotionEvent.ACTION_DOWN){
	                setPressed(true);
	            }
	            else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
	                setPressed(false);
	            }
            }
        }
        return result;
    }

    public void setDisableTapAndDrag(boolean isDisableTapAndDrag) {
        this.isDisableTapAndDrag = isDisableTapAndDrag;
    }

    public void setPreventTapping(boolean preventTapping) {
        mPreventTapping = preventTapping;
    }

    public boolean isPreventTapping() {
        return mPreventTapping;
    }
    
    /**
     * The thumb bounds are widened by half their width and half their height on every side, and
     * tested in padding-adjusted coordinates. Example: a thumb from 100 to 140 accepts newX from
     * 80 to 160.
     */
    final boolean pointInThumb(int x, int y) {
        if(mThumb != null){
            Rect thumbRect = mThumb.getBounds();
            int newX = x - getPaddingLeft();
            int newY = y - getPaddingTop();
            if(newX>=(thumbRect.left - thumbRect.width()/2) && newX<=(thumbRect.right + thumbRect.width()/2)  && newY >=(thumbRect.top - thumbRect.height()/2) && newY <= (thumbRect.bottom + thumbRect.height()/2)){
                return true;
            }
        }
        return false;
    }
    
    final boolean pointInLeftPadding(int x, int y) {
        int htw = 0;
        if(mThumb != null){
            htw = mThumb.getBounds().width() / 2;
        }
        // Example: with a left padding of 30 and a thumb 20 wide, x from 0 to 19 counts as
        // padding.
        return y >= 0 && y <= getHeight() && x >= 0 && x < (getPaddingLeft() - htw);
    }
    
    final boolean pointInRightPadding(int x, int y) {
        int htw = 0;
        if(mThumb != null){
            htw = mThumb.getBounds().width() / 2;
        }
        // Mirrors the left test: x must be past the width minus the right padding, with the
        // padding reduced by half the thumb width.
        return y >= 0 && y <= getHeight() && x > (getWidth() - (getPaddingRight() - htw)) && x <= getWidth();
    }

    /**
     * Tints the progress layer and the thumb with the skin background colour. If that colour
     * equals theme_skin_color_8_default, theme_skin_color_0_default is used instead. The progress
     * drawable must be a LayerDrawable, or the cast throws.
     */
    public void onSkinChanged(Context context) {
        LayerDrawable layerDrawable;
        Drawable progressDrawable;
        Drawable thumb;
        progressDrawable = getProgressDrawable();
        layerDrawable = (LayerDrawable) progressDrawable;
        Drawable target = layerDrawable.findDrawableByLayerId(android.R.id.progress);
        if (target != null) {
            target.setColorFilter(SkinBackgrounds.getBackgroundColor(context),
                    PorterDuff.Mode.SRC_IN);
        }
        if (target != null && SkinBackgrounds.getBackgroundColor(context) == context
                .getResources().getColor(
                        AppResources.ColorIds.theme_skin_color_8_default)) {
            target.setColorFilter(context.getResources().getColor(
                    AppResources.ColorIds.theme_skin_color_0_default),
                    PorterDuff.Mode.SRC_IN);
        }
        thumb = mThumb;
        if (thumb != null) {
            thumb.setColorFilter(SkinBackgrounds.getBackgroundColor(context),
                    PorterDuff.Mode.SRC_IN);
        }
        if (thumb != null && SkinBackgrounds.getBackgroundColor(context) == context
                .getResources().getColor(
                        AppResources.ColorIds.theme_skin_color_8_default)) {
            thumb.setColorFilter(context.getResources().getColor(
                    AppResources.ColorIds.theme_skin_color_0_default),
                    PorterDuff.Mode.SRC_IN);
        }
    }
    
    /**
     * Same tinting as above, but with the given colour and without the colour substitution.
     */
    public void onSkinChanged(Context context,int colorInt) {
        LayerDrawable layerDrawable;
        Drawable progressDrawable;
        Drawable thumb;
        progressDrawable = getProgressDrawable();
        layerDrawable = (LayerDrawable) progressDrawable;
        Drawable target = layerDrawable.findDrawableByLayerId(android.R.id.progress);
        if (target != null) {
            target.setColorFilter(colorInt,
                    PorterDuff.Mode.SRC_IN);
        }
        thumb = mThumb;
        if (thumb != null) {
            thumb.setColorFilter(colorInt,
                    PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The colour changes only while the dot is shown; otherwise the paint keeps its old colour.
     */
    public void changeClimaxPointColor(int colorInt){
        if(showClimaxPoint){
            setPaintColor(colorInt);
            invalidate();
        }
    }
    
    public void setPlayedProgressColor(int progressColor){
    	LayerDrawable layerDrawable;
    	Drawable progressDrawable;
    	progressDrawable = getProgressDrawable();
    	layerDrawable = (LayerDrawable) progressDrawable;
    	Drawable target = layerDrawable
    			.findDrawableByLayerId(android.R.id.progress);
    	if (target != null) {
    		target.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
    	}
    }
    
    public void setProgressBackgroundColor(int colorInt){
    	// Tints the background layer, the unplayed part of the track.
    	Drawable target = ((LayerDrawable)getProgressDrawable()).findDrawableByLayerId(android.R.id.background);
        if (target != null) {
        	target.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
        }
    }
    
    /**
     * 安卓5.0及以上，将thumb重新染成白色
     */
    public void correctThumbColor(){
        // On Android 5.0 and later, the thumb is set back to white. mThumb must not be null.
        if(AppInfoUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP){
            resetThumbColor();
        }
    }
    
    private void resetThumbColor(){
        mThumb.clearColorFilter();
        mThumb.setColorFilter(getResources().getColor(AppResources.ColorIds.white), PorterDuff.Mode.SRC_IN);
    }
    
    public void setAudioClimaxPointClickListener(onAudioClimaxPointClickListener listener){
        climaxPointClickListener = listener;
    }
}
