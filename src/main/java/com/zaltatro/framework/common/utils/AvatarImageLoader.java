/*
 * Loads singer or author avatar bitmaps, trying local files first, then an image url cached from
 * an earlier lookup, and finally, when online, a background server lookup. A local or cached hit
 * returns a bitmap directly. The background path returns null and later hands the bitmap to the
 * ImageCallback through the inherited loadImage. loadAvatarBitmap and loadSingerImage share
 * stringCache, which maps a file name or singer name to the image url the server returned.
 * requestAvatar does the server lookup and turns any failure into an empty AvatarUrlInfo.
 */
package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.LruMap;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.protocol.AvatarUrlInfo;
import com.zaltatro.framework.avatar.request.OnlineAvatarRequest;
import com.zaltatro.framework.avatar.util.AuthorIdUtil;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;

import java.util.List;

public class AvatarImageLoader extends AsyncImageLoader
{

	public AvatarImageLoader(Context context)
	{
		super(context);
		// Cache of image urls keyed by file name or singer name, created with size 10.
		stringCache = new LruMap<>(10);
	}

	/**
	 * Returns an existing local avatar path, or null when imagename is empty or no file exists.
	 * The author-id path is preferred, and the name-based path in the singer small image directory
	 * is the fallback.
	 */
	public static String findAvatarPath(String filehash, String imagename)
	{
		String savepath = null;

		if (!TextUtils.isEmpty(imagename))
		{
			long authorId = AuthorIdUtil.getAuthorId(filehash, 0L, imagename);
			savepath = AvatarPathUtil.buildAuthorPicPath((int) authorId);
			if (!FileUtils.pathExists(savepath))
			{
				savepath = AvatarPathUtil.buildPicPath(StoragePaths.SingerSmallImageDir,
						imagename);
				if (!FileUtils.pathExists(savepath))
					savepath = null;
			}

		}
		return savepath;
	}


	 /**
		   * 从Web上异步加载图片
		   * @param filehash 文件的hash
		   * @param filename 图片名称，图片名称要求中心文件里面的格式：[歌手 - 歌名]
		   * @param imageCallback 回调函数，当加载图片定义为ASYNC的时候，将不从服务器直接返回图片，而是异步将图片从服务器上加回来，然后回调此方法显示图片
		   * @return Bitmap
		   */
	public Bitmap loadBitmap(String filehash, String filename, ImageCallback imageCallback)
	{
		// Uses the name-based path as a local fallback, does not prefer the author id, and passes
		// 0 as the maximum wait.
		return loadAvatarBitmap(false, false, filehash, filename, imageCallback, 0);
	}
	
	/**
	 * 获取头像
	 * @param isAuthorIdFirst 是否优先使用作者Id来查找
	 * @param isIgnoreNameConcat 是否忽略用歌手名拼接路径
	 * @param filehash 文件的hash，filename都存在的情况下优先使用filehash来查找
	 * @param filename 文件的名称
	 * @param imageCallback 获取回来的头像回调
	 * @param maxWaitDuration 请求头像最大等待时间
	 * @return 图片
	 */
	public Bitmap loadAvatarBitmap(final boolean isAuthorIdFirst, boolean isIgnoreNameConcat,
			final String filehash, final String filename, final ImageCallback imageCallback,
			final int maxWaitDuration)
	{
		if (TextUtils.isEmpty(filename))
		{
			return null;
		}
		
		String savePath = "";
		// This author-id path is also the save target for a later download, so an empty result
		// here defers the target choice to the background task.
		savePath = AvatarPathUtil.buildAuthorPicPath(AuthorIdUtil.getAuthorId(filehash, 0L, filename));
		if (FileUtils.pathExists(savePath))
		{
			return BitmapUtil.loadBitmap(savePath);
		}
		else if (!isIgnoreNameConcat)//用名把文件名拼接并加载
		{
			String namePath = AvatarPathUtil.buildPicPath(StoragePaths.SingerSmallImageDir, filename);
			if (FileUtils.pathExists(namePath))
			{
				return BitmapUtil.loadBitmap(namePath);
			}
		}

		// Without network the search falls back to the singer name taken from the file name.
		if (!NetworkUtils.isNetworkAvailable(context))
		{
			return loadSingerBitmap(filename, imageCallback);
		}
		// A url cached from an earlier lookup skips the server request, but only when a save path
		// is known.
		if (stringCache.containsKey(filename))
		{
			final String imageurl = stringCache.get(filename);
			if (null != imageurl && !TextUtils.isEmpty(savePath))
			{
				return loadImage(imageurl, savePath, imageCallback);
			}
		}
		//如果本地没有，则需联网
		if (!EnvManager.isOnline())
		{
			return null;
		}

		// Copied into a final local so the anonymous Runnable can capture it.
		final String filePath = savePath;
		BackgroundExecutor.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				// requestAvatar never returns null, but its url may be empty, and then no image is
				// loaded and the callback is not invoked.
				AvatarUrlInfo avatarResponse = requestAvatar(filehash, filename, maxWaitDuration);
				final String imageurl = avatarResponse.getImageUrl();
				if (imageCallback != null)
				{
					imageCallback.tag = avatarResponse.getAuthorId();
				}
	
				if (!TextUtils.isEmpty(imageurl))
				{
					String savepath = filePath;
					// The url is cached before the load, and trimming keeps the map within its
					// size of 10.
					stringCache.put(filename, imageurl);
					stringCache.trimToSize();
					// Picks a save target from the response: the author-id path is used when the
					// hash has a local file record, or when author-first lookup was asked and the
					// network is up. A non-numeric author id is logged and falls through to the
					// name-based path.
					if (TextUtils.isEmpty(savepath))
					{
						try
						{
							String str = avatarResponse.getAuthorId();
							if (!TextUtils.isEmpty(str))
							{
								int nAuthorId = Integer.parseInt(avatarResponse.getAuthorId());
	
								List<KGFile> fileList = FileDao.getByMusicHash(filehash);
								if (fileList != null && fileList.size() > 0 ||
										(isAuthorIdFirst && NetworkUtils.isNetworkAvailable(KGApplication.getAppContext()) ))
								{
									savepath = AvatarPathUtil.buildAuthorPicPath(nAuthorId);
								}
	
							}
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
						}
	
						if (TextUtils.isEmpty(savepath))
						{
							savepath = AvatarPathUtil.buildPicPath(StoragePaths.SingerSmallImageDir,
									filename);
						}
					}
	
					loadImage(imageurl, savepath, imageCallback);
				}
			}
		});
		
		// Null here means the result, if any, arrives asynchronously through imageCallback.
		return null;
	}
	
	
	/**
	 * The file name is split into artist and title, and only the artist part, index 0, is used as
	 * the singer name.
	 */
	private Bitmap loadSingerBitmap(final String fileName, final ImageCallback imageCallback)
	{
		String artistAndTitle[] = ArtistMatcher.getInstance(context).splitArtistAndTitle(fileName);
		String singer = artistAndTitle[0];
		return loadSingerImage(singer, null, imageCallback);
	}
	
	public Bitmap loadSingerImage(final String singerName, final ImageView imageView,
			final ImageCallback imageCallback)
	{
		if (TextUtils.isEmpty(singerName))
		{
			return null;
		}
		// For singer "X" the path is SingerSmallImageDir + "X.png", which is also where a
		// downloaded image is saved.
		String savePath = StoragePaths.SingerSmallImageDir + singerName + ".png";
		if (FileUtils.pathExists(savePath))
		{
			return BitmapUtil.loadBitmap(savePath);
		}
		if (stringCache.containsKey(singerName))
		{
			String imageurl = stringCache.get(singerName);
			if (null != imageurl)
			{
				return loadImage(imageurl, savePath, imageCallback);
			}
		}
		//如果本地没有，则需联网
		if (!EnvManager.isOnline())
		{
			return null;
		}
		// The inherited four-argument overload performs the remote fetch.
		return loadSingerImage(singerName, savePath, imageCallback, false);
	}
	
	/**
	 * 获取头像
	 * @param filehash filehash 文件的hash，filename都存在的情况下优先使用filehash来查找
	 * @param imagename 文件的名称
	 * @param maxWaitingDuration 请求头像最大等待时间
	 * @return AvatarUrlInfo 头像的url
	 */
	public AvatarUrlInfo requestAvatar(String filehash, String imagename, int maxWaitingDuration)
	{
		// This default empty response is returned when the request throws or yields no entries.
		AvatarUrlInfo avatarResp = new AvatarUrlInfo();
		
		try {
			OnlineAvatarRequest onlineAvatarRequest = new OnlineAvatarRequest();
			List<AvatarPathEntity> avatarPathEntityList = null;
			avatarPathEntityList = onlineAvatarRequest.requestByHashAndExtra(filehash,
					imagename,
					maxWaitingDuration);

			if (avatarPathEntityList != null && avatarPathEntityList.size() > 0 )
			{
				// Only the first entry is used, with its author id and small avatar url.
				AvatarPathEntity avatarPathEntity = avatarPathEntityList.get(0);
				avatarResp.setAuthorId(String.valueOf(avatarPathEntity.getAuthorId()));
				avatarResp.setImageUrl(avatarPathEntity.getSmallAvatarUrl());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return avatarResp;
	}

}
