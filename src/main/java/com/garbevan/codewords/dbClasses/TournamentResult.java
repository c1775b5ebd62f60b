/*
 * Data holder grouping a status and message, a UserRatings list, two more Boolean flags, and
 * integer ids, counts, times and a place; every Boolean is boxed, so it stays null rather than
 * false until set.
 */
package com.garbevan.codewords.dbClasses;

import java.util.ArrayList;

public class TournamentResult
{
    //основные статистические данные
    public Boolean status;
    public String message;
    public ArrayList<UserRatings> user_places;

    //результат загрузки
    public Boolean isActive;
    public Boolean giveReward;
    public int tournamentId;

    public int totalUsers;
    public int nextMoveTime;

    //результат для конкретного человека
    public int solveTime;
    public int myPlace;
}
