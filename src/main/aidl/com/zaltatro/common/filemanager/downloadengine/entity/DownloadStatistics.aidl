package com.zaltatro.common.filemanager.downloadengine.entity;

parcelable DownloadStatistics;
