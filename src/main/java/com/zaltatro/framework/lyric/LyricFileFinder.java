/*
 * Finds the lyric file for the playing track by probing the file system for .krc and .lrc files
 * under several name forms. findLyricPath searches the lyrics directory first, then a fixed
 * subfolder under each storage root, and returns the first hit or an empty string.
 * findLyricInFolder tries names in a fixed order and, as a last resort, probes the folder of the
 * current audio file. buildLyricPath joins folder, sanitized name and extension.
 */
package com.zaltatro.framework.lyric;

import android.text.TextUtils;

import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.scan.ExternalStorageScanner;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.common.entity.LyricAttributes;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricFileFinder {
	/**
	 * Storage roots, filled from the scanner on the first search that misses the lyrics directory
	 * and reused by later searches while non-null.
	 */
	public static HashSet<String> storagePaths = null;
	/**
	 * 寻找当前播放音频文件对应的歌词文件路径
	 */
	public static String findLyricPath(LyricAttributes la) { 

        String artistName = StringUtils.normalize(la.getArtistName());
        String trackName = StringUtils.normalize(la.getTrackName());
        String fileName = StringUtils.normalize(la.getFileName());

        String fileNameTemp = StringUtils.normalize(la.getFileNameTemp());
        String tmpLyricPath = findLyricInFolder(StoragePaths.LYRICS_DIR, artistName, trackName, fileName, fileNameTemp);
        if(TextUtils.isEmpty(tmpLyricPath)){
            if(storagePaths == null){
            	// Entry 1 of the scan folder list holds the set of folder paths.
            	storagePaths = ExternalStorageScanner.getScanFolders().get(1);
            }
            
            for(String folder : storagePaths){
            	// The subfolder name is appended directly, so each root must end with a separator.
            	// Roots that lack the subfolder are skipped.
            	String usbFloder = folder + "kugoumusic/";
                if(FileUtils.exists(usbFloder)){
                    tmpLyricPath = findLyricInFolder(usbFloder, artistName, trackName, fileName, fileNameTemp);
                    if(!TextUtils.isEmpty(tmpLyricPath)){
                    	DebugLog.debug("LyricFileChecker", "find lyric path:" + tmpLyricPath);
                        return tmpLyricPath;
                    }
                }
            }
            return "";
        }
        DebugLog.debug("LyricFileChecker", "find lyric path:" + tmpLyricPath);
        return tmpLyricPath;
	}

	private static String findLyricInFolder(String folder, String artistName, String trackName, String fileName, String fileNameTemp){
		// The probe order is: file name .krc, then .lrc, then temp file name .krc, then
		// artist-track .krc and .lrc. For example, artist X and track Y give X-Y.krc.
		String shortFileName = artistName + "-" + trackName;
		String savePath = buildLyricPath(folder, fileName, ".krc");
		boolean isExist = FileUtils.exists(savePath);
		if (!isExist) {
			savePath = buildLyricPath(folder, fileName, ".lrc");
			isExist = FileUtils.exists(savePath);
			if (!isExist) {
				savePath = buildLyricPath(folder, fileNameTemp, ".krc");
				isExist = FileUtils.exists(savePath);
				if(!isExist){
					savePath = buildLyricPath(folder, shortFileName, ".krc");
					isExist = FileUtils.exists(savePath);
					if (!isExist) {
						savePath = buildLyricPath(folder, shortFileName, ".lrc");
						isExist = FileUtils.exists(savePath);
						if (!isExist) {
							// Only when every name misses in the given folder does the search look
							// beside the current audio file, using the path up to and including
							// its last slash.
							String audioPath = PlaybackServiceUtil.getCurrentAudioPath();
							if (audioPath != null && audioPath.lastIndexOf("/") != -1) {
								String s = audioPath.substring(0,audioPath.lastIndexOf("/") + 1);
								
								savePath = buildLyricPath(s, fileName, ".krc");
								isExist = FileUtils.exists(savePath);
								if (isExist)
									return savePath;
								savePath = buildLyricPath(s, fileName, ".lrc");
								isExist = FileUtils.exists(savePath);
								if (isExist)
									return savePath;
								
								//在“-”两侧加空格后重试
								if (!TextUtils.isEmpty(fileName)) {
									String divString = "-";
									// The pattern needs a dash with a non-space character on each
									// side. When it matches, every dash gets spaces around it, so
									// Artist-Song is also tried as Artist - Song.
									Pattern p = Pattern.compile("[^ ]" + divString
											+ "[^ ]");
									Matcher matcher = p.matcher(fileName);
									matcher.reset();
									if (matcher.find()) {
										String tempFileName = fileName.replace(
												divString,
												" " + divString + " ");
										savePath = buildLyricPath(s, tempFileName, ".krc");
										isExist = FileUtils.exists(savePath);
										if (isExist)
											return savePath;
										savePath = buildLyricPath(s, tempFileName, ".lrc");
										isExist = FileUtils.exists(savePath);
										if (isExist)
											return savePath;
									}
								}
							}
							// When nothing is found anywhere the result is an empty string, which
							// findLyricPath treats as a miss.
							savePath = "";
						}
					}
				}
			}
		}
		return savePath;
	}

	private static String buildLyricPath(String folder, String shortFileName, String ext){
		return folder
				+ MusicUtils.sanitizeFileName(shortFileName)
				+ ext;
	}
}
