/*
 * Holds a result code and a list of Teams, each an id and a name.
 */
package com.selletra.jksx.bean;

import java.util.List;

public class TeamCircle {
    private int result;
    private List<Teams> teams;

    public int getResult() {
        return result;
    }

    public List<Teams> getTeams() {
        return teams;
    }
}
