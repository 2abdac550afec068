/*
 * Shows one badge for a user's VIP and music membership levels, sometimes drawn at reduced
 * opacity. setTypes, called by every constructor, picks a combined icon and hides the view when
 * neither level counts. setVipType and setMusicType instead show one level's icon and dim it when
 * that level is absent. draw wraps normal drawing in a translucent layer while dimmed, using
 * bounds that onLayout keeps current.
 */
package com.zaltatro.common.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.AppResources;

public class VIPMusicImageView extends ImageView {

	private int vipType = 0;
	private int musicType = 0;

	public VIPMusicImageView(Context context) {
		super(context);
		setTypes(0, 0);
	}

	public VIPMusicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypes(0, 0);
	}

	public VIPMusicImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypes(0, 0);
	}

	public void setTypes(int vipType, int musicType) {
		this.vipType = vipType;
		this.musicType = musicType;
		updateIcon();
	}

	public void setVipType(int type) {
		this.vipType = type;
		setVisibility(View.VISIBLE);
		// Type 6 is checked first because isVip also accepts it.
		if (isSvip()) {
			dimmed = false;
			setImageResource(AppResources.DrawableIds.kg_svip);
		} else if (isVip()) {
			dimmed = false;
			setImageResource(AppResources.DrawableIds.kg_vip);
		} else {
			dimmed = true;
			setImageResource(AppResources.DrawableIds.kg_not_vip);
		}
	}

	public void setMusicType(int type) {
		this.musicType = type;
		setVisibility(View.VISIBLE);
		if (!isMusic()) {
			dimmed = true;
			setImageResource(AppResources.DrawableIds.kg_user_info_not_music);
		} else if (isSuperMusic()) {
			dimmed = false;
			setImageResource(AppResources.DrawableIds.kg_user_info_smusic);
		} else {
			dimmed = false;
			setImageResource(AppResources.DrawableIds.kg_user_info_music);
		}
	}

	private boolean isSvip() {
		return vipType == 6;
	}

	private boolean isVip() {
		// VIP covers types 1 to 4 and 6; type 5 and any value outside those count as none.
		return vipType > 0 && vipType < 5 || vipType == 6;
	}

	private boolean isMusic() {
		return musicType > 0 && musicType < 5;
	}

	private boolean isSuperMusic() {
		// Only meaningful after isMusic has passed, where it picks super music for types 3 and 4.
		return musicType > 2;
	}

	private void updateIcon() {
		// Combined icons are never dimmed. Example: vipType 6 with musicType 3 matches
		// isVipSuperMusic and shows kg_vip_smusic; vipType 5 with musicType 0 hides the view.
		dimmed = false;

		if (!isVip() && !isMusic()) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
		
		if (isVipOnly()) {
			setImageResource(AppResources.DrawableIds.kg_vip);
		} else if (isMusicOnly()) {
			setImageResource(AppResources.DrawableIds.kg_user_info_music);
		} else if (isSuperMusicOnly()) {
			setImageResource(AppResources.DrawableIds.kg_user_info_smusic);
		} else if (isVipAndMusic()) {
			setImageResource(AppResources.DrawableIds.kg_vip_music);
		} else if (isVipSuperMusic()) {
			setImageResource(AppResources.DrawableIds.kg_vip_smusic);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth();
		int height = getHeight();
		bounds.set(0, 0, width, height);
	}

	private final RectF bounds = new RectF();
	private boolean dimmed = false;

	@Override
	public void draw(Canvas canvas) {
		int saveCount = canvas.save();
		if (dimmed)
			canvas.saveLayerAlpha(bounds, 153, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	private boolean isVipOnly() {
		return isVip() && !isMusic();
	}

	private boolean isMusicOnly() {
		return !isVip() && isMusic() && musicType < 3;
	}

	private boolean isSuperMusicOnly() {
		return !isVip() && isMusic() && musicType > 2;
	}

	private boolean isVipAndMusic() {
		return isVip() && isMusic() && musicType < 3;
	}

	private boolean isVipSuperMusic() {
		return isVip() && isMusic() && musicType > 2;
	}

}
