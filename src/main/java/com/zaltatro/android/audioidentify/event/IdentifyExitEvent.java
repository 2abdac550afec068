package com.zaltatro.android.audioidentify.event;

/**
 * 第一次识别完成后离开识别页时发出（EventBus）
 */
public class IdentifyExitEvent {
}
