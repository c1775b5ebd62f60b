/*
 * user_id is a boxed Integer, so unlike the int ids elsewhere it can stay null.
 */
package com.garbevan.codewords.dbClasses;

public class WriteToUsInfo
{
    public Integer user_id;
    public String package_name;
    public String mail;
    public String message;
}
