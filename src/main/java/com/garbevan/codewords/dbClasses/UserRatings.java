/*
 * One list entry: an int id, name and photo strings, and row and level integers.
 */
package com.garbevan.codewords.dbClasses;

public class UserRatings
{
    public int id;
    public String name;
    public String photo;
    public int row;
    public int level;
}
