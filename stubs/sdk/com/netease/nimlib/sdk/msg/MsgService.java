/*
 * Stand-in for the NetEase IM SDK's MsgService: the IM message store (here, the unread count).
 */
package com.netease.nimlib.sdk.msg;

public interface MsgService {

    int getTotalUnreadCount();
}
