package com.zaltatro.common.module.mediatransfer.entity;

parcelable PcMusic;
