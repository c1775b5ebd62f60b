/*
 * Pairs an int user id with a password string, with no behaviour.
 */
package com.garbevan.codewords.dbClasses;

public class SimpleInfo
{
    public int user_id;
    public String password;
}
