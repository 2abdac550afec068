package com.zaltatro.framework.service.util;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;

/**
 * Constants shared by the service facades.
 */
public class ServiceConstants {

    /**
     * Holder of the files that online listening caches.
     */
    public static final FileHolder LISTEN_TYPE = new FileHolder(
            FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode(), FileHolderType.FILE_HOLDER_TYPE_LISTEN.getLabel());
}
