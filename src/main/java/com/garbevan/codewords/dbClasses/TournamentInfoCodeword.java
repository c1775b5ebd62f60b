/*
 * Holds a user id, a long solveTime, a tournamentId, a password and a language.
 */
package com.garbevan.codewords.dbClasses;

public class TournamentInfoCodeword
{
    public int user_id;
    public long solveTime;
    public int tournamentId;
    public String password;
    public String language;
}
