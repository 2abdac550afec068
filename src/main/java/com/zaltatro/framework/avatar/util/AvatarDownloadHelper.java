/*
 * Helpers for avatar downloads. They choose which image URLs still need fetching: at most five
 * candidates, minus those that already have a local file named by the URL's SHA-1, capped at
 * maxCount. They also stream a response into an existing file, list and tidy the local avatar
 * files, and trim the URL lists of a task entity. prepareTaskEntity trims those lists by the
 * auto-download preference and Wi-Fi; clearExistingUrls nulls URLs whose cached file exists. Both
 * change the entity in place and return it. The SHA-1 hex of a URL is the file-name key that every
 * lookup here shares with AvatarUrlUtil's save paths.
 */
package com.zaltatro.framework.avatar.util;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zaltatro.android.app.bytecounter.ByteCountRecorder;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.NetworkRequestTypes;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.avatar.ImageFileFilter;
import com.zaltatro.framework.avatar.apm.AvatarTaskApm;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarTaskEntity;
import com.zaltatro.framework.avatar.protocol.AvatarDownloadApm;
import com.zaltatro.framework.avatar.protocol.AvatarFullScreenImageUrl;
import com.zaltatro.framework.avatar.protocol.ImageUrlComparator;
import com.zaltatro.framework.database.AuthorAvatarDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 下载辅助类
 */
public class AvatarDownloadHelper {

	/**
	 * 筛选需要下载的头像地址
	 */
	public static List<String> selectDownloadUrls(List<String> list, String localPath, int maxCount) {
		// Any exception (a null list, for example) is swallowed, and whatever was collected so far
		// is returned, possibly empty.
		ArrayList<String> listCDNTemp = new ArrayList<String>();
		try {
			List<String> listTemp = new ArrayList<String>();
			List<AvatarFullScreenImageUrl> listUrl = toImageUrlList(list);
			// Sorts by the hash keys taken from the URLs. Only the first five after sorting are
			// considered.
			Collections.sort(listUrl, new ImageUrlComparator());
			int size = 0;
			if (listUrl.size() > 5) {
				size = 5;
			} else {
				size = listUrl.size();
			}
			
			for (int i = 0; i < size; i++) {
				listTemp.add(listUrl.get(i).getImageUrl());
			}
			int count = 0;
			for (int i = 0; i < listTemp.size(); i++) {
				String key = sha1Hex(listTemp.get(i));
				// Example: five candidates, the first two cached, maxCount 2 → the third and
				// fourth URLs are chosen. Each check lists the directory again.
				if (!hasLocalFile(key, ".jpg", localPath) &&
						count < maxCount) {
					listCDNTemp.add(listTemp.get(i));
					count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listCDNTemp;
	}

	private static List<AvatarFullScreenImageUrl> toImageUrlList(List<String> splitUrl) {

		List<AvatarFullScreenImageUrl> imageUrlTemp = new ArrayList<AvatarFullScreenImageUrl>();

		for (String url : splitUrl) {
			imageUrlTemp.add(new AvatarFullScreenImageUrl(url, extractHashKey(url)));
		}
		return imageUrlTemp;
	}

	/**
	 * For a URL ending in "jpg", takes the text between the last '/' and the last '.':
	 * ".../ab12.jpg" → "ab12". Any other URL gets "0".
	 */
	private static String extractHashKey(String imageUrl) {
		String hashKey = "0";
		if (!TextUtils.isEmpty(imageUrl) && imageUrl.endsWith("jpg")) {
			hashKey = imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.lastIndexOf('.'));
		}
		return hashKey;
	}

	/**
	 * 筛选需要下载的头像地址
	 */
	public static List<String> selectDownloadUrlsWithLog(List<String> list, String localPath, int maxCount) {
		// Same selection as selectDownloadUrls, but the URLs keep their input order (no sorting)
		// and each pick is logged.
		List<String> listCDNTemp = new ArrayList<String>();
		try {
			DebugLog.logDebug("hch-720avatar", "解码720全屏头像后的地址列表长度：" + list.size());
			List<String> listTemp = new ArrayList<String>();
			int size = 0;
			if (list.size() > 5) {
				size = 5;
			} else {
				size = list.size();
			}
			
			for (int i = 0; i < size; i++) {
				listTemp.add(list.get(i));
			}
			
			int count = 0;
			for (int i = 0; i < listTemp.size(); i++) {
				String key = sha1Hex(listTemp.get(i));
				if (!hasLocalFile(key, ".jpg", localPath) &&
						count < maxCount) {
					listCDNTemp.add(listTemp.get(i));
					DebugLog.logDebug("hch-720avatar", "add download 720 avatar file = " + listTemp.get(i));
					count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listCDNTemp;
	}

	/**
	 * 相关目录下是否有该文件
	 */
	public static boolean hasLocalFile(String hashKey, String imageSuffixName, String imageLocalPath) {
		boolean isExist = false;
		if (hashKey == null) {
			return false;
		}
		// A missing or unreadable directory (null listing) counts as no file.
		File[] listFiles = FileUtils.listFiles(imageLocalPath);
		if (listFiles == null) {
			return false;
		}
		for (File f : listFiles) {
			String tempName = f.getName();
			// A prefix match, so "key_480.jpg" also counts as a local file for "key".
			if (tempName.startsWith(hashKey) && tempName.endsWith(imageSuffixName)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * 计算 sha1 摘要的十六进制字符串，失败时使用 hashCode
	 */
	public static String sha1Hex(String str) {
		try {
			// SHA-1 gives 40 hex characters. If the algorithm is unavailable, the decimal hashCode
			// is used instead, so keys differ in form. getBytes() uses the platform default
			// charset.
			MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
			mDigest.update(str.getBytes());
			return toHex(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(str.hashCode());
		}
	}

	/**
	 * 转为十六进制字符串
	 */
	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The & 0xFF turns a signed byte into 0..255. Single digits are padded: 0x0A → "a" →
			// "0a".
			String toHexString = Integer.toHexString(b & 0xFF);
			if (toHexString.length() == 1)
				sb.append('0');
			sb.append(toHexString);
		}
		return sb.toString();
	}

	/**
	 * 从流下载，仅写入已存在的文件
	 */
	public static Pair<Boolean, Long> saveStreamToFile(String destination, InputStream in, NetworkRequestTypes.ContentBytes contentBytes, FileUtils.Marker marker) {
		boolean res = false;
		long resLen = 0;
		FileOutputStream output = null;

		try {
			final PathFile destinationFile = new PathFile(destination);
			// Writes only into a file that already exists, overwriting it. Otherwise the stream is
			// left unread and (false, 0) is returned.
			if (destinationFile.exists()) {
				output = new FileOutputStream(destinationFile, false);

				int len;
				byte[] buffer = new byte[1024 * 4];
				while ((len = in.read(buffer)) != -1) {
					output.write(buffer, 0, len);
					output.flush();
					// Each chunk is counted in the global byte counter and, if given, in
					// contentBytes. resLen keeps the bytes already written even if a later error
					// sets the result to false.
					ByteCountRecorder.addBytes(len);
					if (contentBytes != null) {
						contentBytes.add(len);	
					}
					resLen += len;
				}
				// Closing explicitly before setting res means a close failure is reported as
				// false. The finally block closes the stream on the exception paths. The input
				// stream is not closed here.
				output.close();
				res = true;
			}
		} catch (final Exception e) {
			if (DebugLog.isDebugEnabled())
				DebugLog.logErrorDefault(Log.getStackTraceString(e));
			res = false;
		} finally {
			FileUtils.closeQuietly(output);
		}
		return new Pair<Boolean, Long>(res, resLen);
	}

	/**
	 * 文件过滤
	 */
	public static File[] listAvatarFiles(String path) {
		// 44 characters is a 40-character SHA-1 hex name plus ".jpg", the form of the 720 save
		// paths. Longer names that contain "_" are counted as 480. Custom singer photos are
		// excluded from both counts.
		File[] files = FileUtils.listFilesFiltered(path, new ImageFileFilter());
		
		if(files != null) {
			// 文件名长度为44的认为是720歌手头像，超过44且包含"_"的认为是480歌手头像
			int count480 = 0;
			int count720 = 0;
			for(File file : files) {
				String fileName = file.getName();
				if(fileName != null && !fileName.contains("customsingerphoto")) {
					if(fileName.length() > 44 && fileName.contains("_")) {
						count480 ++;
					}else if(fileName.length() == 44) {
						count720 ++;
					}
				}
			}
			
			// 480 files are deleted only when both sizes are present. The directory is then listed
			// again so the returned array leaves out the deleted files.
			if(count720>0 && count480>0) {
				// 删除480尺寸
				for(File file : files) {
					String fileName = file.getName();
					if(fileName != null && !fileName.contains("customsingerphoto")) {
						if(fileName.length() > 44 && fileName.contains("_")) {
							// 删除480文件
							FileUtils.deleteFile(file);
							DebugLog.logDebug("hch-avatar-update", "delete the old 480 avatar: " + fileName);
						}
					}
				}
				
				// 更新文件列表
				files = FileUtils.listFilesFiltered(path, new ImageFileFilter());
			}
		}
		
		return files;
	}

	/**
	 * 在本地文件列表中将自定义歌手头像倒序排列
	 */
	public static void sortCustomPhotos(File[] files) {
		if (files == null || files.length == 0) {
			return;
		}
		// Reverses the block of count files that starts at the first custom photo. Example: custom
		// photos at 2, 3 and 4 → start 2, end 4, reordered 4, 3, 2. The block matches the custom
		// photos only when they sit next to each other.
		int start = -1;
		int count = 0;
		for (int i = 0; i < files.length; i++) {
			// 在列表中找到第一个自定义歌手头像的索引值
			if (files[i].getAbsolutePath().contains("customsingerphoto")) {
				start = i;
				break;
			}
		}
		// 再算出自定义歌手头像个数
		for (int i = 0; i < files.length; i++) {
			if (files[i].getAbsolutePath().contains("customsingerphoto")) {
				count++;
			}
		}
		// 算出最后一张的索引值

		int end = start + count - 1;
		// 需要调整顺序的条件
		if (count > 1 && start >= 0 && end < files.length) {
			ArrayList<File> temp = new ArrayList<File>();
			for (int i = end; i >= start; i--) {
				temp.add(files[i]);
			}
			for (int i = start; i <= end; i++) {
				if (temp.size() > 0) {
					files[i] = temp.get(0);
					temp.remove(0);
				}
			}
		}
	}

  public static AvatarTaskEntity prepareTaskEntity(AvatarTaskEntity taskEntity) {
    // Toast queries are returned unchanged: no preference or network limits apply.
    if (taskEntity.getQueryEntity().isToast()) {
      return taskEntity;
    }
    // 自动下载开关
    if (!PlayerPrefs.getInstance().isAutoDownloadAvatar()) {
      // 直接清除下载地址
      clearDownloadUrls(taskEntity);
    } else {
      // Wi-Fi is checked once and the same value is given to both limiters.
      boolean isWifi = NetworkUtils.isWifi(KGCommonApplication.getAppContext());
      // 限制2+2仅wifi 下载
      limitPathListUrls(taskEntity, isWifi);
      // 限制全屏仅wifi 下载
      limitAlbumUrls(taskEntity, isWifi);
    }
    return taskEntity;
  }

  private static void limitAlbumUrls(AvatarTaskEntity taskEntity, boolean isWifi) {
    // 处理全屏头像的下载控制
    AlbumAllInfoEntity albumAllInfoEntity = taskEntity.getAlbumAllInfoEntity();
    if (albumAllInfoEntity != null) {
      List<String> imageUrlList = albumAllInfoEntity.getImageUrlList();
      if (imageUrlList != null && imageUrlList.size() > 0) {
        imageUrlList =
            imageUrlList.subList(0, isWifi ? Math.min(imageUrlList.size(), 5) : 1);
        albumAllInfoEntity.setImageUrlList(imageUrlList);
      }
    }
  }

  private static void limitPathListUrls(AvatarTaskEntity taskEntity, boolean isWifi) {
    // 控制 2+2 歌手头像的下载
    List<AvatarPathEntity> avatarPathEntityList = taskEntity.getAvatarPathEntityList();
    if (avatarPathEntityList != null) {
      // With five or more entries, each entry keeps only its first non-empty URL, even on Wi-Fi.
      boolean shouldDownOne = avatarPathEntityList.size() >= 5;
      for (int i = 0, size = avatarPathEntityList.size(); i < size; i++) {
        AvatarPathEntity avatarPathEntity = avatarPathEntityList.get(i);
        List<String> urlList = avatarPathEntity.getUrlList();
        List<String> pathList = avatarPathEntity.getPathList();
        if (urlList != null) {
          // Off Wi-Fi, an entry with more than one local path whose avatar is not stale has all
          // its URLs dropped.
          if (pathList != null && pathList.size() > 1 && !isWifi && !AuthorAvatarDao.isAvatarStale(avatarPathEntity.getAuthorId(), avatarPathEntity.getAuthorName())) {
            // 清除下载地址
            avatarPathEntity.setUrlList(null);
            continue;
          }

          // Null and empty URLs are skipped. An entry with no non-empty URL is left as it is.
          for (String url : urlList) {
            if (!TextUtils.isEmpty(url)) {
              // Example: off Wi-Fi, entry 0 keeps one URL and later entries keep none. On Wi-Fi
              // with three entries, the lists are untouched.
              if (!isWifi && i > 0) {
                // 除首个外，均不下载
                avatarPathEntity.setUrlList(null);
              } else if (shouldDownOne || !isWifi) {
                // 只下载一个 url
                List<String> urls = new ArrayList<>(1);
                urls.add(url);
                avatarPathEntity.setUrlList(urls);
              }
              // 直接跳出循环，使得每个只下载一个 url
              break;
            }
          }
        }
      }
    }
  }

  private static void clearDownloadUrls(AvatarTaskEntity taskEntity) {
    // APM 结束上报
    AvatarTaskApm apmModel = taskEntity.getQueryEntity().getFullAvatarApm();
    // The full-screen and album labels get the same error code and are forbidden in the APM
    // reporter before the URLs are cleared.
    if (apmModel != null) {
      apmModel.setFullErrorCode(22);
      apmModel.setAlbumErrorCode(22);
      AvatarDownloadApm.getInstance().forbid(apmModel.getFullLabel());
      AvatarDownloadApm.getInstance().forbid(apmModel.getAlbumLabel());
    }
    // 清除全屏头像地址
    AlbumAllInfoEntity albumAllInfoEntity = taskEntity.getAlbumAllInfoEntity();
    if (albumAllInfoEntity != null) {
      albumAllInfoEntity.setImageUrlList(null);
    }
    // 清除下载地址
    List<AvatarPathEntity> avatarPathEntityList = taskEntity.getAvatarPathEntityList();
    if (avatarPathEntityList != null) {
      for (AvatarPathEntity avatarPathEntity : avatarPathEntityList) {
        if (avatarPathEntity != null) {
          avatarPathEntity.setUrlList(null);
        }
      }
    }
  }

  public static AvatarTaskEntity clearExistingUrls(AvatarTaskEntity taskEntity) {
    List<AvatarPathEntity> avatarPathEntityList = taskEntity.getAvatarPathEntityList();
    if (avatarPathEntityList != null) {
      for (AvatarPathEntity avatarPathEntity : avatarPathEntityList) {
        // 清除 2+2 已有文件的地址
        List<String> urlList = avatarPathEntity.getUrlList();
        int authorId = avatarPathEntity.getAuthorId();
        if (urlList != null) {
          for (int i = 0, size = urlList.size(); i < size; i++) {
            String url = urlList.get(i);
            // 缓存文件中存在头像，则无需下载
            if (FileUtils.pathExists(AvatarUrlUtil.buildAvatarCachePath(authorId, url))) {
              // The URL is set to null, not removed, so indexes and size stay the same. Consumers
              // must skip null entries.
              urlList.set(i, null);
            }
          }
        }
      }
    }
    // 清除全屏已有文件的地址
    AlbumAllInfoEntity albumAllInfoEntity = taskEntity.getAlbumAllInfoEntity();
    List<String> albumAvatarUrlList = albumAllInfoEntity == null ? null : albumAllInfoEntity.getImageUrlList();
    if (albumAvatarUrlList != null) {
      for (int i = 0, size = albumAvatarUrlList.size(); i < size; i++) {
        String url = albumAvatarUrlList.get(i);
        // 缓存文件中存在头像，则无需下载
        if (FileUtils.pathExists(AvatarUrlUtil.buildAlbumAvatarPath(albumAllInfoEntity.getAlbumId(), url))) {
          albumAvatarUrlList.set(i, null);
        }
      }
    }
    return taskEntity;
  }
}
