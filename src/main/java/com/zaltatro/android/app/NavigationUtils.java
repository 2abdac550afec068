/*
 * Holds one static method taking an AbsFrameworkFragment; its body performs no work.
 */
package com.zaltatro.android.app;

import com.zaltatro.common.base.AbsFrameworkFragment;

public class NavigationUtils {
    public static void startSearchFragment(AbsFrameworkFragment fragment) {
    }
}
