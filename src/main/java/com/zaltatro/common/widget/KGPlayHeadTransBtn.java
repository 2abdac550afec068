/*
 * An ImageView that draws a filled circle in the skin's common widget color behind its image.
 * While the view is pressed, it darkens that circle with a translucent black overlay. updateSkin
 * re-reads the color and redraws, and setPressed forces a redraw so the overlay follows the touch
 * state.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;

public class KGPlayHeadTransBtn extends ImageView implements SkinWidget{

	private Paint mPaint;
	/**绘制区域**/
	private RectF mRoundRect;

	/**按下时的覆盖画笔*/
	private Paint mPressPaint;
	
	public KGPlayHeadTransBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clears the skip-draw flag so onDraw runs and the background circle is painted.
		setWillNotDraw(false);
		// 矩形
		mRoundRect = new RectF();
		// 画笔
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET));
		
		//按下时的覆盖画笔
		mPressPaint = new Paint();
		mPressPaint.setAntiAlias(true);
		mPressPaint.setColor(Color.BLACK);
	}
	
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		int width = getWidth();
		int height = getHeight();
		mRoundRect.set(0, 0, width, height);
		// Drawn before super.onDraw so the image sits on top; in a non-square view the circle
		// becomes an ellipse filling the bounds.
		canvas.drawArc(mRoundRect, 0, 360, true, mPaint);
		super.onDraw(canvas);
		if(isPressed()){
			// (int)(255*0.3) is 76, so the black overlay is drawn at about 30% opacity when the
			// layer is restored.
			canvas.saveLayerAlpha(mRoundRect, (int)(255*0.3) , Canvas.ALL_SAVE_FLAG);
			canvas.drawArc(mRoundRect, 0, 360, true, mPressPaint);
			canvas.restore();
		}
		canvas.restore();
	}

	/**
	 * 更新皮肤
	 */
	@Override
	public void updateSkin() {
		mPaint.setColor(SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET));
		invalidate();
	}

	
}
