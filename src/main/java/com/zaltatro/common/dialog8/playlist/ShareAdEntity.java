package com.zaltatro.common.dialog8.playlist;

/**
 * One ad of the share panel, as the share-ad server lists it. jumpType says what a tap opens: 1 a
 * page of the app, 2 the link, 3 a rank list.
 */
public class ShareAdEntity {
	public int id;
	public String title;
	public String image;
	public String text;
	public String link;
	public int jumpType;
	public int rankId;
	public String rankName;
	public int rankType;
	public String rankImage;
}
