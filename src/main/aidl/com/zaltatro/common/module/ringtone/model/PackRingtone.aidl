package com.zaltatro.common.module.ringtone.model;

parcelable PackRingtone;
