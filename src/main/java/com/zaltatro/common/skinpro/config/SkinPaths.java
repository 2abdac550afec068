/*
 * Builds fixed locations under a hidden backup folder of the skin directory: the support color
 * file, the dialog image and the custom skin folder.
 */
package com.zaltatro.common.skinpro.config;

import com.zaltatro.common.constant.StoragePaths;

public class SkinPaths {

    public static final String BACKUP_DIR = StoragePaths.V8SkinDir + ".backup/";

    public static final String SUPPORT_FILE = BACKUP_DIR + ".support";

    public static final String DIALOG_IMAGE = BACKUP_DIR +  ".dialog.jpg";

    public static final String CUSTOM_DIR = BACKUP_DIR + ".custom/";


    public static final String CUSTOM_INFO_PATH = CUSTOM_DIR + "/自定义/.info";

}
