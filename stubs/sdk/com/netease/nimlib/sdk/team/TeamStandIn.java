/*
 * Part of the stand-in for the NetEase IM SDK: the IM teams (groups), which are made in the IM app, not here.
 * A run or a test puts a team's members here by team id; TeamService.queryMemberList answers them. reset() empties it.
 */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TeamStandIn {

    /** The members of each team, by team id. */
    public static final Map<String, List<TeamMember>> members = new HashMap<String, List<TeamMember>>();

    private TeamStandIn() {
    }

    public static void reset() {
        members.clear();
    }

    public static List<TeamMember> membersOf(String teamId) {
        List<TeamMember> list = members.get(teamId);
        return list == null ? new ArrayList<TeamMember>() : new ArrayList<TeamMember>(list);
    }
}
