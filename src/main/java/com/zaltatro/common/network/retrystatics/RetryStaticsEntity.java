/*
 * Carries one request's retry statistics across a Parcel and renders them as a text record.
 * writeToParcel and the CREATOR must handle the same fields in the same order: the two header
 * strings and the start time, a detail count, then nine fields per detail.
 */
package com.zaltatro.common.network.retrystatics;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.network.retrystatics.RetryRequestTracker.RequestDetail;

import java.util.LinkedList;
import java.util.List;

public class RetryStaticsEntity implements Parcelable{

	public String clientId;
	public String requestKey;
	public long startTime;
	/**
	 * Initialized here so createFromParcel can append straight into it.
	 */
	public List<RetryRequestTracker.RequestDetail> details = new LinkedList<RetryRequestTracker.RequestDetail>();

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(clientId);
		dest.writeString(requestKey);
		dest.writeLong(startTime);
		// The count tells the reader how many nine-field blocks follow; with two details the
		// stream holds the header, 2, then two blocks.
		dest.writeInt(details.size());
		for(RequestDetail requestDetail : details) {
			dest.writeInt(requestDetail.requestType);
			dest.writeString(requestDetail.url);
			dest.writeString(requestDetail.host);
			dest.writeString(requestDetail.exceptionCode);
            dest.writeInt(requestDetail.httpCode);
			dest.writeLong(requestDetail.prepareTime);
			dest.writeLong(requestDetail.waitTime);
			dest.writeLong(requestDetail.failTime);
			dest.writeString(requestDetail.packageType);
		}
	}
	

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The record starts with the constant 3 and the header ends with ';', after which each
		// detail appends its own ';'-terminated text, giving 3|id|key|start; followed by the
		// details.
		sb.append(3).append("|");
		sb.append(clientId).append("|");
		sb.append(requestKey).append("|");
		sb.append(startTime).append(";");
		for(int i = 0; i < details.size(); i++) {
			sb.append(details.get(i).toString());
		}
		
		return sb.toString();
	}
	
	public static final Parcelable.Creator<RetryStaticsEntity> CREATOR = new Parcelable.Creator<RetryStaticsEntity>() {

		@Override
		public RetryStaticsEntity createFromParcel(Parcel source) {
			RetryStaticsEntity entity = new RetryStaticsEntity();
			entity.clientId = source.readString();
			entity.requestKey = source.readString();
			entity.startTime = source.readLong();
			// Reads the count written by writeToParcel; zero leaves details empty.
			int size = source.readInt();
			
			for(int i = 0; i < size; i++) {
                RequestDetail requestDetail = new RequestDetail();
                requestDetail.requestType = source.readInt();
                requestDetail.url = source.readString();
                requestDetail.host = source.readString();
                requestDetail.exceptionCode = source.readString();
                requestDetail.httpCode = source.readInt();
                requestDetail.prepareTime = source.readLong();
                requestDetail.waitTime = source.readLong();
                requestDetail.failTime = source.readLong();
                requestDetail.packageType = source.readString();
                entity.details.add(requestDetail);
            }
			
			return entity;
		}

		@Override
		public RetryStaticsEntity[] newArray(int size) {
			return new RetryStaticsEntity[size];
		}
		
	};

}
