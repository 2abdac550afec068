package com.zaltatro.common.filemanager.entity;

parcelable KGFileDownloadInfo;
