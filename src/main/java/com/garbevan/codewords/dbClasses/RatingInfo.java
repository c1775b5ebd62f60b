/*
 * Behaviourless holder of a user's id, name, photo, password and language, a nullable boxed
 * advert_free flag, and a set of integer counters that default to zero.
 */
package com.garbevan.codewords.dbClasses;

public class RatingInfo
{
    public int user_id;
    public String name;
    public String photo;
    public int version;
    public Boolean advert_free;
    public int hint_count;
    public int petrol_count;
    public int total_level;
    public int diamond_count;
    public int mission_count;
    public int doubled_count;
    public int titan_count;
    public int tournament_top_count;
    public String password;
    public String language;
}
