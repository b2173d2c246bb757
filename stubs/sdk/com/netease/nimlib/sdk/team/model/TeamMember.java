/*
 * Stand-in for the NetEase IM SDK's TeamMember: one member of an IM team, with the nickname the
 * member uses in that team (may be empty).
 */
package com.netease.nimlib.sdk.team.model;

public interface TeamMember {

    String getAccount();

    String getTeamNick();
}
