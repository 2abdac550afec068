package com.zaltatro.common.base;

/**
 * Page state shared with the crash report: the name of the page being shown, or null.
 */
public class ViewPagerFrameworkDelegate {

    public static String currentPageName;
}
