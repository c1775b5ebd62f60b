/*
 * Boxed Boolean status, which stays null until set, plus a message string.
 */
package com.garbevan.codewords.dbClasses;

public class ScanwordSocialResult
{
    public Boolean status;
    public String message;
}
