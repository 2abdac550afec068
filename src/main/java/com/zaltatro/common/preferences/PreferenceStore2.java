package com.zaltatro.common.preferences;

public class PreferenceStore2 {
}
