/*
 * Plain public fields: an int user id plus name, photo, password and language strings.
 */
package com.garbevan.codewords.dbClasses;

public class CodewordsSaveNameInfo
{
    public int user_id;
    public String name;
    public String photo;
    public String password;
    public String language;
}
