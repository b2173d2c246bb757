/*
 * Stand-in for the NetEase IM SDK's TeamService: looking up the members of an IM team (group).
 */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public interface TeamService {

    InvocationFuture<List<TeamMember>> queryMemberList(String teamId);
}
