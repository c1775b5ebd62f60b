/*
 * Boxed Boolean status, which stays null until set, plus message, user id and password.
 */
package com.garbevan.codewords.dbClasses;

public class RegisterResultScanword
{
    public Boolean status;
    public String message;
    public int user_id;
    public String password;
}
