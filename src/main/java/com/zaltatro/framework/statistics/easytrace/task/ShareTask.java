/*
 * Builds a share trace event from a TraceRecord directly on TraceEvent, writing the event id and
 * name under "a" and "b" itself instead of calling the superclass assembly. The record type picks
 * the share kind: 2 is a playlist, 3 an MV, 4 an album, and any other value a single song. Source
 * and target are added for every kind.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.trace2.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.entity.TraceRecord;

public class ShareTask extends TraceEvent {

	private TraceRecord shareEntity;

	public ShareTask(Context context, TraceRecord entity) {
		super(context);
		shareEntity = entity;
	}
	
	@Override
	protected void assembleKeyValueList() {
		// A null record produces no entries at all.
		if(shareEntity != null) {
			mKeyValueList.put("a", EasyTraceEvents.SHARE.getId());
			mKeyValueList.put("b", EasyTraceEvents.SHARE.getName());
			/* 类型 */
			if(shareEntity.getType() == 2) {
				mKeyValueList.put("r", "分享歌单");
				if(!TextUtils.isEmpty(shareEntity.getSourceHash()))
					mKeyValueList.put("cus", shareEntity.getSourceHash());
			} else if(shareEntity.getType() == 3) {
				mKeyValueList.put("r", "分享MV");
				mKeyValueList.put("sty", "视频");
				mKeyValueList.put("sn", shareEntity.getName());
				mKeyValueList.put("sh", shareEntity.getHash());
				mKeyValueList.put("ivar", shareEntity.getQuality());
				if(!TextUtils.isEmpty(shareEntity.getExtra()))
					mKeyValueList.put("ivar3", shareEntity.getExtra());
			} else if(shareEntity.getType() == 4) {
				// Albums add only the kind label before the source and target.
				mKeyValueList.put("r", "分享专辑");
			} else {
				// Any type not matched above, such as 0 or 1, is reported as a single song with
				// audio fields.
				mKeyValueList.put("r", "分享单曲");
				mKeyValueList.put("sty", "音频");
				mKeyValueList.put("sn", shareEntity.getName());
				mKeyValueList.put("sh", shareEntity.getHash());
				mKeyValueList.put("ivar", shareEntity.getQuality());
				if(!TextUtils.isEmpty(shareEntity.getSourceHash()))
					mKeyValueList.put("cus", shareEntity.getSourceHash());
			}
			mKeyValueList.put("fo", shareEntity.getSource());
			mKeyValueList.put("ft", shareEntity.getTarget());
		}
    }
	
}
