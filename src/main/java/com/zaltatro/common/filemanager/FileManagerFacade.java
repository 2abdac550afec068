/*
 * Forwards file, holder and download-record operations to FileDao, FileHolderDao and
 * FileDownloadDao through static methods, so callers never reach the DAOs directly. Most methods
 * pass their arguments straight through. The ones with logic build a KGFile with derived pinyin
 * and digit fields before inserting it, spread a delete across all three DAOs keyed by file id,
 * and regroup flat holder rows into per-file maps. The file id returned by insertFile or
 * addFileToHolder is the key the holder and download methods take afterwards. The class keeps no
 * state of its own.
 */
package com.zaltatro.common.filemanager;

import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.database.FileDownloadDao;
import com.zaltatro.common.filemanager.database.FileHolderDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.utils.ChineseTextUtils;
import com.zaltatro.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class FileManagerFacade {

    /**
     * 根据userKey获取文件信息
     *
     * @param userKey
     * @return
     */
    public static KGFile findFileByKey(String userKey) {
        return FileDao.getByUserKey(userKey);
    }
    
    /**
     * 根据musicHash查找文件信息
     * @param hash
     * @return
     */
    public static List<KGFile> findFilesByHash(String hash){
        return FileDao.getByMusicHash(hash);
    }
    
    /**
     * 根据musicHash和Quality查找文件信息
     * @param hash
     * @return
     */
    public static KGFile findFileByHash(String hash, int quality){
        return FileDao.getByHashAndQuality(hash, quality);
    }
    

    /**
     * 根据hash和holdertype查找文件信息
     *
     * @param holdertype
     * @return
     */
    public static List<KGFile> findFilesByHashAndHolderType(String hash, int holdertype) {
        return FileDao.getByHashAndHolder(hash, holdertype);
    }
    
    /**
     * 新增文件，歌手名和歌曲名的拼音及数字形式在此计算
     * @param filepath 文件路径
     * @param fullname 文件名称，带扩展名称
     * @param quality 文件对应的品质
     * @param bitrate 文件码率
     * @param duration 文件时长
     * @param pinyinName 名称拼音
     * @param pinyinNameSimple 名称拼音简写
     * @param digitName 名称数字形式
     * @param digitNameSimple 名称数字形式简写
     * @param filesize 文件大小
     * @param mimetype 文件类型
     * @param singer 歌手名
     * @param trackName 歌曲名
     * @return FileDao插入的返回值
     */    
    public static long insertFile(String filepath,
            String fullname,
            int quality,
            int bitrate,
            long duration,
            String pinyinName,
            String pinyinNameSimple,
            String digitName,
            String digitNameSimple,
            long filesize,
            String mimetype,
            String singer,
            String trackName
           
    ) {
        // The entity is filled field by field. The name pinyin and digit values are stored as
        // passed in, while the singer and track pinyin and digit fields are derived further down.
        KGFile file = new KGFile();
        file.setFilePath(filepath);
        // Display name and extension are both split from fullname, not from filepath.
        String displayname = FileUtils.getFileNameWithoutExtension(fullname);
        file.setDisplayName(displayname);
        String extension = FileUtils.getExtension(fullname);
        file.setExtension(extension);
        file.setQuality(quality);
        
        file.setDuration(duration);
        file.setBitrate(bitrate);
        // Source path starts out equal to the file path.
        file.setSourcePath(filepath);
        file.setSinger(singer);
        file.setTrackName(trackName);
       
        file.setPinyinName(pinyinName);
        file.setPinyinNameSimple(pinyinNameSimple);
        file.setDigitName(digitName);
        file.setDigitNameSimple(digitNameSimple);
        file.setFileSize(filesize);       
        file.setMimeType(mimetype);
        
        // Element 0 of the segments feeds the full pinyin field and element 1 the simple one, so
        // the split must yield at least two entries. Each digit string is computed from the same
        // element as its pinyin partner, which keeps every pinyin and digit pair in step.
        String[] sortedSingers = ChineseTextUtils.toPinyinSegments(singer);
        String t9s = ChineseTextUtils.toT9Digits(sortedSingers[0].toCharArray());
        String t9sSimple = ChineseTextUtils.toT9Digits(sortedSingers[1].toCharArray());
        file.setPinyinSinger(sortedSingers[0]);
        file.setPinyinSingerSimple(sortedSingers[1]);
        file.setDigitSinger(t9s);
        file.setDigitSingerSimple(t9sSimple);
        
        // The track name goes through the same two-element split as the singer and fills the song
        // pinyin and digit fields.
        String[] sortedTitles = ChineseTextUtils.toPinyinSegments(trackName);
        String titleT9s = ChineseTextUtils.toT9Digits(sortedTitles[0].toCharArray());
        String titleT9ssimple = ChineseTextUtils.toT9Digits(sortedTitles[1].toCharArray());
        file.setPinyinSong(sortedTitles[0]);
        file.setPinyinSongSimple(sortedTitles[1]);
        file.setDigitSong(titleT9s);
        file.setDigitSongSimple(titleT9ssimple);
        
                
        // The id from FileDao.insert is returned unchanged.
        return FileDao.insert(file);
    }
    
    /**
     * 根据musichash和品质获取下载信息
     * @param musichash
     * @param quality
     * @return
     */
    public static KGFileDownloadInfo getDownloadInfoByHash(String musichash, int quality){
        return FileDownloadDao.getByHashAndQuality(musichash, quality);
    }
    
    /**
     * 根据holder获取下载信息列表
     * @param holdertype
     * @return
     */
    public static List<KGFileDownloadInfo> getDownloadInfosByHolderType(int holdertype){
        return FileDownloadDao.getByHolder(holdertype);
    }
    
    /**
     * 根据fileid获取下载信息
     * @param fileid
     * @return
     */
    public static KGFileDownloadInfo getDownloadInfoById(long fileid){
        return FileDownloadDao.getByFileId(fileid);
    }
    
    /**
     * 根据fileids获取下载信息列表
     * @param fileids
     * @return
     */
    public static List<KGFileDownloadInfo> getDownloadInfosByIds(List<Long> fileids){
        return FileDownloadDao.getByFileIds(fileids);
    }
    
    /**
     * 根据fileid和FileHolder的类型判断该fileHolder是否已经存在
     *
     * @param fileid
     * @param fileholder
     * @return
     */
    public static boolean hasFileHolder(long fileid, FileHolder fileholder){
        // Matches on holder type only, so any holder of that type on the file counts and
        // fileholder's name is ignored. A null list and an empty list both give false.
        List<FileHolder> holders = FileHolderDao.getByFileIdAndType(fileid, fileholder.getHolderType());
        return holders != null && holders.size() > 0;
    }
        
    /**
     * 保存fileholder
     * @param fileid
     * @param fileholder
     * @return
     */
    public static boolean saveFileHolder(long fileid, FileHolder fileholder){
        long result = FileHolderDao.insertHolder(fileid, fileholder.getHolderName(), fileholder.getHolderType());
        // A DAO result of -1 is read as a failed insert; any other value, including 0, counts as
        // saved.
        return result != -1;
    }
    
    /**
     * 删除file holder
     * @param fileid
     * @param fileholder
     */
    public static void removeFileHolder(long fileid, FileHolder fileholder) {
        // Deletes by file id and holder type, the same key hasFileHolder checks, so the holder
        // name plays no part.
        FileHolderDao.deleteByFileIdAndType(fileid, fileholder.getHolderType());
    }
    
    public static void deleteHolder(FileHolder fileholder){
        FileHolderDao.deleteHolder(fileholder);
    }
    
    /**
     * 删除holder type
     * @param holdertype
     */
    public static void removeHolderType(int holdertype) {
        FileHolderDao.deleteByHolderType(holdertype);
    }
    
    /**
     * 根据文件id更新文件的保存路径
     * 
     * @param fileid
     * @param path
     */
    public static void updateFilePath(long fileid, String path) {
        FileDao.updatePath(fileid, path);
    }
    
    /**
     * 更新已下载大小和文件大小
     * @param fileid
     * @param downloadSize
     * @param totalSize
     */
    public static void updateDownloadProgress(long fileid, long downloadSize, long totalSize) {
        FileDownloadDao.updateSizes(fileid, downloadSize, totalSize);
    }
    
    /**
     * 保存下载信息
     * 
     * @param fileid
     * @param downloadSize
     * @param url
     */
    public static void saveDownloadInfo(long fileid, long downloadSize, String url, String tmppath, String hash, long totalSize, String musichash, String userKey) {
        FileDownloadDao.insertDownloadInfo(fileid, downloadSize, url, tmppath, hash, totalSize, musichash, userKey);
    }
    
    /**
     * 保存文件以及holder，fileInfo为null时返回-1
     * @param fileInfo
     * @return fileid
     */
    public static long addFileToHolder(KGFile fileInfo, FileHolder fileHolder) {
        // -1 marks "no file". A null fileInfo returns it without calling the DAO; otherwise the id
        // comes straight from insertWithHolder, which stores the file and holder in one call.
        long fileId = -1;
        if (fileInfo == null) {
            return fileId;
        } else {
            fileId = FileDao.insertWithHolder(fileInfo, fileHolder);
        }
        return fileId;
    }
    
    /**
     * 根据fileid删除文件
     * @param fileid
     * @return
     */
    public static boolean deleteFileById(long fileid){
        // The file row is deleted first, then its holders and download records. The holder and
        // download deletes run even when no file row matched, and only the file delete decides the
        // returned value.
        int result = FileDao.deleteById(fileid);
        FileHolderDao.deleteByFileId(fileid);
        FileDownloadDao.deleteByFileId(fileid);   
        return result != 0;
    }
    
    public static void deleteFilesByIds(long[] fileIds) {
        // Does the same three-table cleanup as deleteFileById for a batch of ids, but reports no
        // result.
        FileDao.deleteByIds(fileIds);
        FileHolderDao.deleteByFileIds(fileIds);
        FileDownloadDao.deleteByFileIds(fileIds);
    }
    
    /**
     * 根据文件ID查询文件元数据
     * @param fileid
     * @return
     */
    public static KGFile getFileById(long fileid) {
        return FileDao.getById(fileid);
    }

    /**
     * 根据fileIds来查询歌曲文件元数据
     * @return
     */
    public static List<KGFile> getFilesByIds(long[] fileids) {
        return FileDao.getByIds(fileids);
    }
    
    /**
     * 更新文件信息
     * @param fileinfo
     */
    public static void updateFileNames(KGFile fileinfo) {
        FileDao.updateNames(fileinfo);

    }
    
    /**
     * 根据musichash和quality来查询holders
     * @param musichash
     * @param quality
     * @return 
     */
    public static List<FileHolder> getFileHoldersByHash(String musichash,
            int quality) {
        return FileHolderDao.getByMusicHashAndQuality(musichash, quality);
    }
    
    /**
     * 根据holder查询fileholder列表
     * @param fileholder
     * @return
     */
    public static List<FileHolder> getFileHoldersByHolder(FileHolder fileholder) {
        return FileHolderDao.getHolders(fileholder);
    }

    /**
     * 根据holder type查询fileholder并返回
     * @param holdertype
     * @return
     */
    public static List<FileHolder> getFileHoldersByHolderType(int holdertype) {
        return FileHolderDao.getByHolderType(holdertype);
    }
    
    /**
     * 根据fileids获取holders，按fileid分组
     * @param fileids
     * @return
     */
    public static Map<Long, List<FileHolder>> getFileHoldersByIds(List<Long> fileids){
        // Stays null unless the DAO returns at least one holder, so callers get null rather than
        // an empty map.
        Map<Long, List<FileHolder>> idHolders = null;

        List<FileHolder> holders = FileHolderDao.getHoldersByFileIds(fileids);

        if (holders != null && holders.size() > 0) {
            idHolders = new HashMap<Long, List<FileHolder>>();
            // Groups holder rows by file id and keeps the DAO order within each list. For example,
            // rows for files 5, 5 and 7 become {5: [first, second], 7: [third]}. Null rows are
            // skipped.
            for (int i = 0; i < holders.size(); i++) {
                FileHolder holder = holders.get(i);
                if (holder == null) {
                    continue;
                }
                List<FileHolder> holderList = idHolders.get(holder.getFileId());
                if (holderList == null) {
                    holderList = new ArrayList<FileHolder>();
                    idHolders.put(holder.getFileId(), holderList);
                }
                holderList.add(holder);
            }
        }
        return idHolders;
    }
    
    /**
     * 通过fileListId获取holderType的列表，
     * @return 
     */
    public static  Map<Long, List<FileHolderType>> getHolderTypesByIds(List<Long> fileListId) {
        // Reuses the grouped holders and turns each file's list into distinct holder types. The
        // result is null under the same condition as getFileHoldersByIds.
        Map<Long, List<FileHolder>> idHolders = getFileHoldersByIds(fileListId);
        Map<Long, List<FileHolderType>> idHoldertypes = null;

        if (idHolders != null && idHolders.size() > 0) {
            idHoldertypes = new HashMap<Long, List<FileHolderType>>();
            Set<Entry<Long, List<FileHolder>>> sets = idHolders.entrySet();
            for (Entry<Long, List<FileHolder>> entry : sets) {
                // Every file id in the grouped map gets an entry. If all of a file's holders map
                // to FILE_HOLDER_TYPE_NONE, its list is left empty.
                List<FileHolderType> holdertypes = new ArrayList<FileHolderType>();
                idHoldertypes.put(entry.getKey(), holdertypes);
                List<FileHolder> holders = entry.getValue();
                for (FileHolder holder : holders) {
                    FileHolderType holderType = FileHolderType.fromCode(holder.getHolderType());

                    // Types mapping to FILE_HOLDER_TYPE_NONE are dropped and repeats are kept
                    // once. Two holders of one type plus one whose code maps to NONE yield a
                    // one-element list.
                    if (holderType != FileHolderType.FILE_HOLDER_TYPE_NONE
                            && !holdertypes.contains(holderType)) {
                        holdertypes.add(holderType);
                    }
                }
            }
        }
        return idHoldertypes;
    }
    
    /**
     * 根据fileid获取holder type
     * @param fileid
     * @return
     */
    public static List<FileHolderType> getHolderTypesById(long fileid) {
        // Builds the same distinct, NONE-free type list as getHolderTypesByIds, but for a single
        // file. The list is empty rather than null when no holder yields a type.
        List<FileHolder> holders = FileHolderDao.getByFileId(fileid);
        ArrayList<FileHolderType> holderTypes = new ArrayList<FileHolderType>();
        for(FileHolder holder : holders){
            FileHolderType holdertype = FileHolderType.fromCode(holder.getHolderType());
            if (holdertype != FileHolderType.FILE_HOLDER_TYPE_NONE && !holderTypes.contains(holdertype)) {
                holderTypes.add(holdertype);
            }
        }
        return holderTypes;
    }
    
    /**
     * 判断是否有指定的fileholder
     * @param userKey
     * @param fileholder
     * @return
     */
    public static boolean hasHolderForFileKey(String userKey, FileHolder fileholder){
        // The user key is resolved to a file first; an unknown key gives false without querying
        // holders.
        KGFile mfile = findFileByKey(userKey);
        if(mfile != null){
            return hasFileHolder(mfile.getFileId(), fileholder);
        }
        return false;
    }
    
    /**
     * 更新文件
     * @param file
     * @return
     */
    public static boolean updateFile(KGFile file){
    	return FileDao.updateFile(file);
    }
    
    public static KGFile[] getFileArrayByIds(long[] fileIds) {
    	return FileDao.getArrayByIds(fileIds);
    }
    
    public static KGFile getFileByPath(String path) {
    	return FileDao.findByPath(path);
    }
    
    public static void insertFiles(KGFile[] files){
    	FileDao.insertAll(files);
    }
    
    public static int insertDownloadInfos(KGFileDownloadInfo[] download_infos){
    	return FileDownloadDao.insertDownloadInfos(download_infos);
    }
    
    public static ArrayList<KGFile> findFiles(Collection<KGFile> fileentitys){
    	return FileDao.findByFiles(fileentitys);
    }
    
    /**
     * Attaches the same holder name and type to every id in fileids, and passes the DAO's int
     * result back unchanged.
     */
    public static int insertHolders(long[] fileids, String holdername, int holdertype){        
        return FileHolderDao.insertHolders(fileids, holdername, holdertype);
    }
    
    public static List<FileHolder> getFileHolders(long fileid) {
        return FileHolderDao.getByFileId(fileid);
        
    }
}
