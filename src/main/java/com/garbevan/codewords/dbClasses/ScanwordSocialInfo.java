/*
 * Carries the user_id and vk_id integers with name, photo and password strings.
 */
package com.garbevan.codewords.dbClasses;

public class ScanwordSocialInfo
{
    public int user_id;
    public int vk_id;
    public String name;
    public String photo;
    public String password;
}
