/*
 * Decides whether an MV file counts as held on the device by combining its download record with
 * the holder types recorded for its file id. With no download record, a local-MV holder is enough.
 * With a finished download (state 1), a download holder is needed, or a play holder as well when
 * isMvPlay is set. Any other download state means not local. hasHolderType ORs all holder types
 * into one mask and tests it against the requested bits.
 */
package com.zaltatro.android.common.utils;

import com.zaltatro.common.filemanager.database.FileHolderDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;

import java.util.Comparator;
import java.util.List;

public class MvLocalUtils {

    private static Comparator<KGFile> qualityComparator = new Comparator<KGFile>() {
        public int compare(KGFile lhs, KGFile rhs) {
            return lhs.getQuality() - rhs.getQuality();
        }
    };
    private static int DEFAULT_INDEX = 0;
    private static int DEFAULT_WIFI_INDEX = 1;

    public static int DEFINITION_AUTO = 0;
    public static int DEFINITION_SD = 1;
    public static int DEFINITION_HD = 2;
    public static int DEFINITION_FHD = 3;

    private static String mvDefinitionCacheKey = "MV_DEFINITION_CACHE";

    private static String mvDefinitionWifiKey = "mv_definition_key_wifi";
    private static String mvDefinitionNoneWifiKey = "mv_definition_key_none_wifi";


    public static boolean isMvLocal(KGFile file) {
        return isMvLocalCached(file, false);
    }

    public static boolean isMvLocalCached(KGFile mvItem, boolean isMvPlay) {
        if (mvItem == null) {
            return false;
        }

        KGFileDownloadInfo info = FileServiceFacade.getDownloadInfoByKey(mvItem.getFileKey());
        List<FileHolder> fileHolderList = FileHolderDao.getByFileId(mvItem.getFileId());

        if (info == null) {
            return hasHolderType(fileHolderList, FileHolderType.FILE_HOLDER_TYPE_MV_LOCAL.getCode());
        } else if (info.getDownloadState() == 1) {
            int holderTypeSum = FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getCode();

            if (isMvPlay) {
                // Holder codes are combined as bit flags, so a holder of either kind satisfies the
                // test.
                holderTypeSum |= FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getCode();
            }

            return hasHolderType(fileHolderList, holderTypeSum);
        }

        return false;
    }

    private static boolean hasHolderType(List<FileHolder> fileHolderList, int type) {
        if (fileHolderList == null) {
            return false;
        }

        // An empty list leaves the mask at 0, so the test fails.
        int holderTypeSum = 0;
        for(FileHolder holder: fileHolderList) {
            holderTypeSum = holderTypeSum | holder.getHolderType();
        }

        return (holderTypeSum & type) != 0;
    }
}
