package com.zaltatro.common.userinfo.entity;

/**
 * A friend in the user's message list, as the common service hands out friend lists
 * (KGCommonService.getFriends, MsgManager.getFriendList).
 */
public class FriendEntity {
}
