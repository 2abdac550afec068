package com.zaltatro.android.ugc.helper;

/**
 * Helper each upload task holds; the tasks call nothing on it yet.
 */
public class UgcTaskHelper {
}
