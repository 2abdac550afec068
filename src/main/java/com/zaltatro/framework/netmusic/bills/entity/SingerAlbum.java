/*
 * Holds one album's metadata (ids, names, intro, publish time, image and CD addresses, pricing and
 * purchase counters) and passes it between Android components as a Parcelable. writeToParcel and
 * the CREATOR's readFromParcel must handle the same fields in the same order and with the same
 * types. Adding a field therefore means adding it at matching positions in both.
 */
package com.zaltatro.framework.netmusic.bills.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 *  专辑信息
 */
public class SingerAlbum implements Parcelable {
	public int songCount;

	private long albumId;
	private String albumName;// 专辑名称
	private String singerName;// 歌手名
	private String intro;
	private String publishTime;// 发布时间
	private String imgUrl;// 专辑图片路径
	private String cdUrl;

	private int singerId;// 歌手ID
	private int isFirst;		// 是否是第一版发布

	private int charge;
	private int expire;
	private int buy;
	private int buyCount;// 购买人数

	/**
	 * These three display fields appear only in toString. They are not written to the parcel, so
	 * an unparceled copy has them as null, null and 0.
	 */
	private CharSequence albumChar;
	private CharSequence singerChar;
	private int highlightColor;

	public int getCharge() {
		return charge;
	}

	public long getAlbumId() {
		return albumId;
	}

	@Override
	public String toString() {
		return "SingerAlbum{" + "albumid=" + albumId + ", albumname='"
				+ albumName + '\'' + ", singerName='" + singerName + '\''
				+ ", intro='" + intro + '\'' + ", publishtime='" + publishTime
				+ '\'' + ", imgurl='" + imgUrl + '\'' + ", cdUrl='" + cdUrl
				+ '\'' + ", singerId=" + singerId + ", isFirst=" + isFirst
				+ ", charge=" + charge + ", expire=" + expire + ", songCount="
				+ songCount + ", buy=" + buy + ", buyCount=" + buyCount
				+ ", mAlbumChar=" + albumChar + ", mSingerChar=" + singerChar
				+ ", mHighlightColor=" + highlightColor + '}';
	}
	
	/**
	 * The raw Creator returns Object. createFromParcel delegates to readFromParcel, and newArray
	 * delegates to createArray, so callers still get a SingerAlbum[].
	 */
	public static final Parcelable.Creator<SingerAlbum> CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}
		
		public SingerAlbum[] createArray(int size) {
			return new SingerAlbum[size];
		}
		
		// Reads in exactly the order writeToParcel writes: the long id, five strings, five ints,
		// cdUrl, then isFirst. A single mismatch shifts every later field.
		public SingerAlbum readFromParcel(Parcel in) { 
			SingerAlbum singerAlbum = new SingerAlbum();
			singerAlbum.albumId = in.readLong();
			singerAlbum.albumName = in.readString();
			singerAlbum.singerName = in.readString();
			singerAlbum.intro = in.readString();
			singerAlbum.publishTime = in.readString();
			singerAlbum.imgUrl = in.readString();
			singerAlbum.singerId = in.readInt();
			singerAlbum.charge = in.readInt();
			singerAlbum.expire = in.readInt();
			singerAlbum.buy = in.readInt();
			singerAlbum.buyCount = in.readInt();
			singerAlbum.songCount = in.readInt();
			singerAlbum.cdUrl = in.readString();
			singerAlbum.isFirst = in.readInt();
			
			return singerAlbum;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeLong(albumId); 
		out.writeString(albumName);
		out.writeString(singerName);
		out.writeString(intro);
		out.writeString(publishTime);
		out.writeString(imgUrl);
		out.writeInt(singerId);
		out.writeInt(charge);
		out.writeInt(expire);
		out.writeInt(buy);
		out.writeInt(buyCount);
		out.writeInt(songCount);
		out.writeString(cdUrl);
		out.writeInt(isFirst);
	}
}
