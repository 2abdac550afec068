/*
 * Declares an empty public class with no fields or methods.
 */
package com.zaltatro.framework.share.action;

public class SharePlaceholder {
}
