/*
 * Copies the app's SQLite database files to a backup directory on external storage, copies them
 * back, and resets database state afterwards. The constructor works out every path, removes a
 * leftover staging directory inside the app's databases directory, records the database files the
 * Context reports, and creates the newest backup directory and the staging directory when an
 * sdcard path is available. backup and restore depend on those fields and return false when they
 * are still null. backup copies only databases whose names match none of dbFileNames, and on
 * success it deletes the three older backup locations. restore tries the newest backup directory
 * first, then the second, then the first, then the sdcard copy; files from the two newest are
 * staged and copied into place only after a test write to the staged user database succeeds.
 */
package com.zaltatro.framework.database.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.ApkInfoReader;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DirectoryCopier;
import com.zaltatro.common.utils.FileCopier;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.database.DatabaseHelperV7;
import com.zaltatro.framework.database.ShiquContentProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DatabaseBackupHelper {

    private static final String TAG = "exit-DBBackupUtil";

    /**
     * Matched by substring. A database whose name contains any of these is skipped by backup, and
     * these names are the ones clearOldBackups deletes.
     */
    private static final String[] dbFileNames = {
            "kugou_music_phone_v6.db", "kugou_music_phone.db",
            "ShoujiKugouMusic.db", "KugouMusic.db"
    };

    /**
     * Maps each database name to its file. Filled once in the constructor with only the entries
     * that exist as regular files.
     */
    private HashMap<String, File> dbFiles = new HashMap<String, File>();
    private String appDbDir = null;
    private String tempDbDir = null;
    private String appTempDbPath = null;
    /**
     * Set only when AppInfoUtils reports a non-empty sdcard path, like sdBackupPath, backupDirTwo
     * and backupDirThree. backup needs backupDirThree, and restore needs all four.
     */
    private String backupDirOne = null;
    private String sdBackupPath = null;
    private String backupDirTwo = null;
    private String backupDirThree = null;

    public DatabaseBackupHelper(Context context) {
        ApkInfoReader apkInfoReader = new ApkInfoReader(context);
        ApkInfoReader.ApkInfo apkInfo = apkInfoReader.getApkInfo();
        appDbDir = "/data/data/" + apkInfo.packageName + "/databases";
        tempDbDir = StoragePaths.ExternalRoot + "/kugou/tempDatabase";
        appTempDbPath = "/data/data/" + apkInfo.packageName + "/databases/tempDatabase";
        // Removes a staging directory left inside the databases directory by an earlier run.
        File oldTempDatabseFile = new PathFile(appTempDbPath);
        if (oldTempDatabseFile.exists()) {
            DebugLog.logDebug(TAG, "delete oldTempDataBasePath");
            FileUtils.deletePathRecursively(appTempDbPath);
        }

        String[] dbName = context.databaseList();

        if (dbName != null) {
            for (String name : dbName) {
                File dbFile = context.getDatabasePath(name);
                // Names listed by databaseList that are not regular files on disk are dropped, so
                // backup never tries to copy them.
                if (dbFile != null && dbFile.isFile()) {
                    DebugLog.logDebug(TAG, "found db path:" + dbFile.getPath());
                    dbFiles.put(name, dbFile);
                }
            }
        }

        String sdcardDir = AppInfoUtils.getSdcardPath();
        if (!TextUtils.isEmpty(sdcardDir)) {
            sdBackupPath = AppInfoUtils.getSdcardPath() + File.separator + "kugou" + File.separator + ".backup" + File.separator
                    + apkInfo.packageName + File.separator + "database";

            backupDirOne = StoragePaths.BackupsDir + "databases";
            backupDirTwo = StoragePaths.BackupsV7Dir + "databases";

            //v710版本以后的备份目录
            backupDirThree = StoragePaths.BackupsV710Dir + "databases";
            File path = new PathFile(backupDirThree);
            // A plain file sitting on the directory's path is deleted and the directory is
            // created. An existing directory is kept as it is.
            if (!path.exists() || path.isFile()) {
                FileUtils.deleteFile(path);
                path.mkdirs();
            }

            File tempPath = new PathFile(tempDbDir);
            if (!tempPath.exists() || tempPath.isFile()) {
                FileUtils.deleteFile(tempPath);
                tempPath.mkdirs();
            }
        }
    }

    /**
     * Returns false when backupDirThree was never set or when any copy fails. With nothing
     * eligible to copy it returns true and still deletes the older backups.
     */
    public boolean backup() {
        return doBackup();
    }

    private boolean doBackup() {

        if (!TextUtils.isEmpty(backupDirThree)) {
            boolean backupStatus = true;

            Set<Map.Entry<String, File>> entrySet = dbFiles.entrySet();
            for (Map.Entry<String, File> entry : entrySet) {
                // A true result from isKnownDbName means this entry is not copied.
                if (isKnownDbName(entry.getKey())) {
                    DebugLog.logDebug(TAG, "not backup db name:" + entry.getKey());
                } else {

                    DebugLog.logDebug(TAG, "backup db name:" + entry.getKey());
                    String sourcePath = entry.getValue().getPath();
                    String destPath = backupDirThree + File.separator + entry.getValue().getName();
                    DebugLog.logDebug(TAG, "backup from path:" + sourcePath);
                    DebugLog.logDebug(TAG, "backup to path:" + destPath);
                    // The first failed copy stops the loop, so the later databases are not
                    // attempted.
                    backupStatus = FileCopier.copyFileChecked(sourcePath, destPath);
                    if (!backupStatus) {
                        break;
                    }
                }
            }

            if (!backupStatus) {
                // A failed run removes the partial newest backup, because restore picks that
                // directory first whenever it exists.
                FileUtils.deletePathRecursively(backupDirThree);
                DebugLog.logDebug("backupdbg", "delete mDBBackupPath");
            } else {
                // On success backupDirThree becomes the only backup, since the sdcard copy and the
                // two older directories are removed.
                FileUtils.deletePathRecursively(sdBackupPath);
                FileUtils.deletePathRecursively(backupDirOne);
                FileUtils.deletePathRecursively(backupDirTwo);
                DebugLog.logDebug("backupdbg", "delete mDBBackupPath unused");
            }

            DebugLog.logDebug(TAG, "backup status:" + backupStatus);
            return backupStatus;
        }

        DebugLog.logDebug(TAG, "backup status:false");
        return false;
    }

    /**
     * Returns true when dbName contains any listed name. Because it matches by substring, a name
     * plus "-journal" also counts as known. A null or empty name also returns true, so backup
     * skips it.
     */
    private static boolean isKnownDbName(String dbName) {
        if (!TextUtils.isEmpty(dbName)) {
            for (String name : dbFileNames) {
                if (dbName.contains(name)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Static and independent of the instance fields. Deletes each listed database and its
     * "-journal" file from the ".backups/databases" folder on the sdcard, which is a different
     * folder from sdBackupPath's ".backup". It then deletes three of the listed databases from app
     * storage.
     */
    public static void clearOldBackups(Context context) {
        String folderpath = AppInfoUtils.getSdcardPath() + File.separator + "kugou" + File.separator + ".backups" + File.separator + "databases" + File.separator;
        for (String filterName : dbFileNames) {
            File oldDB = new PathFile(folderpath + filterName);
            if (oldDB.exists()) {
                FileUtils.deleteFile(oldDB);
            }
            File oldDbJournal = new PathFile(folderpath + filterName + "-journal");
            if (oldDbJournal.exists()) {
                FileUtils.deleteFile(oldDbJournal);
            }
        }

        context.deleteDatabase("kugou_music_phone.db");
        context.deleteDatabase("ShoujiKugouMusic.db");
        context.deleteDatabase("kugou_music_phone_v6.db");
    }

    /**
     * Returns false when any path field is empty, when a copy or read fails, or when the staged
     * user database rejects a write.
     */
    public boolean restore() {
        return doRestore();
    }

    private boolean doRestore() {

        // Starts false. Each tier below sets it from its last copy, and the write check can
        // override it.
        boolean restoreStatus = false;
        boolean doneRestoreFromBackupV710 = false;
        boolean doneRestoreFromBackupV7 = false;

        if (!TextUtils.isEmpty(appDbDir) && !TextUtils.isEmpty(sdBackupPath)
                && !TextUtils.isEmpty(backupDirOne) && !TextUtils.isEmpty(backupDirTwo)
                && !TextUtils.isEmpty(backupDirThree) && !TextUtils.isEmpty(tempDbDir)) {


            File path = new PathFile(backupDirOne);
            File pathV7 = new PathFile(backupDirTwo);
            File pathV710 = new PathFile(backupDirThree);
            File tempPath = new PathFile(tempDbDir);

            // First tier: files go into the staging directory, not straight into appDbDir, so they
            // can be checked before use.
            if (pathV710.isDirectory()) {
                File[] files = pathV710.listFiles();
                // A null listing is treated as an empty directory, so the next tier is tried.
                for (File file : files != null ? files : new File[0]) {
                    if (file.isFile()) {
                        String sourcePath = file.getPath();
                        String destPath = tempDbDir + File.separator + file.getName();
                        // An unreadable first file fails this tier without setting the done flag,
                        // so the next tier still runs. If a file is unreadable after one has
                        // already copied, the done flag is set with a false status, and no later
                        // tier runs.
                        if (FileCopier.isReadable(sourcePath)) {
                            DebugLog.logDebug(TAG, "restore from path:" + sourcePath);
                            DebugLog.logDebug(TAG, "restore to path:" + destPath);
                            restoreStatus = FileCopier.copyFile(sourcePath, destPath);
                            doneRestoreFromBackupV710 = true;
                            if (!restoreStatus) {
                                break;
                            }
                        } else {
                            restoreStatus = false;
                            break;
                        }
                    }
                }
            }
            // Second tier: runs only when the first tier copied nothing, and stages files the same
            // way.
            if (!doneRestoreFromBackupV710 && pathV7.isDirectory()) {
                File[] files = pathV7.listFiles();
                for (File file : files != null ? files : new File[0]) {
                    if (file.isFile()) {
                        String sourcePath = file.getPath();
                        String destPath = tempDbDir + File.separator + file.getName();
                        if (FileCopier.isReadable(sourcePath)) {
                            DebugLog.logDebug(TAG, "restore from path:" + sourcePath);
                            DebugLog.logDebug(TAG, "restore to path:" + destPath);
                            restoreStatus = FileCopier.copyFile(sourcePath, destPath);
                            doneRestoreFromBackupV7 = true;
                            if (!restoreStatus) {
                                break;
                            }
                        } else {
                            restoreStatus = false;
                            break;
                        }
                    }
                }
            }

            boolean doneRestoreFromBackup = false;
            // Third tier: copies straight into appDbDir and is never checked with a test write.
            if (!doneRestoreFromBackupV710 && !doneRestoreFromBackupV7 && path.isDirectory()) {
                File[] files = path.listFiles();

                boolean hasV7Backup = false;
                boolean hasV6Backup = false;
                String backupV7Path = backupDirOne + "/kugou_music_phone_v7.db";
                PathFile backupV7Db = new PathFile(backupV7Path);
                // If the v7 user database exists, files matching the v6 name or the older names
                // are skipped. If only the v6 one exists, files matching the v7 name or the older
                // names are skipped. Substring matching also skips each one's -journal file.
                if (backupV7Db.exists()) {
                    hasV7Backup = true;
                } else {
                    String backupV6Path = backupDirOne + "/kugou_music_phone_v6.db";
                    PathFile backupV6Db = new PathFile(backupV6Path);
                    hasV6Backup = backupV6Db.exists();
                }

                for (File file : files != null ? files : new File[0]) {
                    if (file.isFile()) {
                        if (hasV7Backup && (file.getName().contains("kugou_music_phone_v6.db") || file.getName().contains("kugou_music_phone.db")
                                || file.getName().contains("ShoujiKugouMusic.db") || file.getName().contains("KugouMusic.db"))) {
                            DebugLog.logError("BLUE-backup", "skip db restore: " + file.getName());
                            continue;
                        }

                        if (hasV6Backup && (file.getName().contains("kugou_music_phone_v7.db") || file.getName().contains("kugou_music_phone.db")
                                || file.getName().contains("ShoujiKugouMusic.db") || file.getName().contains("KugouMusic.db"))) {
                            DebugLog.logError("BLUE-backup", "skip db restore: " + file.getName());
                            continue;
                        }

                        String sourcePath = file.getPath();
                        String destPath = appDbDir + File.separator + file.getName();
                        if (FileCopier.isReadable(sourcePath)) {
                            DebugLog.logDebug(TAG, "restore from path:" + sourcePath);
                            DebugLog.logDebug(TAG, "restore to path:" + destPath);
                            restoreStatus = FileCopier.copyFile(sourcePath, destPath);
                            doneRestoreFromBackup = true;
                            if (!restoreStatus) {
                                break;
                            }
                        } else {
                            restoreStatus = false;
                            break;
                        }
                    }
                }
            }
            // Last tier: used only when no backup directory supplied any file. The result is true
            // unless DirectoryCopier throws an IOException.
            if (!doneRestoreFromBackupV710 && !doneRestoreFromBackupV7 && !doneRestoreFromBackup) {
                DebugLog.logDebug(TAG, "restore from path:" + sdBackupPath);
                DebugLog.logDebug(TAG, "restore to path:" + appDbDir);

                restoreStatus = copyDirectory(sdBackupPath, appDbDir);
            }

            try {
                // Staged files are copied only if everything so far succeeded and the staged user
                // database accepts a write. When the check returns false, nothing is copied and
                // the restore fails. Any exception, including failure to open the staged file,
                // makes the restore fail.
                if (restoreStatus && (doneRestoreFromBackupV710 || doneRestoreFromBackupV7)) {
                    boolean checkStatus = checkDbWritable(tempDbDir);
                    restoreStatus = checkStatus;
                    if (checkStatus) {
                        restoreStatus = copyDirectory(tempDbDir, appDbDir + File.separator);
                    }
                }
            } catch (Exception e) {
                restoreStatus = false;
                DebugLog.logDebug(TAG, "checkDBCrash exception");
                e.printStackTrace();
            }

            // The staging directory is removed on success and on failure. It is created again only
            // by the constructor, so a new instance is needed before another restore.
            if (tempPath.exists()) {
                FileUtils.deletePathRecursively(tempDbDir);
                DebugLog.logDebug("exit-DBBackupUtil", "delete tempDatabasePath");
            }

        }
        DebugLog.logDebug(TAG, "restore status:" + restoreStatus);
        return restoreStatus;
    }


    /**
     * 检查恢复出的数据库能否正常写入
     *
     * @param dataBasePath 数据库所在目录
     * @return 写入成功返回true
     * @throws Exception 数据库无法打开时抛出
     */
    private boolean checkDbWritable(String dataBasePath) throws Exception {
        //user db文件名
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dataBasePath + "/kugou_music_phone_v7.db", null, SQLiteDatabase.OPEN_READWRITE);
        //准备一个32位数
        String hashValue = "00000000000000000000000000000000";
        //表一定要有hashValue字段
        String table_songs = "kugou_songs";
        String column_hash_vaue = "hashValue";

        // The probe row is inserted and then deleted inside one transaction, so a passing check
        // leaves the table unchanged. Any SQL error, such as a missing table or column or a file
        // that cannot be written, returns false.
        try {
            db.beginTransaction();
            String sql_insert = "insert into " + table_songs + "(" + column_hash_vaue + ") values('" + hashValue + "');";
            String sql_clear = "delete from " + table_songs + " where " + column_hash_vaue + " = '" + hashValue + "';";
            db.execSQL(sql_insert);
            db.execSQL(sql_clear);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            // endTransaction commits only when setTransactionSuccessful has run. The database is
            // closed on both outcomes.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Only an IOException becomes false; any other exception reaches the caller.
     */
    private boolean copyDirectory(String srcDirPath, String dstDirPath) {
        boolean status = false;
        try {
            DirectoryCopier.copy(new PathFile(srcDirPath), new PathFile(dstDirPath));
            status = true;
        } catch (IOException e) {
        }
        return status;
    }

    /**
     * Runs its steps in order on the calling thread. clearMessageTables handles its own failures,
     * so release is reached unless one of the earlier calls throws.
     */
    public void prepareDatabase() {
        ShiquContentProvider.clearState();
        ShiquContentProvider.refreshData(true);

        DatabaseHelperV7 databaseHelperV7 = DatabaseHelperV7.getHelper(KGCommonApplication.getAppContext());
        databaseHelperV7.addFileTable();
        //删除消息中心的数据表
        clearMessageTables(databaseHelperV7);
        DatabaseHelperV7.release();
    }

    /**
     * 删除消息中心的数据表
     *
     * @param helper 数据库助手
     */
    private void clearMessageTables(DatabaseHelperV7 helper) {
        if (helper == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            // If the database cannot be opened for writing, the error is printed and nothing is
            // deleted.
            db = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (db == null) {
            return;
        }

        try {
            DebugLog.logError("msg-cleanup", "删除消息中心的数据表");
            // The three deletes share one transaction. An exception in any of them skips
            // setTransactionSuccessful, and endTransaction then rolls all three back.
            db.beginTransaction();
            int msgProfile = db.delete("msg", null, null);
            int msgConProfile = db.delete("msg_con", null, null);
            int msgExtraProfile = db.delete("msg_extra", null, null);
            db.setTransactionSuccessful();
            DebugLog.logError("msg-cleanup", "msgProfile = " + msgProfile + ", msgConProfile = " + msgConProfile + ", msgExtraProfile = " + msgExtraProfile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
