/*
 * Holds one channel's metadata and song list so it can travel between Android components as a
 * Parcel or through Java serialization. writeToParcel and CREATOR.createFromParcel are a pair that
 * must use the same field order and types: ints, strings, selectable as an int, then the song list
 * and extraInfo. In the shown code, the private fields are assigned only inside createFromParcel.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Channel implements Parcelable, Serializable {

	private int channelId;

	private int sortOrder;

	private String channelName;

	private int channelType;

	private String channelIcon;

	private int sourceType;

	private int position;

	private String channelDesc;

	private String channelTag;
	
	private int channelLevel;
	
	private String channelUrl;
	
	private String channelBanner;
	
	private String channelTitle;
	
	/**
	 * Static, so it is shared by every channel and is neither parcelled nor serialized.
	 */
	private static boolean sEnabled = false;
	
	private boolean selectable;
	
	private int minVersion;
	
	private int maxVersion;
	
	private String channelExtra;
	
	private String channelKey;
	
	private String channelSign;
	
	private int weight;
	
	private int viewType;
	
	/**
	 * Starts at 0 for a new channel; createFromParcel overwrites it with the parcelled value.
	 */
	private int flag = 0;
	
	public String titleZh;
	public String titleEn;
	public String iconSmall;
	public String iconLarge;
	public String coverUrl;
	private String sourceTag;
	private String extraInfo;
	public String shareUrl;
	public String jumpUrl;
	public String detailUrl;
	private int displayIndex;
	private int subCount;
	/**
	 * Defaults to "0"; it is not among the values written to the parcel, so a channel rebuilt from
	 * one keeps this default.
	 */
	private String groupId = "0";
	/**
	 * Created empty up front because createFromParcel reads songs into this existing list instead
	 * of assigning a new one.
	 */
	private ArrayList<KGSong> songList = new ArrayList<KGSong>(0);
	
	/** The channel as the share statistics name it: its name. */
	public String getInfo() {
		return channelName;
	}

	public ArrayList<KGSong> getSongList() {
		return songList;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(channelId);
		dest.writeInt(sortOrder);
		dest.writeString(channelName);
		dest.writeInt(channelType);
		dest.writeString(channelIcon);
		dest.writeInt(sourceType);
		dest.writeInt(position);
		dest.writeString(channelDesc);
		dest.writeString(channelTag);
		dest.writeInt(channelLevel);
		dest.writeString(channelUrl);
		dest.writeString(channelBanner);
		dest.writeString(channelTitle);
		// Stored as 1 for true and 0 for false; the reader treats only 1 as true.
		dest.writeInt(selectable ? 1 : 0);
		dest.writeInt(minVersion);
		dest.writeInt(maxVersion);
		dest.writeString(channelExtra);
		dest.writeString(channelKey);
		dest.writeString(channelSign);
		dest.writeInt(weight);
		dest.writeInt(viewType);
		dest.writeInt(flag);
		
		dest.writeString(this.titleZh);
		dest.writeString(this.titleEn);
		dest.writeString(this.iconSmall);
		dest.writeString(this.iconLarge);
		dest.writeString(this.coverUrl);
		dest.writeString(this.shareUrl);
		dest.writeString(this.jumpUrl);
		dest.writeString(this.detailUrl);
		dest.writeInt(this.displayIndex);
		dest.writeInt(this.subCount);
		dest.writeString(this.sourceTag);
		// writeList records the size and then each element, so the reader can rebuild them in
		// order.
		dest.writeList(this.songList);
		dest.writeString(this.extraInfo);
	}

	public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
		@Override
		public Channel createFromParcel(Parcel source) {
			Channel channel = new Channel();

			channel.channelId = source.readInt();
			channel.sortOrder = source.readInt();
			channel.channelName = source.readString();
			channel.channelType = source.readInt();
			channel.channelIcon = source.readString();
			channel.sourceType = source.readInt();
			channel.position = source.readInt();
			channel.channelDesc = source.readString();
			channel.channelTag = source.readString();
			channel.channelLevel = source.readInt();
			channel.channelUrl = source.readString();
			channel.channelBanner = source.readString();
			channel.channelTitle = source.readString();
			channel.selectable = source.readInt() == 1;
			channel.minVersion = source.readInt();
			channel.maxVersion = source.readInt();
			channel.channelExtra = source.readString();
			channel.channelKey = source.readString();
			channel.channelSign = source.readString();
			channel.weight = source.readInt();
			channel.viewType = source.readInt();
			channel.flag = source.readInt();
			
			channel.titleZh = source.readString();
			channel.titleEn = source.readString();
			channel.iconSmall = source.readString();
			channel.iconLarge = source.readString();
			channel.coverUrl = source.readString();
			channel.shareUrl = source.readString();
			channel.jumpUrl = source.readString();
			channel.detailUrl = source.readString();
			channel.displayIndex = source.readInt();
			channel.subCount = source.readInt();
			channel.sourceTag = source.readString();
			// readList appends to songList, which the field initializer already created empty, so
			// the list ends up holding exactly the parcelled songs.
			source.readList(channel.songList,KGSong.class.getClassLoader());
			channel.extraInfo = source.readString();
			return channel;
		}

		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};
}
