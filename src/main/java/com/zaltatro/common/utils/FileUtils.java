/*
 * Gathers static helpers for creating, copying, reading, writing, listing and deleting files,
 * along with path and name string helpers. Paths are wrapped in PathFile before use. Deletions go
 * through deleteFileTracked, which reports each result to DeleteMessageProvider; directory
 * listings used for deletion also come from that provider. Most methods catch I/O exceptions and
 * return false, null, 0 or nothing instead of throwing. A second group appends a fixed "kgmp3hash"
 * tag and a hash to the end of m4a files, reads it back, and uses it to decide whether a file
 * still needs the tag.
 */
package com.zaltatro.common.utils;

import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 文件工具类
 */
public class FileUtils {
    /**
     * Declares no members.
     */
    public interface Marker {
    }

    /**
     * The prefix is 9 characters, so the tag is 9 + 32 = 41 bytes; readHashTag reads exactly this
     * many bytes from the end of the file.
     */
    public static final int hashTagLength = "kgmp3hash".length() + 32;

    /**
     * isValidFile checks names against this list, while hasExcludedSuffix names the same three
     * constants directly, so any change must be made in both places.
     */
    private static final String[] excludedSuffixes = {StoragePaths.TempSuffix, StoragePaths.KgtSuffix,
            StoragePaths.KgeSuffix};

    static final byte[] KEY_BYTES = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Parent directories are created only when the target itself is missing; the result of mkdirs
     * is ignored.
     */
    private static void ensureParentDir(String path) {
        File file = new PathFile(path);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }
    }

    /**
     * Writes only when the file already exists; a missing file is left absent and the method still
     * returns true. It returns false only if opening or writing throws.
     */
    public static boolean appendBytes(String path, byte[] data) {
        boolean suc = true;
        FileOutputStream fos = null;
        try {
            File file = new PathFile(path);
            if (file.exists()) {
                DebugLog.logDebug("hch-file", "file.exists()  appendData path = " + path);
                FileUtils.ensureParentDir(path);
                // The second argument true opens the file in append mode, so data goes after the
                // existing bytes.
                fos = new FileOutputStream(file, true);
                fos.write(data);
                fos.flush();
            }
            DebugLog.logDebug("hch-file", "appendData path = " + path);
        } catch (Exception e) {
            suc = false;
        } finally {
            if (fos != null) {
                try {
                    // 关闭流
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return suc;
    }

    /**
     * Failures are only printed; the caller cannot tell whether the copy happened.
     */
    public static void copyFile(String oldPath, String newPath) {
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {
            File oldFile = new PathFile(oldPath);
            File fw = new PathFile(newPath);
            if (!oldFile.exists() || oldFile.isDirectory()) {
                // 文件不存在时 or 是文件夹  不复制
                return;
            }

            if (oldFile.isDirectory()) return;

            // A new empty destination file is created first. An existing one is truncated by the
            // FileOutputStream below, because it is not opened in append mode.
            if (!fw.exists()) {
                FileUtils.ensureParentDir(newPath);
                fw.createNewFile();
            }
            // 新建文件输入流并对它进行缓冲
            inBuff = new BufferedInputStream(new FileInputStream(oldFile));
            // 新建文件输出流并对它进行缓冲
            outBuff = new BufferedOutputStream(new FileOutputStream(fw));

            // 缓冲数组
            byte buffers[] = new byte[5 * 1024];
            int len = -1;
            while ((len = inBuff.read(buffers)) != -1) {
                outBuff.write(buffers, 0, len);
            }
            outBuff.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Both streams are closed in the finally block. If closing the input throws, the
                // output close is skipped because both sit in one try.
                if (inBuff != null)
                    inBuff.close();
                if (outBuff != null)
                    outBuff.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * <br>
     * 创建文件
     *
     * @param filePath    文件路径
     * @param forceRemove 是否强制删除 传入1表示强制删除
     * @return true 创建成功，false 创建失败
     */
    public static boolean createFile(String filePath, int forceRemove) {

        if (TextUtils.isEmpty(filePath)) return false;

        DebugLog.logError("gehu_createFile", filePath);
        File file = null;
        try {
            file = new PathFile(filePath);
            // An existing file counts as success. With forceRemove == 1 it is deleted through
            // deleteFileTracked (byWho 0) and recreated empty. Any other value leaves its content
            // untouched.
            if (file.exists()) {
                if (forceRemove == 1) {
                    DebugLog.logEqDatetime("createFile : " + filePath);
                    deleteFileTracked(file, 0);
                    file.createNewFile();
                }
                return true;
            }

            // Missing parent directories are created before createNewFile, which would otherwise
            // throw for a missing parent.
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            file.createNewFile();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 创建文件夹 <p>
     *
     * @param dirPath
     * @param forceRemove 是否强制删除 传入1表示强制删除
     */
    public static void createFolder(String dirPath, int forceRemove) {
        File file;
        try {
            file = new PathFile(dirPath);
            // With forceRemove == 1, the whole tree is removed through deletePathTracked with
            // byWho 3 and then recreated as an empty directory. Otherwise an existing path is left
            // as is, even if it is a file.
            if (file.exists()) {
                if (forceRemove == 1) {
                    DebugLog.logEqDatetime("createFolder : " + file.getAbsolutePath());
                    deletePathTracked(file.getAbsolutePath(), 3);
                    file.mkdirs();
                    return;
                }
                return;
            }
            file.mkdirs();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 清空文件
     *
     * @param directoryPath        文件夹路径
     * @param deleteFilePath       不删除的文件路径
     * @param filenameFilterSuffix
     * @return
     */
    public static boolean clearDirectory(String directoryPath, String deleteFilePath, FilenameFilter filenameFilterSuffix) {
        if (TextUtils.isEmpty(directoryPath))
            return false;
        // Returns true only when the directory exists and its listing is non-null; an empty
        // directory also returns true.
        File dir = new PathFile(directoryPath);
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files;
            // Without a filter, the listing comes from DeleteMessageProvider; with one, it comes
            // from the plain File.listFiles call.
            if (filenameFilterSuffix == null) {
                files = DeleteMessageProvider.getInstance().listFiles(dir);
            } else {
                files = dir.listFiles(filenameFilterSuffix);
            }
            if (files != null) {
                for (File file : files) {
                    // 排出要删除的文件
                    if (!file.getAbsolutePath().equals(deleteFilePath)) {
                        if (file.isDirectory()) {
                            deletePath(file.getAbsolutePath());
                        } else {
                            deleteFileTracked(file, 0);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * <br>
     * 删除文件或目录
     *
     * @return false 路径无效或不存在
     */
    public static boolean deletePath(String filePath) {
        // An empty string is not rejected here; it becomes a PathFile and fails the exists check.
        if (null == filePath) {
            DebugLog.logErrorDefault("param invalid, filePath: " + filePath);
            return false;
        }

        File file = new PathFile(filePath);
        if (file == null || !file.exists()) {
            return false;
        }

        // Children are deleted depth-first, so the directory is empty by the time
        // deleteFileTracked removes it.
        if (file.isDirectory()) {
            File[] filelist = DeleteMessageProvider.getInstance().listFiles(file);
            if (null != filelist) {
                for (int i = 0; i < filelist.length; i++) {
                    DebugLog.logDebugDefault("delete filePath: " + filelist[i].getAbsolutePath());
                    if (filelist[i].isDirectory()) {
                        deletePath(filelist[i].getAbsolutePath());
                    } else {
                        deleteFileTracked(filelist[i], 0);
                    }
                }
            }
        }
        DebugLog.logErrorDefault("delete filePath: " + file.getAbsolutePath());
        deleteFileTracked(file, 0);
        // Returns true once deletion has been attempted, whatever deleteFileTracked reported.
        return true;
    }

    /**
     * <br>
     * 删除文件以及文件夹
     *
     * @param filePath 文件目录
     * @deprecated 不要使用
     */
    @Deprecated
    public static void deletePathRecursively(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File f = new PathFile(filePath);
                if (f.exists()) {
                    if (f.isDirectory()) {
                        File[] delFiles = DeleteMessageProvider.getInstance().listFiles(f);
                        if (delFiles != null) {
                            for (int i = 0; i < delFiles.length; ++i) {
                                deletePathRecursively(delFiles[i].getAbsolutePath());
                            }
                        }
                    }
                    // Goes through deleteFile, so every deletion is reported with byWho 0. Any
                    // exception ends the walk silently.
                    deleteFile(f);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * <br>
     * 文件是否存在
     *
     * @param filePath 文件路径
     * @return true 存在，false 不存在
     */
    public static boolean fileExists(String filePath) {
        // Unlike pathExists, an empty or null path is logged as an error before returning false.
        if (null == filePath || filePath.length() < 1) {
            DebugLog.logErrorDefault("param invalid, filePath: " + filePath);
            return false;
        }

        File f = new PathFile(filePath);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    /**
     * <br>
     * 删除文件
     *
     * @param file 文件
     * @return true 删除成功，false 删除失败
     */
    public static boolean deleteFile(File file) {
        // Always reports the deletion with byWho 0.
        return deleteFileTracked(file, 0);
    }

    /**
     * <br>
     * 获取文件或文件夹总大小
     *
     * @param srcPath 文件路径
     * @return 文件总大小(字节)
     */

    public static long getTotalSize(String srcPath) {
        long total = 0;
        if (!TextUtils.isEmpty(srcPath)) {
            File f = new PathFile(srcPath);
            if (f.exists()) {
                // A file adds its own length. A directory adds the recursive sum of its entries,
                // listed with plain File.listFiles. For example, a folder holding files of 100 and
                // 250 bytes gives 350. A missing or empty path gives 0.
                if (f.isFile()) {
                    total = f.length();
                } else {
                    File[] files = f.listFiles();
                    if (files != null) {
                        for (File temp : files) {
                            total += getTotalSize(temp.getPath());
                        }
                    }
                }

            }
        }

        return total;
    }

    /**
     * <br>
     * 获取音频文件的Mime类型
     *
     * @param audioPath 文件路径
     * @return
     */
    public static String getAudioMimeType(String audioPath) {
        // The match ignores case, so "A.M4A" gives audio/mp4; every other name gives audio/mpeg. A
        // null path throws NullPointerException.
        boolean isM4a = audioPath.toLowerCase().endsWith(".m4a");
        return isM4a ? "audio/mp4" : "audio/mpeg";
    }

    /**
     * 返回文件路径或是尝试补齐jpg,png后缀
     *
     * @param path
     * @return
     */
    public static File findImageFile(String path) {
        File file;
        file = new PathFile(path);
        // The path is tried unchanged first. Only the .jpg and .png attempts trim it, so "img " is
        // tried as "img " and then as "img.jpg".
        if (file.exists()) {
            return file;
        }

        file = new PathFile(path.trim() + ".jpg");
        if (file.exists()) {
            return file;
        }

        file = new PathFile(path.trim() + ".png");
        if (file.exists()) {
            return file;
        }

        return null;
    }

    /**
     * 获取文件扩展名
     *
     * @param filename
     * @return
     */
    public static String getExtension(String filename) {
        if (TextUtils.isEmpty(filename))
            return null;
        // Uses the last dot: "a.tar.gz" gives "gz", "name" gives "", and an empty or null name
        // gives null.
        int polt = filename.lastIndexOf('.');
        if (polt == -1)
            return "";
        return filename.substring(polt + 1, filename.length());
    }

    /**
     * 读取文件所有字节数
     *
     * @param path 文件路径
     */
    public static byte[] readBytes(String path) {
        byte[] bytes = null;
        FileInputStream fis = null;
        try {
            File file = new PathFile(path);
            if (file.exists()) {
                // The buffer is sized from file.length(), narrowed to int, and filled by a single
                // read call. A missing file gives null.
                bytes = new byte[(int) file.length()];
                fis = new FileInputStream(file);
                fis.read(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * The caller owns the returned stream and must close it. A missing file or an open failure
     * gives null.
     */
    public static FileInputStream openInputStream(String filePath) {
        FileInputStream fis = null;
        try {
            File file = new PathFile(filePath);
            if (file.exists())
                fis = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fis;
    }

    /**
     * @param filepath
     * @return
     */
    public static String getFileName(String filepath) {
        if (TextUtils.isEmpty(filepath))
            return null;
        // "/a/b.txt" gives "b.txt". For a trailing slash, such as "/a/", the slash sits at the
        // last index, so substring(2) returns "/". A path without a slash is returned unchanged.
        int firstIdx = filepath.lastIndexOf("/");
        int end = filepath.length() - 1;
        if (firstIdx != -1)
            if (firstIdx < end)
                filepath = filepath.substring(firstIdx + 1);
            else
                filepath = filepath.substring(firstIdx);
        return filepath;
    }

    /**
     * @param filepath
     * @return
     */
    public static String getFileNameWithoutExtension(String filepath) {
        if (TextUtils.isEmpty(filepath)) return null;

        // "/a/b.txt" gives "b" and "b.txt" gives "b". When the last dot comes before the last
        // slash, as in "/x.y/c", the text from the slash on, "/c", is returned. A string with
        // neither a slash nor a dot comes back unchanged.
        int firstIdx = filepath.lastIndexOf("/");
        int lastIdx = filepath.lastIndexOf(".");
        if (firstIdx != -1 || lastIdx != -1)
            if (lastIdx > firstIdx)
                filepath = filepath.substring(firstIdx + 1, lastIdx);
            else
                filepath = filepath.substring(firstIdx);
        return filepath;
    }

    /**
     * 文件大小
     *
     * @param filepath
     * @return
     */
    public static int getFileLength(String filepath) {
        // Returns -1 only for an empty path. A missing file gives 0, since File.length() returns 0
        // for it. The long length is narrowed to int.
        return TextUtils.isEmpty(filepath) ? -1 : (int) (new PathFile(filepath)).length();
    }

    /**
     * 由文件路径，获取父路径（带斜杠）
     *
     * @param filepath 文件路径
     * @return
     */
    public static String getParentPath(String filepath) {

        String result = null;
        if (!TextUtils.isEmpty(filepath)) {
            // Keeps the trailing slash: "/a/b.txt" gives "/a/". Without a slash the result is
            // null.
            int lastIdx = filepath.lastIndexOf("/");
            if (lastIdx != -1) {
                result = filepath.substring(0, lastIdx + 1);
            }
        }
        return result;
    }

    /**
     * A missing file, an empty path and any exception all give 0.
     */
    public static long getFileSize(String path) {
        long size = 0;
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new PathFile(path);
                if (file.exists()) {
                    size = file.length();
                }
            } catch (Exception e) {
            }
        }
        return size;
    }

    public static String makeUniqueFileName(String basePath, String filename, String oldPath) {
        if (TextUtils.isEmpty(filename))
            return "";

        String uniqueFilename;
        int polt = filename.lastIndexOf(".");
        // A name without a dot is sanitized and joined to basePath with no existence check, so it
        // may name an existing file.
        if (polt == -1)
            uniqueFilename = basePath + StringUtils.toValidFileName(filename);
        else {
            String strNonExt = filename.substring(0, filename.lastIndexOf("."));
            String strExt = filename.substring(filename.lastIndexOf(".") + 1);
            int repeat = 0;

            uniqueFilename = basePath + StringUtils.toValidFileName(strNonExt) + "." + strExt;

            // The candidate is kept as is when it equals oldPath, so a file can keep its own name.
            // Otherwise numbered variants are tried until one does not exist. For example, with
            // basePath "/m/" and "song.mp3" already present, the result is "/m/song(1).mp3", or
            // "/m/song(2).mp3" if that exists too. basePath is concatenated directly, so it must
            // end with a separator.
            boolean rename = true;
            if (uniqueFilename.equals(oldPath)) {
                rename = false;
            } else {
                rename = pathExists(uniqueFilename);
            }
            while (rename) {
                uniqueFilename = basePath + StringUtils.toValidFileName(strNonExt + "(" + (++repeat) + ")") + "."
                        + strExt;
                rename = pathExists(uniqueFilename);
            }
        }
        return uniqueFilename;
    }

    /**
     * newName is treated as the full target path, not just a new file name. The result is
     * File.renameTo, which is false when the source is missing.
     */
    public static boolean renameFile(String path, String newName) {
        boolean flag = false;
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(newName))
            try {
                File file = new PathFile(path);
                if (file.exists()) {
                    flag = file.renameTo(new PathFile(newName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return flag;
    }

    public static boolean isDirectory2(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File file = new PathFile(path);
        return file.isDirectory();
    }

    public static boolean pathExists(String pathname) {
        if (TextUtils.isEmpty(pathname))
            return false;
        try {
            File file = new PathFile(pathname);
            return file.exists();
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Unlike pathExists, this returns null when the check throws, so callers can tell an error
     * from a missing path. An empty path still gives false.
     */
    public static Boolean checkExists(String pathname) {
        if (TextUtils.isEmpty(pathname))
            return false;
        Boolean result = null;
        try {
            File file = new PathFile(pathname);
            result = file.exists();
        } catch (Exception e) {

        }
        return result;
    }

    public static boolean isValidFilePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new PathFile(path);
            return isValidFile(f);
        }
        return false;
    }

    /**
     * A file counts as valid only when it exists and its name does not end with any of
     * excludedSuffixes. The argument must be non-null.
     */
    public static boolean isValidFile(File f) {
        boolean ret = f.exists();

        if (ret) {
            String name = f.getName();
            for (String subfix : excludedSuffixes) {
                if (name.endsWith(subfix))
                    return false;
            }
        }

        return ret;
    }

    public static boolean hasExcludedSuffix(String path) {
        return (!TextUtils.isEmpty(path)) && (path.endsWith(StoragePaths.TempSuffix) || path.endsWith(StoragePaths.KgtSuffix) || path.endsWith(StoragePaths.KgeSuffix));
    }

    public static boolean hasNoExcludedSuffix(String path) {
        return !TextUtils.isEmpty(path) && !hasExcludedSuffix(path);
    }

    public static boolean hasKgeSuffix(String path) {
        return (!TextUtils.isEmpty(path)) && path.endsWith(StoragePaths.KgeSuffix);
    }

    /**
     * Checks only the first 8 bytes: bytes 4 to 7 must spell "ftyp", the box type that opens ISO
     * base media files. Files shorter than 8 bytes, missing files and read errors all give false.
     */
    public static boolean isM4aFile(String m4a) {
        boolean ret = false;

        if (!TextUtils.isEmpty(m4a)) {
            FileInputStream stream = null;

            try {
                FileUtils.ensureParentDir(m4a);
                stream = new FileInputStream(new PathFile(m4a));
                byte[] buff = new byte[8];

                if (stream.read(buff) == buff.length) {
                    if (buff[4] == 'f' && buff[5] == 't' && buff[6] == 'y'
                            && buff[7] == 'p') {
                        ret = true;
                    }
                }
            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns null for an empty path, a missing path or a non-directory, so callers must check for
     * null before iterating.
     */
    public static File[] listFiles(String dirpath) {
        if (!TextUtils.isEmpty(dirpath)) {
            File dir = new PathFile(dirpath);

            if (dir.exists() && dir.isDirectory()) {
                return dir.listFiles();
            }
        }

        return null;
    }

    public static File[] listFilesFiltered(String dirpath,
                                           FilenameFilter filenameFilterSuffix) {

        if (!TextUtils.isEmpty(dirpath)) {
            File dir = new PathFile(dirpath);
            if (dir.exists() && dir.isDirectory()) {
                return dir.listFiles(filenameFilterSuffix);
            }
        }

        return null;
    }

    /**
     * Returns true only after the whole copy is flushed. Bad paths, a directory source, a missing
     * source or any exception give false. An existing destination is overwritten, not appended to.
     */
    public static boolean copyFileChecked(String oldFilePath, String newFilePath) {
        if (!TextUtils.isEmpty(oldFilePath) && !TextUtils.isEmpty(newFilePath)) {
            File oldFile = new PathFile(oldFilePath);

            if (oldFile.isDirectory() || !oldFile.exists())
                // 文件不存在时 or 是文件夹  不复制
                return false;

            File newFile;
            BufferedInputStream bis = null;
            FileOutputStream fos = null;

            try {
                newFile = new PathFile(newFilePath);

                if (!newFile.exists()) {
                    FileUtils.ensureParentDir(newFilePath);
                    newFile.createNewFile();
                }

                bis = new BufferedInputStream(new FileInputStream(oldFile));
                fos = new FileOutputStream(newFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The output stream is closed before the input stream, and each close has its own
                // try so that one failure does not skip the other.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return false;
    }

    /**
     * @param filePath 文件路径
     * @return 文件全部内容
     */
    public static String readTextFile(String filePath) {
        // A missing file or an I/O error gives null. The bytes are decoded with
        // ByteArrayOutputStream.toString(), which uses the platform default charset.
        FileInputStream inStream = null;
        try {
            File readFile = new PathFile(filePath);
            if (!readFile.exists())
                return null;
            inStream = new FileInputStream(readFile);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int length;
            while ((length = inStream.read(buffer)) != -1) {
                stream.write(buffer, 0, length);
            }
            String content = stream.toString();
            stream.close();
            return content;
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reads until end of stream and returns all bytes. The input stream is not closed here; the
     * caller still owns it.
     */
    public static byte[] readStream(InputStream is) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        byte[] buf = new byte[1024];
        int len;
        len = is.read(buf);
        while (-1 != len) {
            baos.write(buf, 0, len);
            len = is.read(buf);
        }
        baos.flush();
        baos.close();
        return baos.toByteArray();
    }

    /**
     * 读取文件末尾的hash标签
     *
     * @param m4a
     * @return
     */
    public static String readHashTag(String m4a) {
        // Seeks to length minus 41 bytes and reads the last 41. If they begin with "kgmp3hash",
        // the remaining 32 characters are returned. For a 1041-byte file, 1000 bytes are skipped.
        // A file without the tag, or any I/O error, gives null.
        String s1 = null;

        if (!TextUtils.isEmpty(m4a)) {
            File m4afile = new PathFile(m4a);
            RandomAccessFile accessFile = null;
            try {
                FileUtils.ensureParentDir(m4a);
                accessFile = new RandomAccessFile(m4afile, "r");
                accessFile.skipBytes((int) (m4afile.length() - hashTagLength));
                byte[] b = new byte[hashTagLength];
                if (accessFile.read(b) == b.length) {
                    String taghash = new String(b);
                    if (!TextUtils.isEmpty(taghash)
                            && taghash.startsWith("kgmp3hash")) {
                        s1 = taghash.substring("kgmp3hash".length());
                    }
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                if (accessFile != null) {
                    try {
                        accessFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return s1;
    }

    /**
     * Overwrites only an existing file, because the false flag truncates it. A missing file is not
     * created and nothing is written.
     */
    public static void writeBytes(String path, byte[] data) {
        FileOutputStream fos = null;
        try {
            File file = new PathFile(path);
            if (file.exists()) {
                fos = new FileOutputStream(file, false);
                fos.write(data);
                fos.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    // 关闭流
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param hash 文件hash，无内容不会写入
     */
    public static void writeHashTag(String m4a, String hash) {
        // Nothing happens unless both the path and the hash are non-empty.
        if (!TextUtils.isEmpty(m4a) && !TextUtils.isEmpty(hash)) {
            RandomAccessFile accessFile = null;
            try {
                FileUtils.ensureParentDir(m4a);
                File m4afile = new PathFile(m4a);
                accessFile = new RandomAccessFile(m4afile, "rw");
                long m4aLength = m4afile.length();
                byte[] tagbyte = "kgmp3hash".getBytes();
                byte[] hashbyte = hash.getBytes();
                // The tag bytes are the prefix followed by the hash bytes. The buffer starts with
                // room for 41 bytes and grows for a longer hash, but readHashTag reads back only
                // the last 41 bytes.
                ByteArrayBuffer buffer = new ByteArrayBuffer(hashTagLength);
                buffer.append(tagbyte, 0, tagbyte.length);
                buffer.append(hashbyte, 0, hashbyte.length);
                // Skipping the full length places the write position at the end, so each call
                // appends another tag after any earlier one.
                accessFile.skipBytes((int) m4aLength);
                accessFile.write(buffer.toByteArray());
                accessFile.close();
            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            } finally {
                // Closing again after the explicit close in the try block is harmless, and it
                // covers the paths where an exception skipped that close.
                closeQuietly(accessFile);
            }
        }
    }

    /**
     * 过滤名称里面的特殊字符
     *
     * @param fileName 需要过滤的名称
     * @return 过滤掉特殊字符后的名称
     */
    public static String sanitizeFileName(String fileName) {
        // Each of \ / : * ? " < > | is replaced with "_", so "a/b:c" becomes "a_b_c". A null name
        // gives "_".
        Pattern FilePattern = Pattern.compile("[\\\\/:*?\"<>|]");
        return fileName == null ? "_" : FilePattern.matcher(fileName).replaceAll("_");
    }

    /**
     * PathFile instances are deleted through safeDelete, other files through File.delete. The
     * outcome, with byWho, is then reported to DeleteMessageProvider. A null file is neither
     * deleted nor reported and gives false.
     */
    public static boolean deleteFileTracked(File f, int byWho) {
        boolean ret = false;

        if (f != null) {
            if (f instanceof PathFile) {
                ret = ((PathFile) f).safeDelete();
            } else {
                ret = f.delete();
            }

            DeleteMessageProvider.getInstance().onFileDeleted(f, byWho, ret);
        }

        return ret;
    }

    /**
     * Deletes in the same way as deleteFileTracked but only logs the result, without reporting it
     * to DeleteMessageProvider. A null file is logged with result false.
     */
    public static boolean deleteFileWithLog(File f) {
        boolean ret = false;

        if (f != null) {
            if (f instanceof PathFile) {
                ret = ((PathFile) f).safeDelete();
            } else {
                ret = f.delete();
            }
        }
        DebugLog.logInfoAll("vz-delete-FileUtil", "deleteFile f " + f + ", ret " + ret);
        return ret;
    }

    /**
     * Like deletePath, but the caller's byWho is passed to every recursive call and every
     * deleteFileTracked report, and exceptions are only printed.
     */
    public static void deletePathTracked(String filePath, int byWho) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File f = new PathFile(filePath);
                if (f.exists()) {
                    if (f.isDirectory()) {
                        File[] delFiles = DeleteMessageProvider.getInstance().listFiles(f);
                        if (delFiles != null) {
                            for (int i = 0; i < delFiles.length; ++i) {
                                deletePathTracked(delFiles[i].getAbsolutePath(), byWho);
                            }
                        }
                    }

                    FileUtils.deleteFileTracked(f, byWho);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭流，忽略异常。<br>
     *
     * @param closeable
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored. Close failures are printed, not thrown.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    // The names other callers use for the checks and moves above.
    public static boolean exists(String path) { return pathExists(path); }
    /**
     * Each of these aliases only forwards its arguments, so its null, empty and failure behaviour
     * is that of the method it calls.
     */
    public static boolean isFileExist(String path) { return pathExists(path); }
    public static boolean isExist(String path) { return pathExists(path); }
    public static boolean delete(String path) { return deletePath(path); }
    public static boolean rename(String path, String newPath) { return renameFile(path, newPath); }
    public static String getMimeType(String path) { return getAudioMimeType(path); }
    /**
     * Forwards to makeUniqueFileName, so basePath must end with a separator, and a result equal to
     * oldPath means the current name can be kept.
     */
    public static String buildTargetPath(String basePath, String filename, String oldPath) {
        return makeUniqueFileName(basePath, filename, oldPath);
    }

    /** An m4a file that lacks the hash tag writeHashTag appends. */
    public static boolean needFixM4a(String path) {
        // Opens the file twice: once for the 8-byte header check, and, only if that passes, again
        // to read the last 41 bytes.
        return isM4aFile(path) && readHashTag(path) == null;
    }

    /** Appends the hash tag to an m4a file. */
    public static void fixM4a(String path, String hash) {
        // No check is made first, so a second call appends a second tag. readHashTag still finds
        // the newest tag, because it reads only the final 41 bytes.
        writeHashTag(path, hash);
    }
}
