/*
 * Maps storage holder types, cache slots and file-class ids to directories, and builds download
 * file names and destination paths from them. Holder directories, cache directories (key 0 is the
 * default cache), file-class directories and a no-rename set live in sparse arrays filled by the
 * constructor and the setters. The name builders produce a file name, resolveDownloadPath places
 * it in a directory, and locateHolder maps a path back to its directory kind. The move methods use
 * all of these to relocate files and notify the single PathChangeListener. An sdcard-change
 * listener rewrites the default cache and offline directories when the storage root switches.
 */
package com.zaltatro.common.filemanager;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.common.constant.SdcardManager;
import com.zaltatro.common.constant.SdcardMgrBase;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.database.FileDownloadDao;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeleteMessageProvider;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.StringUtils;

import java.io.File;

import org.json.JSONArray;

public class DirectoryManager {
    /**
     * Single receiver of (newPath, oldPath) after a successful move. Null means no notification;
     * setPathListener replaces any earlier listener.
     */
    private PathChangeListener pathListener;


    /**
     * Callback raised after moveFileToHolder or moveFileToHolderChecked has placed a file at a new
     * path, with the new path first.
     */
    public interface PathChangeListener
    {
        public void onPathChanged(String newPath,String oldPath);

    }

	/**
	 * True only for a non-null file with a non-empty path that exists on disk. Null or empty input
	 * yields false with no disk access.
	 */
	public static boolean fileExists(KGFile mFile) {
		boolean exists=false;
		if (mFile != null && !TextUtils.isEmpty(mFile.getFilePath())) {
			PathFile pathFile = new PathFile(mFile.getFilePath());
			exists =  pathFile.exists();
		}
		return exists;
	}
	
	/**
	 * Like fileExists, but a record whose file size is zero or negative counts as absent even if
	 * the path exists.
	 */
	public static boolean downloadFileExists(KGFileDownloadInfo mFileStatus) {
		boolean exists=false;
		if (mFileStatus != null && !TextUtils.isEmpty(mFileStatus.getFilePath())&&mFileStatus.getFileSize()>0) {
			PathFile pathFile = new PathFile(mFileStatus.getFilePath());
			exists = pathFile.exists();
		}
		return exists;
	}

    /**
     * Holder type code to target directory, filled only through setHolderDir, so no stored value
     * is empty.
     */
    private SparseArray<String> holderDirs = new SparseArray<String>();
    /**
     * Bitwise OR of every holder type code ever passed to setHolderDir with a non-empty dir. It is
     * never cleared, and setting a dir again for the same type leaves it unchanged.
     */
    private int holderMask=0;
    /**
     * Cache directories keyed by holder type. Key 0 is the default cache used by
     * resolveDownloadPath when no more specific directory exists.
     */
    private SparseArray<String> cacheDirs = new SparseArray<String>();
    /**
     * Holder types whose moved files keep their source file name; read through isNoRename.
     */
    private SparseArray<Boolean> noRenameHolders=new SparseArray<Boolean>();
    /**
     * File-class id (always greater than 0, enforced by setFileClassDir) to directory. It takes
     * precedence over cache dirs in resolveDownloadPath.
     */
    private SparseArray<String> fileClassDirs=new SparseArray<String>();
    /**
     * Result of locateHolder. The defaults (holderType 0, inCache false) are also what an
     * unmatched path returns.
     */
    public static class DirLocation
    {
        int holderType;
        boolean inCache;
    };

    public DirectoryManager()
    {

        // Defaults must exist before the maps are handed to DeleteMessageProvider and before any
        // sdcard switch can rewrite them.
        initDefaultDirs();
        DeleteMessageProvider.getInstance().registerDirs(cacheDirs, holderDirs);


		SdcardManager.getInstance().addListener(new SdcardMgrBase.SdcardChangeListener() {
			// Rewrites one stored directory by swapping the old root for the new one. For example,
			// "/old/kugou/down_c/default/" with old root "/old" and new root "/new" becomes
			// "/new/kugou/down_c/default/". It then stores the result through the setter, which
			// also creates the directory.
			private void onSwitchSDcard(boolean cache, int hold, String rootPath, String oldRootPath) {
				String defaultDir;
				DebugLog.logInfo(
						"vz::KGDirectoryManagerKGDirectoryManager()::onSwitchSDcard",
						"rootPath " + rootPath + "; oldRootPath "
								+ oldRootPath + "; hold " + hold);
				if (cache) {
					defaultDir = cacheDirs.get(hold);
				} else {
					defaultDir = getHolderDir(hold);
				}
				DebugLog.logInfo(
						"vz::KGDirectoryManagerKGDirectoryManager()::onSwitchSDcard1",
						"defaultDir " + defaultDir);
				// An unset slot is skipped, so a switch never creates entries that did not exist
				// before.
				if (!TextUtils.isEmpty(defaultDir)) {
					defaultDir = defaultDir.replace(oldRootPath, rootPath);
					if (!TextUtils.isEmpty(defaultDir)) {
						if (cache) {
							setHolderCacheDir(hold,
									defaultDir);
						} else {
							setHolderDir(hold,
									defaultDir);
						}
						DebugLog.logInfo(
								"vz::KGDirectoryManagerKGDirectoryManager()::onSwitchSDcard2",
								"defaultDir " + defaultDir);
					}
				}
			}

			// 切换存储路径
			@Override
			public void onSdcardChanged(String newPath, String oldPath) {
				// Only the default cache slot (key 0) and the offline holder follow a storage
				// switch. Other holder and cache directories keep their old paths.
				onSwitchSDcard(true, 0, newPath, oldPath);
				onSwitchSDcard(
						false,
						FileHolderType.FILE_HOLDER_TYPE_OFFLINE
								.getCode(), newPath, oldPath);
			}
		});


    }

    public boolean setDefaultCacheDir(String cacheDir) {
        boolean result=false;
        if(!TextUtils.isEmpty(cacheDir))
        {
            // Directory creation failures are swallowed, and the path is stored even if mkdirs
            // failed. Callers get true for any non-empty input.
            try {
                PathFile cacheDirFile=new PathFile(cacheDir);
                cacheDirFile.mkdirs();
            }
            catch (Exception e)
            {

            }
            cacheDirs.put(0, cacheDir);
            result=true;
        }
        return result;
    }

    public String getCacheDirsJson() {
        String result=null;
        JSONArray jArry=new JSONArray();
        // SparseArray iterates in ascending key order, so the array lists directories by holder
        // key with the keys dropped.
        for(int i=0;i<cacheDirs.size();i++)
        {
            jArry.put(cacheDirs.valueAt(i));
        }
        result=jArry.toString();
        return result;
    }

    public boolean setHolderDir(int holderType, String dir) {
        boolean result=false;
        if(!TextUtils.isEmpty(dir))
        {
            try {
                PathFile df=new PathFile(dir);
                df.mkdirs();
            }
            catch (Exception e)
            {

            }
            holderDirs.put(holderType, dir);
            // Part of the mask used by getHolderMask.
            holderMask |= holderType;

            result=true;
        }
       return result;
    }

    public boolean setHolderCacheDir(int holderType, String cacheDir) {
        boolean result=false;
        if(!TextUtils.isEmpty(cacheDir))
        {
            try {
                PathFile df=new PathFile(cacheDir);
                df.mkdirs();
            }
            catch (Exception e)
            {

            }
            cacheDirs.put(holderType, cacheDir);
            result=true;
        }
        return result;
    }

    public boolean setFileClassDir(int fileClassID, String cacheDir) {
        boolean result=false;
        // Ids of 0 or less are rejected, which keeps key 0 free of any file-class meaning.
        if(!TextUtils.isEmpty(cacheDir)&&fileClassID>0)
        {
            try {
                PathFile df=new PathFile(cacheDir);
                df.mkdirs();
            }
            catch (Exception e)
            {

            }
            fileClassDirs.put(fileClassID, cacheDir);
            result=true;
        }
        return result;
    }

    public int getHolderMask()
    {
        return holderMask;
    }
    public  String buildFilePath(int holderType,String namepart,String extnamepart,String sourceFilePath)
	{
		// Tries the requested holder first. If it has no directory, the holder directory stored
		// under key 0 (not the default cache) is used instead, and null is returned if that is
		// also unset.
		String filepath=buildHolderPath(holderType,namepart,extnamepart,sourceFilePath);
        if(TextUtils.isEmpty(filepath))
        {
            String defaultDir=holderDirs.get(0);
            if(TextUtils.isEmpty(defaultDir))
                return null;
            // A trailing separator is ensured before the name is appended; the same normalisation
            // appears in buildHolderPath and buildSourceNamePath.
            defaultDir=defaultDir.endsWith(File.separator)?defaultDir:defaultDir+File.separator;

            filepath= FileUtils.makeUniqueFileName(defaultDir, namepart + "."+ extnamepart,sourceFilePath);
        }
		return filepath;
	}

    private String buildHolderPath(int holderType,String fileName,String extname,String sourceFilePath)
    {
        // Returns null when the holder type has no directory, so buildFilePath can apply its
        // fallback. The candidate is dir + name + "." + ext, e.g. "/music/" + "song.mp3", passed
        // to FileUtils.makeUniqueFileName with the source path.
        String dir=holderDirs.get(holderType);
        if(TextUtils.isEmpty(dir))
            return null;
        dir=dir.endsWith(File.separator)?dir:dir+File.separator;

        return FileUtils.makeUniqueFileName(dir,fileName + "."+ extname,sourceFilePath);

    }

    /**
     * Keeps the source file's own name and only swaps in the holder's directory; used for holders
     * in the no-rename set.
     */
    public String buildSourceNamePath(int holderType,String sourceFilePath)
    {
        String fileName=null;
        PathFile sourceFile=new PathFile(sourceFilePath);
        if(sourceFile!=null)
        {
            fileName=sourceFile.getName();
            String dir=holderDirs.get(holderType);
            if(TextUtils.isEmpty(dir))
                return null;
            dir=dir.endsWith(File.separator)?dir:dir+File.separator;

            return FileUtils.makeUniqueFileName(dir,fileName,sourceFilePath);
        }
        return null;
    }

    private String getHolderDir(int holderType) {
        String dir=holderDirs.get(holderType);
        if(TextUtils.isEmpty(dir))
            return null;
        return dir;
    }
    /**
     * Directory precedence is: file-class dir, then the holder's cache dir, then the default cache
     * (key 0). If all are empty, the bare file name is returned unchanged.
     */
    public String resolveDownloadPath(int holderType,int fileClass,String fileName) {
        String result=fileName;
        String dirPath= fileClassDirs.get(fileClass);
        if(TextUtils.isEmpty(dirPath)) {

            dirPath = cacheDirs.get(holderType);
        }
        if(TextUtils.isEmpty(dirPath)) {
            dirPath = cacheDirs.get(0);
        }

        if(!TextUtils.isEmpty(dirPath))
            result=joinPath(dirPath,fileName);
        return result;
    }

    /**
     * Picks the naming scheme in order: mp4 with a file hash uses buildHashFileName; otherwise a
     * music hash uses buildMusicHashFileName; otherwise a URL uses buildUrlFileName; otherwise the
     * plain name. For example, ext "mp3" with musicHash "abc" and no filehash takes the music-hash
     * branch.
     */
    public String buildMusicPath(int holderType,String musicName,String musicHash,int musicQuality,String filehash,String extname,String vodUrl,int fileClass,boolean shortName) {
        String filename=null;
        if("mp4".equalsIgnoreCase(extname)&&!TextUtils.isEmpty(filehash))
            filename=buildHashFileName(musicName,filehash,musicQuality,shortName);
        else if(!TextUtils.isEmpty(musicHash))
            filename=buildMusicHashFileName(musicName,musicHash,musicQuality,shortName);
        else if(!TextUtils.isEmpty(vodUrl))
            filename=buildUrlFileName(musicName,vodUrl,extname,shortName);
        else
            filename=buildNameFileName(musicName,extname,shortName);
        return resolveDownloadPath(holderType,fileClass,filename);
    }

    public   String buildHashFileName(String musicName, String fileHash, int quality, boolean shortFileName)
    {

        String filename=null;
        // Short form keeps at most seven hash characters plus the quality digit, or "x" when
        // quality is negative. Hash "abcdef0123" with quality 2 gives "abcdef02" followed by
        // KgtSuffix.
        if(shortFileName&&!TextUtils.isEmpty(fileHash))
        {
            String namePart=fileHash;
            if(namePart.length()>7)
                namePart=namePart.substring(0, 7);
            String qualitypart;
            if(quality>=0)
                qualitypart = String.valueOf(quality);
            else
                qualitypart="x";

            filename=namePart+qualitypart+ StoragePaths.KgtSuffix;
        }
        else
        {

            // Long form is hash-quality plus a tag for qualities 0 to 4. Hash "abc" with quality 2
            // gives "abc-2_HD" plus TempSuffix, while quality 7 gives "abc-7" with no tag.
            String qualitys="";
            switch(quality)
            {
                case 0:
                    qualitys="_LE";
                    break;
                case 1:
                    qualitys="_SD";
                    break;

                case 2:
                    qualitys="_HD";
                    break;
                case 3:
                    qualitys="_SQ";
                    break;
                case 4:
                    qualitys="_RQ";
                    break;


            }

            filename=fileHash + "-" + quality+qualitys+StoragePaths.TempSuffix;
        }
        return filename;
    }

    public String buildMusicHashFileName(String musicName, String  fileHash, int quality, boolean shortFileName)
    {

        String filename=null;
        if(shortFileName&&!TextUtils.isEmpty(fileHash))
        {
            String namePart=fileHash;
            if(namePart.length()>7)
                namePart=namePart.substring(0, 7);
            String qualitypart;
            if(quality>=0)
                qualitypart = String.valueOf(quality);
            else
                qualitypart="x";

            filename=namePart+qualitypart+ StoragePaths.KgtSuffix;
        }
        else
        {

            String qualitys="";
            // Same layout as buildHashFileName but with a different tag set covering only
            // qualities 0 to 3. Quality 4 here gets no tag, e.g. "abc-4" plus TempSuffix.
            switch(quality)
            {
                case 0:
                    qualitys="_LQ";
                    break;
                case 1:
                    qualitys="_MQ";
                    break;

                case 2:
                    qualitys="_HQ";
                    break;
                case 3:
                    qualitys="_SQ";
                    break;

            }

            filename=fileHash + "-" + quality+qualitys+StoragePaths.TempSuffix;
        }
        return filename;
    }
    public  String buildUrlFileName(String musicname,String vodUrl,String extname,boolean shortName)
    {
        String filename=null;
        String vodHash=null;
        // The URL is hashed with Encryption; an empty URL leaves an empty hash, which rules out
        // the short form.
        if(!TextUtils.isEmpty(vodUrl))
            vodHash=new Encryption().hash(vodUrl);
        else
            vodHash="";
        if(shortName&&!TextUtils.isEmpty(vodHash))
        {
            if(vodHash.length()>7)
                vodHash=vodHash.substring(0, 7);
            // Short form is up to seven hash characters, then "U", then KgtSuffix.
            filename=vodHash+"U"+ StoragePaths.KgtSuffix;
        }
        else
        {
            String fileName;
            // The long form embeds the full URL hash after "-U". When shortName is true here, the
            // URL was empty, so buildNameFileName produces its hashed "m" short form from the
            // music name.
            if(!TextUtils.isEmpty(vodUrl))
                fileName=musicname + "-U"+new Encryption().hash(vodUrl);
            else
                fileName=musicname;
            filename=buildNameFileName(fileName,extname,shortName);
        }
        return filename;
    }

    public String buildNameFileName(String musicname,String extname,boolean shortName)
    {


        String fileName;
        if(shortName&&!TextUtils.isEmpty(musicname))
        {
            // Short form requires the hash of the name to be at least seven characters, since
            // substring(0,7) is taken unconditionally.
            String vodHash=new Encryption().hash(musicname);
            fileName=vodHash.substring(0,7)+"m"+StoragePaths.KgtSuffix;
            return fileName;
        }
        else
        {
            // Long form sanitizes the name and then adds the extension, inserting a dot only if
            // missing. Name "song" with ext "mp3" or ".mp3" both give "song.mp3" plus TempSuffix.
            if(!TextUtils.isEmpty(musicname))
                musicname= StringUtils.sanitizeFileName(musicname);

            if(TextUtils.isEmpty(extname))
                fileName=musicname+StoragePaths.TempSuffix;
            else if(extname.startsWith("."))
                fileName=musicname+extname+StoragePaths.TempSuffix;
            else
                fileName=musicname+"."+extname+StoragePaths.TempSuffix;
            return fileName;
        }


    }



    /**
     * Matches the source's parent directory exactly, after adding a trailing "/", against holder
     * dirs, then cache dirs, then file-class dirs. The first hit wins, so a directory registered
     * both as holder and cache reports as holder.
     */
    public DirLocation locateHolder(String sourceFilePath)
    {
        DirLocation t=new DirLocation();
        PathFile sourceFile=new PathFile(sourceFilePath);
        String dir=sourceFile.getParent();
        if(!TextUtils.isEmpty(dir))
        {
            dir=dir.endsWith("/")?dir:dir+"/";
            for(int i=0;i<holderDirs.size();i++)
            {
                String currentDir;
                currentDir=holderDirs.valueAt(i);
                if(!TextUtils.isEmpty(currentDir))
                {
                    currentDir=currentDir.endsWith("/")?currentDir:currentDir+"/";
                    if(dir.equals(currentDir))
                    {
                        t.inCache=false;

                        t.holderType=holderDirs.keyAt(i);
                        return t;
                    }
                }
            }
            for(int i=0;i<cacheDirs.size();i++)
            {
                String currentDir;
                currentDir=cacheDirs.valueAt(i);
                if(!TextUtils.isEmpty(currentDir))
                {
                    currentDir=currentDir.endsWith("/")?currentDir:currentDir+"/";
                    if(dir.equals(currentDir))
                    {
                        t.inCache=true;
                        t.holderType=cacheDirs.keyAt(i);
                        return t;
                    }
                }
            }

            // A file-class match marks the location as cache but leaves holderType at 0, since
            // file-class ids are not holder types.
            for(int i=0;i<fileClassDirs.size();i++)
            {
                String currentDir;
                currentDir=fileClassDirs.valueAt(i);
                currentDir=currentDir.endsWith("/")?currentDir:currentDir+"/";
                if(dir.equals(currentDir))
                {
                    t.inCache=true;
                    return t;
                }
            }

        }
        return t;

    }

    // Returns 2 if the file already sits in the download holder, 1 if moved, 0 on failure.
    public int moveFileToHolder(String sourceFilePath,String namepart,String extnamepart,int holderTypeTo,StringBuilder returnFilePath)
    {
        int result=1;
        DirLocation dirNow=locateHolder(sourceFilePath);
        // A source already in the download holder directory (not a cache) is left in place and
        // reported as 2, whatever holderTypeTo is.
        if(!dirNow.inCache&&dirNow.holderType== FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode())
            result=2;
        else
        {
            String tempName;
            // The extension is normalised to have no leading dot because buildFilePath inserts the
            // dot itself.
            if(TextUtils.isEmpty(extnamepart))
            {
                extnamepart="";
            }
            else if(extnamepart.startsWith("."))
            {
                extnamepart=extnamepart.substring(1);

            }

            if(!TextUtils.isEmpty(namepart))
                namepart= StringUtils.sanitizeFileName(namepart);
            boolean noRename=isNoRename(holderTypeTo);
            if(noRename)
            {
                tempName=buildSourceNamePath(holderTypeTo,sourceFilePath);
            }
            else
            tempName=buildFilePath(holderTypeTo,namepart,extnamepart,sourceFilePath);


            boolean moveSuccess=false;

            // An empty target or a target equal to the source counts as failure and returns 0 with
            // no disk change.
            if(!TextUtils.isEmpty(tempName)&&!tempName.equals(sourceFilePath))
            {
                moveSuccess=FileUtils.renameFile(sourceFilePath,tempName);
                if(!moveSuccess)
                {
                    // When rename fails, a checked copy is made, and the source is removed only
                    // after the copy succeeded, so a failed copy keeps the original.
                    moveSuccess=FileUtils.copyFileChecked(sourceFilePath,tempName);
                    if(moveSuccess)
                    {
                        FileUtils.deletePathTracked(sourceFilePath,4);
                    }
                }

                if(moveSuccess)
                {
                    // The new path is appended to the caller's builder only on success, and the
                    // listener receives (new, old).
                    returnFilePath.append(tempName);
                    if(pathListener!=null)
                        pathListener.onPathChanged(tempName,sourceFilePath);
                }
            }

            if(!moveSuccess)
                result=0;
        }
        return result;
    }


    public int moveFileToHolderChecked(String sourceFilePath,String namepart,String extnamepart,int holderTypeTo,StringBuilder returnFilePath)
    {
        int result=0;

        String holderDir=getHolderDir(holderTypeTo);
        // Returns 0 at once when the target holder has no directory, so no fallback directory is
        // ever used here.
        if(TextUtils.isEmpty(holderDir))
            return result;

        String extname;
        if(TextUtils.isEmpty(extnamepart))
        {
            extname="";
        }
        else if(extnamepart.startsWith("."))
            extname=extnamepart.substring(1);
        else
            extname=extnamepart;
        DirLocation dirNow=locateHolder(sourceFilePath);
        // Returns 2 when the target is the download holder and the source is not located in a
        // cache dir. This includes paths that match no registered directory.
        if(!dirNow.inCache&&holderTypeTo== FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode())
            result=2;
        else
        {
            String tempName;


            if(!TextUtils.isEmpty(namepart))
                namepart= StringUtils.sanitizeFileName(namepart);
            boolean noRename=isNoRename(holderTypeTo);
            if(noRename)
            {
                tempName=buildSourceNamePath(holderTypeTo,sourceFilePath);
            }
            else
                tempName=buildHolderPath(holderTypeTo,namepart,extname,sourceFilePath);


            boolean moveSuccess=false;

            if(!TextUtils.isEmpty(tempName)&&!tempName.equals(sourceFilePath))
            {
                moveSuccess=FileUtils.renameFile(sourceFilePath,tempName);
                if(!moveSuccess)
                {
                    moveSuccess=FileUtils.copyFileChecked(sourceFilePath, tempName);
                    if(moveSuccess)
                    {
                        FileUtils.deletePath(sourceFilePath);
                    }
                }

                if(moveSuccess)
                {
                    returnFilePath.append(tempName);
                    if(pathListener!=null)
                        pathListener.onPathChanged(tempName,sourceFilePath);
                }
            }

            // Result stays 0 for an empty or unchanged target or a failed rename and copy; only a
            // completed move yields 1.
            if(moveSuccess)
                result=1;
        }
        return result;
    }



    private void initDefaultDirs()
    {


        // setHolderDir ignores empty values, so if the preference is empty the download holder
        // stays unregistered and is absent from holderMask.
        setHolderDir(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode(), PlayerPrefs.getInstance().getDownloadedFolder());

        setHolderDir(FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode(), SdcardManager.resolveCurrentPath("/kgmusic/.favorite/"));
        setHolderDir(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getCode(), StoragePaths.MvDir);

        // Files moved into these holders keep their source name via buildSourceNamePath.
        noRenameHolders.put(FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode(), true);
        noRenameHolders.put(FileHolderType.FILE_HOLDER_TYPE_CACHE.getCode(), true);
        noRenameHolders.put(FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode(), true);
        noRenameHolders.put(FileHolderType.FILE_HOLDER_TYPE_RINGTONE_LISTEN.getCode(), true);
        noRenameHolders.put(FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getCode(), true);
				noRenameHolders.put(FileHolderType.FILE_HOLDER_TYPE_MUSIC_EXT.getCode(), true);

        // Seeds the default cache slot that resolveDownloadPath and the sdcard switch rely on.
        setHolderCacheDir(0, SdcardManager.resolveCurrentPath("/kugou/down_c/default/"));
    }



    /**
     * Inserts "/" between directory and name only when the directory lacks one. An empty directory
     * returns the name unchanged.
     */
    private String joinPath(String dirStr, String fileName) {
		if(!TextUtils.isEmpty(dirStr))
        {

            if(dirStr.endsWith("/"))
            {
                fileName=dirStr+fileName;
            }
            else
            {
                fileName=dirStr+"/"+fileName;
            }

        }
		return fileName;
	}


    /**
     * Returns false without touching disk if no record has this id. The database rows get the new
     * path and state -1 only after a rename or a checked copy succeeds, so a failed attempt leaves
     * both the records and the original file as they were.
     */
    public boolean renameFileById(long id, String realPath) {
        KGFile mFile=FileDao.getById(id);
        if(mFile==null)
            return false;
        boolean result=FileUtils.renameFile(mFile.getFilePath(), realPath);
        if(!result)
        {
            result=FileUtils.copyFileChecked(mFile.getFilePath(), realPath);
            if(result)
            {
                FileUtils.deletePath(mFile.getFilePath());
                FileDao.updatePath(id, realPath);
                FileDownloadDao.updateStateAndPath(id, -1, realPath);
            }
        }
        else
        {
            FileDao.updatePath(id, realPath);
            FileDownloadDao.updateStateAndPath(id, -1, realPath);
        }
        return result;
    }


    /**
     * indexOfKey returns a negative index for an absent key, so unregistered holder types read as
     * false.
     */
    public boolean isNoRename(int holderType)
    {
        boolean result=false;
        int pos= noRenameHolders.indexOfKey(holderType);
        if(pos>=0&&pos<noRenameHolders.size())
            result= noRenameHolders.valueAt(pos);
        return result;
    }


    public boolean replaceDirPrefix(String sourcDirPrefix, String destDirPrefix) {
        // Does nothing and returns false for empty or identical prefixes; otherwise returns true
        // even when no entry matched.
        if(!TextUtils.isEmpty(sourcDirPrefix)&&!TextUtils.isEmpty(destDirPrefix)&&!sourcDirPrefix.equals(destDirPrefix))
        {
            int i;
            String sourcDirEndSeparator;
            String destDirEndSeparator;
            // Both prefixes are stripped of a trailing separator so each can be compared in both
            // spellings.
            if(sourcDirPrefix.endsWith(File.separator))
                sourcDirPrefix=sourcDirPrefix.substring(0, sourcDirPrefix.length()-1);

            if(destDirPrefix.endsWith(File.separator))
                destDirPrefix=destDirPrefix.substring(0,destDirPrefix.length()-1);


            sourcDirEndSeparator=sourcDirPrefix+File.separator;
            destDirEndSeparator=destDirPrefix+File.separator;

            String dirnow;
            for(i=0;i<cacheDirs.size();i++)
            {
                dirnow=cacheDirs.valueAt(i);
                // Only entries equal to the whole prefix are replaced, keeping their own
                // trailing-separator form. With source "/sd1/" and dest "/sd2", "/sd1/" becomes
                // "/sd2/" while "/sd1/sub/" is unchanged. Holder directories are not touched here.
                if(sourcDirPrefix.equals(dirnow))
                    cacheDirs.setValueAt(i, destDirPrefix);
                else if(sourcDirEndSeparator.equals(dirnow))
                    cacheDirs.setValueAt(i, destDirEndSeparator);
            }
            for(i=0;i<fileClassDirs.size();i++)
            {
                dirnow=fileClassDirs.valueAt(i);
                if(sourcDirPrefix.equals(dirnow))
                    fileClassDirs.setValueAt(i, destDirPrefix);
                else if(sourcDirEndSeparator.equals(dirnow))
                    fileClassDirs.setValueAt(i, destDirEndSeparator);

            }
            return true;
        }
        return false;

    }

    public void setPathListener(PathChangeListener newPathChecker) {
        this.pathListener=newPathChecker;
    }
}
