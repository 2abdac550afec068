/*
 * Makes sure a cache directory exists. A regular file sitting at the path is deleted first, with
 * any exception ignored. When the path is missing, the folder is created and the integer resource
 * verID is written as text to path + ".ver". For example, a resource value of 3 writes the bytes
 * of "3". An existing folder keeps its current version file untouched.
 */
package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;

/**
 * 为缓存目录加上版本标识文件
 *
 */
public class CacheFolderVersion {
	
	/**
	 * 准备目录，如果目录不存在则创建并写入版本文件
	 * @param path：目录
	 * @param verID：目录版本的整数资源ID
	 */
	public static void prepareFolder(Context ctx, String path, int verID) {
		
		//确认文件路径是已存在的文件夹路径
		if (!FileUtils.isDirectory2(path) && !TextUtils.isEmpty(path) ) {
			//当不是路径的时候，删除此路径， 为创建此路径准备
			try {
				PathFile filePath = new PathFile(path);
				if (filePath.exists()) {
					if (!filePath.isDirectory()) {
						FileUtils.deleteFileTracked(filePath, 3);
					}
				}
			} catch (Exception e) {
			}		
		}

		boolean pathExists = FileUtils.pathExists(path);
		if (!pathExists) {
			resetFolder(ctx, path, verID, 1);			
		}
	}
	
	/**
	 * 创建path参数对应目录，并写入版本文件
	 * @param path
	 * @param verID：版本的整数资源ID
	 */
	private  static void resetFolder(Context ctx, String path, int verID, int removeMode) {
		FileUtils.createFolder(path, 0);
		byte[] ver = String.valueOf(ctx.getResources().getInteger(verID)).getBytes();
		writeFile(path+".ver", ver, 1);
	}
	
	private static void writeFile(String filename, byte[] bytes, int removeMode) {
		FileUtils.createFile(filename, removeMode); 
		FileUtils.writeBytes(filename, bytes);
	}
}
