/*
 * Merges the author-avatar and album data from a network request into an AvatarTaskEntity,
 * deciding per author which small and full-size image URLs still need downloading. It then writes
 * author ids, names and album records to the database. applyTaskResult is the entry point. It
 * reconciles the task's local path list with the online list, or adopts the online list when there
 * is no local one, and picks the album entry. It then calls saveAvatarIdsAndAlbums, saveAlbumIds
 * and mark720Updates in that order, each reading the list it has just stored on the task.
 */
package com.zaltatro.framework.avatar.task;

import android.text.TextUtils;

import com.zaltatro.lib.common.util.collection.CollectionUtil;
import com.zaltatro.android.app.player.cover.CoverStyle;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarAlbumEntity;
import com.zaltatro.framework.avatar.entity.AvatarDownloadEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarTaskEntity;
import com.zaltatro.framework.avatar.finder.LocalAuthorFinder;
import com.zaltatro.framework.avatar.request.result.RequestResult;
import com.zaltatro.framework.avatar.util.AuthorIdUtil;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;
import com.zaltatro.framework.database.AlbumDao;
import com.zaltatro.framework.database.album.AlbumDownloads;
import com.zaltatro.framework.database.AuthorAvatarDao;
import com.zaltatro.framework.database.author.AuthorNames;
import com.zaltatro.framework.database.KGMusicDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvatarResultApplier {
	
	public static void applyTaskResult(AvatarRequestManager.TaskContainer container, RequestResult resultHolder) {
		
		AvatarTaskEntity taskEntity = container.getTaskEntity();
		
		List<AvatarPathEntity> localPathList = taskEntity.getAvatarPathEntityList();
		taskEntity.setRequestDelay(resultHolder.requestDelay);
		
		// 添加网络请求到的id
		List<AvatarPathEntity> onlinePathList = resultHolder.avatarPathEntities;
		if (DebugLog.isDebugEnabled()) {
			Assertions.check(onlinePathList);
			DebugLog.logWarn("dev_avatar", "exec online task: \n" + Arrays.toString(onlinePathList.toArray()));
		}
		
		// With local entries present the local list is the one kept: online-only authors are
		// appended to it first, then every entry is checked against the online list.
		if (localPathList != null && localPathList.size() > 0) {
			
			// 把网络id加到本地的集合中
			for (AvatarPathEntity onlinePath : onlinePathList) {
				final AvatarPathEntity tempPath = findPathById(onlinePath.getAuthorId(), localPathList);
				// An online-only author is appended; if images for it already exist in the local
				// folder, those paths are used and its URL list is cleared so they are not fetched
				// again.
				if (tempPath == null) {					
					//查询本地文件夹下的头像列表
					List<String> lPList = LocalAuthorFinder.listAuthorAvatars(onlinePath.getAuthorId());
					if (lPList != null && lPList.size() > 0) {
						onlinePath.setPathList(lPList);
						onlinePath.setUrlList(null);
					}
					localPathList.add(onlinePath);
				}
			}
			
			// 拼装网络的url和本地的地址
			int size = localPathList.size();
			for (int i = 0; i < size; ++i) {
				final AvatarPathEntity lp = localPathList.get(i);
				Assertions.check(lp);
				if (lp == null) {
					continue;
				}

				// 根据本地数据的id去寻找网络地址
				AvatarPathEntity onlinePath = findPathById(lp.getAuthorId(), onlinePathList);
				if (onlinePath == null) {
					// 网络结果中没有该id, 从本地列表中移除
					localPathList.remove(i); 
					// Removing shifts later entries left, so stepping i and size back revisits the
					// same index. For example, with size 3 and index 1 removed, i goes 1 to 0 to 1
					// and size becomes 2, so the former third entry is checked. If index 0 is
					// removed, the new first entry still gets the i == 0 handling.
					--i;
					--size;
					continue;
				}

				// The online name is copied before the lookup because the DB record is keyed by
				// both id and name.
				lp.setAuthorName(onlinePath.getAuthorName());
				final AvatarDownloadEntity updateEntity = AuthorAvatarDao.getAuthorAvatar(lp.getAuthorId(), lp.getAuthorName());
				final int localAvatarNum = sizeOf(lp.getPathList());//本地图片的数量
				// Only the first entry's small avatar is decided. It gets the online URL when it
				// was never downloaded, when its DB record is gone, or when the record is expired
				// and the URL changed. An expired record with the same URL only refreshes the
				// download time and clears the URL.
				if (i == 0) {
					//添加auto_change下载状态实体 
					if (TextUtils.isEmpty(lp.getSmallAvatarPath())) {
						//从未下载过小图
						lp.setSmallAvatarUrl(onlinePath.getSmallAvatarUrl());
					} else {
						//lp.smallAvatarPath !=null 已经下载成功过 但不一定是小图
						if(updateEntity == null){
							//db映射关系被清除，所以重新下载一次
							lp.setSmallAvatarUrl(onlinePath.getSmallAvatarUrl());
							lp.setSmallAvatarPath(null);
						} else if (updateEntity.isSmallAvatarExpired()) {

							//判断本地图片的url是否修改
							if(TextUtils.equals(onlinePath.getSmallAvatarUrl(),updateEntity.getSmallAvatarUrl())){
								//url没变 暂不重新下载
								AuthorAvatarDao.saveSmallAvatarDownloadTime(lp.getAuthorId(), lp.getAuthorName());//更新上次下载时间
								lp.setSmallAvatarUrl(null);
							}else{
								//url改变 重新下载
								lp.setSmallAvatarUrl(onlinePath.getSmallAvatarUrl());
								lp.setSmallAvatarPath(null);
							}
						}
					}
				}

				// User-provided avatars and the None cover type never fetch full-size images.
				if ((updateEntity != null && updateEntity.isFromUser())//自定义头像
						|| taskEntity.getAvatarType() == CoverStyle.CoverType.None
						) {
					//用户自己上传的头像或者状态为不展示框时 
					lp.setUrlList(null);
				} else if (updateEntity == null || localAvatarNum <= 0 
						|| localAvatarNum < updateEntity.getAvatarDownNum()
						|| updateEntity.isAvatarExpired()) {

					// Otherwise full images are fetched when there is no record, no local image,
					// fewer local images than recorded, or the record has expired. The stored
					// count is online URLs plus local images, e.g. 2 URLs and 3 local files save
					// 5.
					lp.setIs720Avatar(onlinePath.is720Avatar());
					lp.setUrlList(onlinePath.getUrlList());
					AuthorAvatarDao.saveAvatarDownloadNum(lp.getAuthorId(), lp.getAuthorName(), sizeOf(lp.getUrlList()) + localAvatarNum);
				}
			}

			taskEntity.setAvatarPathEntityList(localPathList);
		} else {
			
			// Without local entries the online list is adopted as is, and each entry's small path
			// is set to the folder location built from its author id.
			for (AvatarPathEntity onlinePath : onlinePathList) {

				AvatarDownloadEntity updateEntity = AuthorAvatarDao.getAuthorAvatar(onlinePath.getAuthorId(), onlinePath.getAuthorName());
				String smallAvatarPath = AvatarPathUtil.buildAuthorPicPath(onlinePath.getAuthorId());

				// A user-provided avatar whose file is on disk keeps that file, so its small URL
				// is dropped.
				if (updateEntity != null
						&& FileUtils.isFileExist(smallAvatarPath)
						&& updateEntity.isFromUser()) {//自定义头像
					onlinePath.setSmallAvatarUrl(null);
				}

				onlinePath.setSmallAvatarPath(smallAvatarPath);

				if ((updateEntity != null && updateEntity.isFromUser())//自定义头像
						|| taskEntity.getAvatarType() == CoverStyle.CoverType.None
						) {
					//用户自己上传的头像或者状态为不展示框时
					onlinePath.setUrlList(null);

				} else {
					// With a DB record and at least as many local images as recorded, the URL list
					// is cleared. With fewer, the list stays and the recorded count is not
					// rewritten.
					int localAvatarNum = LocalAuthorFinder.listAuthorAvatars(onlinePath.getAuthorId()).size();
					if(updateEntity == null || localAvatarNum == 0){
						AuthorAvatarDao.saveAvatarDownloadNum(onlinePath.getAuthorId(), onlinePath.getAuthorName(), sizeOf(onlinePath.getUrlList()));
					} else if(localAvatarNum >= updateEntity.getAvatarDownNum()){
						//本地已有所有头像
						onlinePath.setUrlList(null);
					}


				}
			}

			taskEntity.setAvatarPathEntityList(onlinePathList);
		}
		
		// 专辑部分
		if (resultHolder.albumEntities != null && resultHolder.albumEntities.size() > 0) {
			// When the query names an album, only the matching result is used, and its recorded
			// count adds the previous entity's image paths, read before it is replaced. Otherwise
			// the first result is taken.
			int queryAlbumId = container.getTaskEntity().getQueryEntity().getAlbumId();
			if (queryAlbumId > 0) {
				// 找出对应的专辑信息
				for (AlbumAllInfoEntity aaEntity : resultHolder.albumEntities) {
					if (queryAlbumId == aaEntity.getAlbumId()) {
						AlbumAllInfoEntity albumAllInfoEntity = container.getTaskEntity().getAlbumAllInfoEntity();
						taskEntity.setAlbumAllInfoEntity(aaEntity);
						
						int size = sizeOf(aaEntity.getImagePathList()) + (albumAllInfoEntity != null ? sizeOf(albumAllInfoEntity.getImagePathList()) : 0);
						AlbumDownloads.recordDownload(aaEntity.getAlbumId(), size);
						break;
					}
				}
			} else {
				AlbumAllInfoEntity aaEntity = resultHolder.albumEntities.get(0);
				taskEntity.setAlbumAllInfoEntity(aaEntity);
				AlbumDownloads.recordDownload(aaEntity.getAlbumId(), sizeOf(aaEntity.getImagePathList()));
			}
		}

		String hash = taskEntity.getQueryEntity().getHash();
		String fileName = taskEntity.getQueryEntity().getFileName();
		List<AvatarPathEntity> avatarPathEntityList = taskEntity.getAvatarPathEntityList();

		// Album-cover tasks store author ids through saveAuthorInfo instead of the file-table
		// paths.
		boolean isUpdateFileTable = taskEntity.getAvatarType() != CoverStyle.CoverType.Album;

		saveAvatarIdsAndAlbums(isUpdateFileTable, hash, fileName, avatarPathEntityList, resultHolder.albumEntities);

		saveAlbumIds(resultHolder, taskEntity, hash, fileName);

		mark720Updates(avatarPathEntityList);
	}

	private static void saveAlbumIds(RequestResult resultHolder, AvatarTaskEntity taskEntity, String hash, String fileName) {
		if (resultHolder.albumEntities != null) {
			boolean saveOnce = true;
			for (AlbumAllInfoEntity albumAllInfoEntity : resultHolder.albumEntities) {
				// Only the first album id is written to the song row, and only when the query
				// carried no album id; saveOnce blocks every later entry.
				if (saveOnce && taskEntity.getQueryEntity().getAlbumId() <= 0) {
					saveOnce = false;
					KGMusicDao.updateAlbumId(fileName, hash, albumAllInfoEntity.getAlbumId());
				}
			}
		}
	}

	/**
	 * Linear search returning the first entry with the given author id, or null when the list is
	 * null or has no match.
	 */
	private static AvatarPathEntity findPathById(int authorId, List<AvatarPathEntity> avatarPathEntityList) {
		if (avatarPathEntityList != null) {
			for (AvatarPathEntity pathEntity : avatarPathEntityList) {
				if (pathEntity.getAuthorId() == authorId) {
					return pathEntity;
				}
			}
		}
		return null;
	}

	public static int sizeOf(List<?> list) {
		// A null list counts as 0.
		return list == null ? 0 : list.size();
	}

	public static void saveAvatarIds(boolean isUpdateFileTable, String hash, String fileName, List<AvatarPathEntity> avatarPathEntityList) {
		// Same author-id persistence as saveAvatarIdsAndAlbums without the album inserts; the list
		// must be non-null.
		List<Integer> idList = new ArrayList<Integer>(avatarPathEntityList.size());
		for (AvatarPathEntity avatarPathEntity : avatarPathEntityList) {
			idList.add(avatarPathEntity.getAuthorId());
			AuthorNames.insertAuthorName(avatarPathEntity.getAuthorName(),avatarPathEntity.getAuthorId());
		}
		if (isUpdateFileTable) {
			if (!TextUtils.isEmpty(hash)) {
				AuthorIdUtil.saveAuthorIdByHash(hash, fileName, idList);
			} else {
				AuthorIdUtil.saveAuthorIdByFileName(fileName, idList);
			}

		} else {
			AuthorIdUtil.saveAuthorInfo(fileName, hash, idList);
		}
	}

	public static void saveAvatarIdsAndAlbums(boolean isUpdateFileTable, String hash, String fileName, List<AvatarPathEntity> avatarPathEntityList, List<AlbumAllInfoEntity> albumAllInfoEntityList) {

		// Ids keep list order. Each author name is inserted with its id, and a non-empty hash keys
		// the ids by hash, otherwise by file name.
		List<Integer> idList = new ArrayList<Integer>(avatarPathEntityList.size());
		
		// 创建表数据
		for (AvatarPathEntity avatarPathEntity : avatarPathEntityList) {
			idList.add(avatarPathEntity.getAuthorId());
			AuthorNames.insertAuthorName(avatarPathEntity.getAuthorName(),avatarPathEntity.getAuthorId());
		}

		if (isUpdateFileTable) {
			if (!TextUtils.isEmpty(hash)) {
				AuthorIdUtil.saveAuthorIdByHash(hash, fileName, idList);
			} else {
				AuthorIdUtil.saveAuthorIdByFileName(fileName, idList);
			}

		} else {
			AuthorIdUtil.saveAuthorInfo(fileName, hash, idList);
		}


		// Every album result is inserted as an AvatarAlbumEntity carrying only id, URL and name.
		if (albumAllInfoEntityList != null) {
			for (AlbumAllInfoEntity albumAllInfoEntity : albumAllInfoEntityList) {
				AvatarAlbumEntity avatarAlbumEntity = new AvatarAlbumEntity();
				avatarAlbumEntity.setAlbumId(albumAllInfoEntity.getAlbumId());
				avatarAlbumEntity.setAlbumUrl(albumAllInfoEntity.getAlbumUrl());
				avatarAlbumEntity.setAlbumName(albumAllInfoEntity.getAlbumName());
				AlbumDao.insertAlbumInfo(avatarAlbumEntity);
			}
		}

	}

	private static void mark720Updates(List<AvatarPathEntity> avatarPathEntityList) {
		// Flags in the DB the authors with a non-empty URL list and the 720 flag set, i.e. those
		// about to download 720 images.
		for (AvatarPathEntity avatarPathEntity : avatarPathEntityList) {
			if (!CollectionUtil.isEmpty(avatarPathEntity.getUrlList()) && avatarPathEntity.is720Avatar()) {
				AuthorAvatarDao.markPhotoUpdatedTo720(avatarPathEntity.getAuthorId(), avatarPathEntity.getAuthorName());
			}
		}
	}
}
