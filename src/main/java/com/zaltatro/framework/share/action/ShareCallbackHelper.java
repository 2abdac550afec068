package com.zaltatro.framework.share.action;

/**
 * The callback a share page keeps for its engines' results.
 */
public interface ShareCallbackHelper {
}
